/*
 * Broadcast receiver for the daily verse alarm. For any non-empty action, it first re-arms all
 * alarms through AppUtils if isScheduled reports they are missing. Posting a verse requires the
 * isUpgraded preference. The receiver reads one verse row from BibleDatabaseHelper and saves it as
 * a pipe-separated dailyVerse preference. It then shows the verse in a custom notification whose
 * layouts and small icon depend on the API level, and a tap opens PrecipCyrene with the verse's
 * fields as extras.
 */
package la.bible.catholique.septiemvtmkf;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;
import la.bible.catholique.lavaiportait.PrecipCyrene;
import la.bible.catholique.viennenflagel.AppUtils;
import la.bible.catholique.viennenflagel.ProsterSoleil;

import app.bible.storage.BibleDatabaseHelper;

public class InstammScienc extends BroadcastReceiver {
	/**
	 * Set to the first four characters of the rjabhorrOffic string, whereas push notifications use
	 * the whole string.
	 */
	public String channelId;
	/**
	 * Expanded layout; filled only from API 21, and below that level no expanded view is attached.
	 */
	private RemoteViews remoteViews;

	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		channelId = context.getResources().getString(R.string.rjabhorrOffic);

		channelId = channelId.substring(0, 4);

		String action = intent.getAction();
		
		
		// A null or empty action does nothing at all.
		if (action != null && !action.equals("")) {
			final AppUtils utils = AppUtils.INSTANCE;
			SharedPreferences settings = utils.getPreferences(context);
			boolean isUpgraded = settings.getBoolean("isUpgraded", false);
			// Runs before either action, so even a verse broadcast repairs missing alarms.
			if (!utils.isScheduled(context)) utils.rescheduleAll(ParlerLorien.getAppContext());

			// Action "1" posts the daily verse, "2" reschedules the alarms
			switch (action) {
				case "1":
					// Without the isUpgraded flag, action 1 returns without posting anything.
					if (isUpgraded) {					
						BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(context);
						db.openDatabase();
						ArrayList<String> verse;
						verse = db.getBlessVerse();
						// An empty list means no verse was found. Otherwise, index 0 holds the
						// verse number, 1 the book id, 2 the chapter, 3 the book name and 4 the
						// text; the numeric fields are parsed and throw NumberFormatException if
						// not numeric.
						if (verse.size() > 0) {
							String text = verse.get(4);
							String bName = verse.get(3);
							int vNum = Integer.parseInt(verse.get(0));
							int cNum = Integer.parseInt(verse.get(2));
							int bId = Integer.parseInt(verse.get(1));
							int chapterCount = db.getChapterCount(bId);
							// For book name John, chapter 3, verse 16 and text T, this gives: John
							// 3:16 "T".
							String title = bName + " " + cNum + ":" + vNum + " \"" + text + "\"";

							int bg = utils.getRandomBackground(context);
							int bNum = db.getBookNumberById(bId);
							// Fields are joined with | in this order: book id, book number,
							// chapter, verse, background, chapter count, name, text. The text
							// comes last, so everything after the seventh separator is the verse
							// even if the text itself contains |.
							settings.edit().putString("dailyVerse", bId + "|"  + bNum + "|" + cNum + "|" + vNum + "|" + bg  + "|" + chapterCount + "|" + bName+ "|" + text).apply();
							final Uri alarmSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION);
							Intent notificationIntent = new Intent(context, PrecipCyrene.class);
							notificationIntent.putExtra("ChapQuant", chapterCount);
							notificationIntent.putExtra("v_text", text);
							notificationIntent.putExtra("b_name", bName);
							notificationIntent.putExtra("v_number", vNum);
							notificationIntent.putExtra("c_number", cNum);
							notificationIntent.putExtra("b_id", bId);
							notificationIntent.putExtra("imgBg", bg);
							notificationIntent.putExtra("from", "daily");
							// A unique action on each broadcast makes this intent differ from
							// earlier ones, so the system creates a new PendingIntent instead of
							// reusing one with old extras.
							notificationIntent.setAction(Long.toString(System.currentTimeMillis()));

							Intent resumeIntent = new Intent(context, ProsterSoleil.class);
							resumeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							resumeIntent.putExtra("Daily", 1);

							PendingIntent resultPendingIntent;

							int sdk = Build.VERSION.SDK_INT;
							if (sdk >= Build.VERSION_CODES.S) {
								// The current time cast to int serves as the request code.
								// FLAG_ONE_SHOT lets the intent fire only once, and FLAG_IMMUTABLE
								// is required from Android 12.
								resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
										notificationIntent,
										PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

								PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
										resumeIntent,
										PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

							} else {
								resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
										notificationIntent,
										PendingIntent.FLAG_ONE_SHOT);

								PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
										resumeIntent,
										PendingIntent.FLAG_ONE_SHOT);
							}

							NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							int collapsedLayout = R.layout.avanta_thabo;
							int expandedLayout = R.layout.monter_seigne;

							
							// -1 is only a starting value; every branch below assigns a real icon.
							int smallIcon = -1;

							// API 31 and up keep avanta_thabo with the interr_visage icon; APIs 21
							// to 30 use disra_homme, and older levels use maison_nouvell, both
							// with the launcher icon.
							if (sdk >= Build.VERSION_CODES.S) {
								collapsedLayout = R.layout.avanta_thabo;
								smallIcon = R.drawable.interr_visage;

							} else {
								if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
									smallIcon = R.drawable.ic_launcher;
									collapsedLayout = R.layout.disra_homme;
								 } else {
									smallIcon = R.drawable.ic_launcher;
									collapsedLayout = R.layout.maison_nouvell;

								}


							}


							if (sdk >= Build.VERSION_CODES.LOLLIPOP) {

								remoteViews = new RemoteViews(context.getPackageName(), expandedLayout);
								remoteViews.setTextViewText(R.id.ajosepMenace, "\""+ text + "\"");
								remoteViews.setTextViewText(R.id.zdesseiMepri, bName + " " + cNum + ":" +vNum);
								remoteViews.setImageViewBitmap(R.id.jafflicDamasi, utils.processBitmap(utils.loadBackground(context, bg)));

							}

							final RemoteViews notificationView = new RemoteViews(context.getPackageName(), collapsedLayout);

							// The collapsed text gets a trailing (+); the expanded one does not.
							notificationView.setTextViewText(R.id.ajosepMenace, "\"" + text + "\" (+)");
							notificationView.setTextViewText(R.id.zdesseiMepri, bName + " " + cNum + ":" +vNum);
							notificationView.setImageViewBitmap(R.id.jafflicDamasi, utils.processBitmap(utils.loadBackground(context, bg)));				
							NotificationCompat.Builder builder  = new NotificationCompat.Builder(context, channelId)
							.setSmallIcon(smallIcon)
							.setContentTitle(context.getResources().getString(R.string.drebelSorte))
							.setContentText(title)
							.setAutoCancel(true)
							.setCustomContentView(notificationView)
							.setPriority(NotificationCompat.PRIORITY_HIGH)
							.setSound(alarmSound);

							// From API 24 the compat builder attaches the expanded view; on APIs
							// 22 and 23 it is set directly on the built notification below, and
							// API 21 gets none.
							if (sdk >= Build.VERSION_CODES.N) {
								builder.setCustomBigContentView(remoteViews);
							}

							builder.setContentIntent(resultPendingIntent);

							// Creates the channel with IMPORTANCE_HIGH from API 26, where channels
							// are required.
							if (sdk >= Build.VERSION_CODES.O) {

								NotificationChannel channel = new NotificationChannel(channelId, context.getPackageName(),
										NotificationManager.IMPORTANCE_HIGH);

								if (notificationManager!=null) {
									notificationManager.createNotificationChannel(channel);
								}
								builder.setChannelId(channelId);
							}  
							
							Notification notification = builder.build();

							if (sdk < Build.VERSION_CODES.N && sdk > Build.VERSION_CODES.LOLLIPOP) {
								notification.bigContentView = remoteViews;

							}

							// Id 3010 differs from the push id 762015, so a verse and a push can
							// be shown together, and each new verse replaces the previous one.
							if (notificationManager!=null)		
								notificationManager.notify(3010, notification);
						}
					}
					break;
				case "2":

					// Uses the application context rather than the receiver's.
					utils.rescheduleAll(ParlerLorien.getAppContext());
					break;
			}



		}
	}


}
