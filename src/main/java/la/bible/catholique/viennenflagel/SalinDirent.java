/*
 * Foreground service that posts an ongoing notification. Its custom layout carries six shortcut
 * buttons, each a PendingIntent that sends an action string to PossedTrompet, and tapping the
 * notification body opens BibleBooksActivity. Both onCreate and onStartCommand call
 * showForegroundNotification, and the foregroundStarted flag lets only the first successful call
 * build and post it. The service records in AppUtils whether the toolbar is running. It clears
 * that on destroy, and on task removal it also clears the enabled setting.
 */
package la.bible.catholique.viennenflagel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.R;

/**
 * A service that shows an ongoing notification to show immediate options
 */
public class SalinDirent extends Service {

  /**
   * Keeps a foreground notification with shortcut buttons.
   */
  private final AppUtils preferences = AppUtils.INSTANCE;
  private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
  /**
   * Stays false if startForeground throws, so the next onStartCommand builds and posts the
   * notification again.
   */
  private boolean foregroundStarted = false;
  /**
   * Set before createNotificationChannel reads it, so the channel and the builder share the same
   * id, for example the package name plus ".toolbarService".
   */
  public String channelId;

  public SalinDirent() {
  }

  private void showForegroundNotification(Context context) {

    if (!foregroundStarted) {

      String CHANNEL_ID = getPackageName() + ".toolbarService";
      channelId = CHANNEL_ID;

      // Create channel
      createNotificationChannel();

      NotificationCompat.Builder builder;

      Intent openAppIntent = new Intent(context, BibleBooksActivity.class);
      RemoteViews remoteViews;

      // The layout depends on the release: one for Android 12 and later, one for 5.0 through 11,
      // and one for older versions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.pensees_jugeme);
      }
      else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.retir_filles);
      }
      else {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.lebona_dhuile);
      }

      // Add intent for each icon
      Intent itBible = new Intent(this, PossedTrompet.class);
      Intent itFav = new Intent(this, PossedTrompet.class);
      Intent itNotes = new Intent(this, PossedTrompet.class);
      Intent itDaily = new Intent(this, PossedTrompet.class);
      Intent itRandom = new Intent(this, PossedTrompet.class);
      Intent itSettings = new Intent(this, PossedTrompet.class);

      itBible.setAction("Bible");
      itFav.setAction("Favorites");
      itNotes.setAction("Notes");
      itDaily.setAction("Daily");
      itRandom.setAction("Random");
      itSettings.setAction("Settings");

      // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent. From Android 12 a
      // mutability flag is required, so MUTABLE is added there.
      int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        piFlags = piFlags | PendingIntent.FLAG_MUTABLE;
      }

      // Each button has its own request code 0 to 5 as well as its own action, so the six
      // PendingIntents never replace one another.
      remoteViews.setOnClickPendingIntent(R.id.ydemandTourna, PendingIntent.getService(this, 0, itBible, piFlags));
      remoteViews.setOnClickPendingIntent(R.id.faneanSamso, PendingIntent.getService(this, 1, itFav, piFlags));
      remoteViews.setOnClickPendingIntent(R.id.lsecouriPrononc, PendingIntent.getService(this, 2, itNotes, piFlags));
      remoteViews.setOnClickPendingIntent(R.id.zdireAmasa, PendingIntent.getService(this, 3, itDaily, piFlags));
      remoteViews.setOnClickPendingIntent(R.id.vavezDerrier, PendingIntent.getService(this, 4, itRandom, piFlags));
      remoteViews.setOnClickPendingIntent(R.id.scruciDavanc, PendingIntent.getService(this, 5, itSettings, piFlags));

      PendingIntent piIntent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // The body tap uses flags 0 before Android 12 and FLAG_MUTABLE from Android 12, where some
        // mutability flag is mandatory.
        piIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_MUTABLE);
      }
      else {
        piIntent = PendingIntent.getActivity(context, 0, openAppIntent, 0);
      }

      // Build notification
      builder = new NotificationCompat.Builder(context, CHANNEL_ID)
          .setContentTitle(getResources().getString(R.string.drebelSorte))
          .setSmallIcon(R.drawable.ic_notification)
          .setContentIntent(piIntent)
          .setSound(null)
          .setPriority(NotificationCompat.PRIORITY_DEFAULT)
          .setCustomContentView(remoteViews)
          .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.drebelSorte)))
          .setContentIntent(piIntent);

      // Set custom view on expansion
      Notification notification = builder.build();
      // Assigned after build so the expanded notification shows the same custom layout as the
      // collapsed one.
      notification.bigContentView = remoteViews;

      try {
        // Notification id 1 ties this notification to the service's foreground state.
        startForeground(1, notification);
        foregroundStarted = true;
      }
      catch (Exception e) {
        analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
      }

      // The running flag is set even when startForeground failed.
      preferences.setToolbarRunning(getApplicationContext(), true);
    }
  }

  // creating a channel that already exists does nothing, so it's ok to call it every time
  public void createNotificationChannel() {
    // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Low importance shows the notification without a sound. The channel's user-visible name is
      // the package name plus ".service".
      int importance = NotificationManager.IMPORTANCE_LOW;
      NotificationChannel channel = new NotificationChannel(channelId, getPackageName() + ".service", importance);
      // Register the channel with the system; you can't change the importance
      // or other notification behaviors after this
      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      if (notificationManager != null) {
        notificationManager.createNotificationChannel(channel);
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    showForegroundNotification(SalinDirent.this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    preferences.setToolbarRunning(getApplicationContext(), false);
  }


  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    showForegroundNotification(SalinDirent.this);

    // A null intent arrives when the system restarts a sticky service after killing it. Returning
    // NOT_STICKY then stops further restarts, while normal starts return STICKY.
    if (intent == null) {
      return START_NOT_STICKY;
    }

    return START_STICKY;
  }

  // user removed the app from the task manager
  @Override
  public void onTaskRemoved(Intent rootIntent) {

    // Both flags are cleared so the toolbar reads as stopped and disabled after the app is swiped
    // away. The service is not stopped by this method.
    preferences.setToolbarRunning(getApplicationContext(), false);
    preferences.setToolbarEnabled(getApplicationContext(), false);
  }
}
