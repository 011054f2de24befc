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
	public String channelId;
	private RemoteViews remoteViews;

	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		channelId = context.getResources().getString(R.string.rjabhorrOffic);

		channelId = channelId.substring(0, 4);

		String action = intent.getAction();
		
		
		if (action != null && !action.equals("")) {
			final AppUtils utils = AppUtils.INSTANCE;
			SharedPreferences settings = utils.getPreferences(context);
			boolean isUpg = settings.getBoolean("isUpgraded", false);
			if (!utils.isScheduled(context)) utils.rescheduleAll(ParlerLorien.k());

			// Action "1" posts the daily verse, "2" reschedules the alarms
			switch (action) {
				case "1":
					if (isUpg) {					
						BibleDatabaseHelper Db = BibleDatabaseHelper.getInstance(context);
						Db.openDatabase();
						ArrayList<String> array;
						array = Db.getBlessVerse();
						if (array.size() > 0) {
							String text = array.get(4);
							String bName = array.get(3);
							int vNum = Integer.parseInt(array.get(0));
							int cNum = Integer.parseInt(array.get(2));
							int bId = Integer.parseInt(array.get(1));
							int ch_q = Db.getChapterCount(bId);
							String title = bName + " " + cNum + ":" + vNum + " \"" + text + "\"";

							int bg = utils.getRandomBackground(context);
							int bNum = Db.getBookNumberById(bId);
							settings.edit().putString("dailyVerse", bId + "|"  + bNum + "|" + cNum + "|" + vNum + "|" + bg  + "|" + ch_q + "|" + bName+ "|" + text).apply();
							final Uri alarmSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION);
							Intent notificationIntent = new Intent(context, PrecipCyrene.class);
							notificationIntent.putExtra("ChapQuant", ch_q);
							notificationIntent.putExtra("v_text", text);
							notificationIntent.putExtra("b_name", bName);
							notificationIntent.putExtra("v_number", vNum);
							notificationIntent.putExtra("c_number", cNum);
							notificationIntent.putExtra("b_id", bId);
							notificationIntent.putExtra("imgBg", bg);
							notificationIntent.putExtra("from", "daily");
							notificationIntent.setAction(Long.toString(System.currentTimeMillis()));

							Intent resumeIntent = new Intent(context, ProsterSoleil.class);
							resumeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							resumeIntent.putExtra("Daily", 1);

							PendingIntent resultPendingIntent;

							int sdk = Build.VERSION.SDK_INT;
							if (sdk >= 31) {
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
							int layout_widget = R.layout.avanta_thabo;
							int layout_widget_big = R.layout.monter_seigne;

							
							int widget_image = -1;

							if (sdk >= Build.VERSION_CODES.S) {
								layout_widget = R.layout.avanta_thabo;
								widget_image = R.drawable.interr_visage;

							} else {
								if (sdk >= 21) {
									widget_image = R.drawable.ic_launcher;
									layout_widget = R.layout.disra_homme;
								 } else {
									widget_image = R.drawable.ic_launcher;
									layout_widget = R.layout.maison_nouvell;

								}


							}


							if (sdk >= 21) {

								remoteViews = new RemoteViews(context.getPackageName(), layout_widget_big);
								remoteViews.setTextViewText(R.id.ajosepMenace, "\""+ text + "\"");
								remoteViews.setTextViewText(R.id.zdesseiMepri, bName + " " + cNum + ":" +vNum);
								remoteViews.setImageViewBitmap(R.id.jafflicDamasi, utils.processBitmap(utils.loadBackground(context, bg)));

							}

							final RemoteViews notificationView = new RemoteViews(context.getPackageName(), layout_widget);

							notificationView.setTextViewText(R.id.ajosepMenace, "\"" + text + "\" (+)");
							notificationView.setTextViewText(R.id.zdesseiMepri, bName + " " + cNum + ":" +vNum);
							notificationView.setImageViewBitmap(R.id.jafflicDamasi, utils.processBitmap(utils.loadBackground(context, bg)));				
							NotificationCompat.Builder b  = new NotificationCompat.Builder(context, channelId)
							.setSmallIcon(widget_image)
							.setContentTitle(context.getResources().getString(R.string.drebelSorte))
							.setContentText(title)
							.setAutoCancel(true)
							.setCustomContentView(notificationView)
							.setPriority(1)
							.setSound(alarmSound);

							if (sdk >= Build.VERSION_CODES.N) {
								b.setCustomBigContentView(remoteViews);
							}

							b.setContentIntent(resultPendingIntent);

							if (sdk >= Build.VERSION_CODES.O) {

								NotificationChannel channel = new NotificationChannel(channelId, context.getPackageName(),
										NotificationManager.IMPORTANCE_HIGH);

								if (notificationManager!=null) {
									notificationManager.createNotificationChannel(channel);
								}
								b.setChannelId(channelId);
							}  
							
							Notification notification = b.build();

							if (sdk < Build.VERSION_CODES.N && sdk > 21) {
								notification.bigContentView = remoteViews;

							}

							if (notificationManager!=null)		
								notificationManager.notify((int)3010, notification);
						}
					}
					break;
				case "2":

					utils.rescheduleAll(ParlerLorien.k());
					break;
			}



		}
	}


}
