/*
 * Receives Firebase Cloud Messaging pushes and registers the device for them. onMessageReceived
 * copies five data fields, replacing each missing one with an empty string, and hands them to
 * NotificationHelper, which decides whether the title is a command or something to show.
 * registerDevice fetches the current token asynchronously and stores it, with the app version
 * code, in the preferences returned by AppUtils. It then passes the token to PushRegistrar, whose
 * callback logs the outcome to analytics. A failed token fetch is logged and stops there, so
 * nothing is stored or sent.
 */
package la.bible.catholique.rompratquf;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import la.bible.catholique.viennenflagel.AnalyticsTracker;
import la.bible.catholique.viennenflagel.AppUtils;

public class JerusalLiniq extends FirebaseMessagingService {
	
	/**
	 * Created on the first getInstance call and returned on every later one.
	 */
	private static JerusalLiniq instance;
	private final AppUtils settings = AppUtils.INSTANCE;
	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

	
	public static JerusalLiniq getInstance(){
		if (instance==null) instance = new JerusalLiniq();
		return instance;
	}

	@Override
	public void onMessageReceived(@NonNull RemoteMessage message) {
		// Because of these empty-string defaults, NotificationHelper never gets null from this
		// path, so its null check on title and text cannot trigger here.
		String title = (message.getData().get("Title")!= null) ? message.getData().get("Title") : "";
		String text = (message.getData().get("Description")!= null) ? message.getData().get("Description") : "";
		String link = (message.getData().get("Link")!= null) ? message.getData().get("Link") : "";
		String extra = (message.getData().get("Extra")!= null) ? message.getData().get("Extra") : "";
		String bigImg = (message.getData().get("BigImg")!= null) ? message.getData().get("BigImg") : "";
		NotificationHelper.INSTANCE.handleMessage(this, title, text, link, extra, bigImg);
		
		
	}
	
	
	@Override
	public void onNewToken(@NonNull String token) {
		// This override neither stores nor sends the new token; registerDevice does both.
		super.onNewToken(token);
	}
	


	public void registerDevice(final Context context) {

		final SharedPreferences preferences = settings.getPreferences(context);

		FirebaseMessaging.getInstance().getToken()
		.addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				if (!task.isSuccessful()) {
					analytics.logEvent(context, "Register FCM", "Fail", task.getException().toString());
					return;
				}
					
				String regId = task.getResult();
				int appVersion = settings.getVersionCode(context);

				// The token is saved before the server call, so it stays stored even if the
				// registration request later fails.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("registration_id", regId);
				editor.putInt("appVersion", appVersion);
				editor.apply();

				PushRegistrar.INSTANCE.register(regId, new TokenCallback() {
					@Override
						public void onResult(String result) {
							// Runs after the background POST whatever its outcome; result may be
							// null when building or sending the request failed.
							analytics.logEvent(context, "Register FCM", "Ok", "Fine");
						}
				});
			}
		});
	}

	
}
