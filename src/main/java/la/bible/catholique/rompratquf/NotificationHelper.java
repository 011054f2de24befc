/*
 * Turns a received push into either an action or a visible notification. handleMessage must run
 * first: it loads the default shared preferences and the NotificationManager into fields that
 * displayNotification later reads. The command titles open a link or reschedule alarms. Any other
 * title goes to showNotification, which fetches an optional big picture through a shared Volley
 * queue. It then calls displayNotification from the success or error listener. displayNotification
 * builds the notification, picks its tap target from the link, and posts it under one fixed id, so
 * each new one replaces the previous.
 */
package la.bible.catholique.rompratquf;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;

import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;
import la.bible.catholique.gutedbienvei.NoffrirMoise;
import la.bible.catholique.viennenflagel.AnalyticsTracker;
import la.bible.catholique.viennenflagel.AppUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

public enum NotificationHelper {
	INSTANCE;

	/**
	 * Static and refreshed on each handleMessage call; displayNotification may read it after an
	 * asynchronous image download.
	 */
	private static NotificationManager manager;
	private final AppUtils utils = AppUtils.INSTANCE;
	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	/**
	 * Set by handleMessage; displayNotification reads it, so that method depends on handleMessage
	 * having run first.
	 */
	private SharedPreferences preferences;
	private RequestQueue imageQueue;

	private void showNotification(final Context context, final String url, final String title, final String text, final String extra, String bigPicUrl){
		// bigPicUrl must not be null; the messaging service passes an empty string when the field
		// is absent. Both branches end in displayNotification, with a null bitmap when there is no
		// picture or the download fails.
		if (!bigPicUrl.equals("")) {

			// Max width and height of 0 ask Volley to decode the picture at full size; RGB_565
			// stores two bytes per pixel instead of four.
			ImageRequest imageRequest = new ImageRequest(bigPicUrl, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					displayNotification(context, url, title, text, extra, response);
				}
			}, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					displayNotification(context, url, title, text, extra, null);
				}
			});
			// Tagging each request with the enum constant lets all picture requests be cancelled
			// together through cancelAll(this).
			imageRequest.setTag(this);
			// One queue serves every notification's picture
			if (imageQueue == null) imageQueue = Volley.newRequestQueue(context.getApplicationContext());
			imageQueue.add(imageRequest);
		} else {
			displayNotification(context, url, title, text, extra, null);
		}
	}
	
	@SuppressLint("NewApi")
	private void displayNotification(Context context, String url, String title, String text, String extra, Bitmap bigPic) {
		Notification.Builder builder;
		int resId;
		// Below API 21 the launcher icon serves as both the small and the large icon; otherwise
		// bhigd_levites does.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			resId = R.drawable.ic_launcher;
		} else {
			resId = R.drawable.bhigd_levites;
		}


		Intent intent;
		// A non-empty link opens that URI with ACTION_VIEW; otherwise a tap opens NoffrirMoise
		// with dpaysciPesait set to "Random".
		if (url != null && !url.equals("")) {
			final Uri uri = Uri.parse(url);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		} else {
			intent = new Intent().setClass(context, NoffrirMoise.class);
			intent.putExtra("dpaysciPesait", "Random");
		}

		// The title is attached to either intent.
		intent.putExtra("extranptificationmsg", title);
		
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		int sdk = Build.VERSION.SDK_INT;
		// FLAG_IMMUTABLE exists from API 23; Android 12 and later reject a PendingIntent that has
		// neither mutability flag.
		if (sdk >= Build.VERSION_CODES.M) {
			flags = flags|PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE;
		}

		// For equal intents, such as two with the same link, request code 0 makes the system reuse
		// one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the newest title.
		final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, flags);


		final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), resId);
		// The text may carry HTML markup; the Spanned result keeps its styling in both the
		// collapsed and the expanded text.
		Spanned textSpanned = Html.fromHtml(text);
		
		builder = new Notification.Builder(context)
		.setContentIntent(pendingIntent)
		.setSmallIcon(resId)
		.setLargeIcon(largeIcon)		
		.setAutoCancel(true)
		.setSound(alarmSound)
		.setPriority(Notification.PRIORITY_MAX)
		.setContentTitle(title)
		.setStyle(new Notification.BigTextStyle().bigText(textSpanned))
		.setContentText(textSpanned);


		// A picture replaces the BigTextStyle, so the expanded view shows the picture instead of
		// the full text.
		if (bigPic != null)
			builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigPic));
		
		final String channelId = context.getResources().getString(R.string.rjabhorrOffic);
		// From API 26 a notification needs a channel; creating a channel that already exists with
		// this id again is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationChannel channel = new NotificationChannel(channelId,
					context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);

			if (manager!=null) {
				manager.createNotificationChannel(channel);
			}
			builder.setChannelId(channelId);
		}  
		
		// "9:99" is the sentinel for an unset daily verse time
		String offTime = preferences.getString("verTime", "9:99");
		
		// A message with a non-empty extra is shown in every case; otherwise it is shown only
		// while no daily verse time is saved. The fixed id 762015 makes each push replace the
		// previous one still in the tray.
		if ((extra!= null && !extra.equals("")) || offTime.equals("9:99")) {
			manager.notify(762015, builder.build());
		}
	}

	public void handleMessage(Context context, String title, String text, String link, String extra, String bigPicUrl) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// A null title or text drops the message before any command is handled.
		if (title == null || text == null) return;

		manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Some titles are commands; any other title is shown as a notification
			switch (title) {
			case "WEB":
				if (utils.areNotificationsEnabled(context)) {
					analytics.logEvent(context, "Notification", "Received", title + " : " + link);
					final Uri uri = Uri.parse(link);
					// FLAG_ACTIVITY_NEW_TASK is required because the context here, such as the
					// messaging service, need not be an activity.
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				break;
			case "URI":
				if (utils.areNotificationsEnabled(context)) {
					analytics.logEvent(context, "Notification", "Received", title + " : " + link);
					utils.openUrl(context, link);
				}
				break;
			case "ALA":

				// ALA re-arms the daily verse alarm from the saved time and frequency, falling
				// back to AppUtils' default time and "day".
				String timeStr = preferences.getString("verTime", utils.getDefaultTime());
				String frequency = preferences.getString("verFreq", "day");
				utils.scheduleNotification(1, timeStr, context, frequency, "septiemvtmkf.InstammScienc", 1, "verTime");
				break;
			case "FOR":

				// Uses the application context, not the context passed in.
				utils.rescheduleAll(ParlerLorien.getAppContext());
				break;
			default:

				analytics.logEvent(context, "Notification", "Received", title);
				showNotification(context, link, title, text, extra, bigPicUrl);
				break;
		}
	}
	

}
