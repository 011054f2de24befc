/*
 * Handles the notification toolbar's button intents on a worker thread. Each action string
 * ("Bible", "Favorites", "Notes", "Random", "Daily", "Settings") chooses which activity to launch.
 * Before choosing, it closes the notification shade on releases below Android 12 and records the
 * action in the "ExtraData" preference. When a lock is enabled and the app is not unlocked, every
 * action is sent to NoffrirMoise with the action attached, instead of its own screen.
 */
package la.bible.catholique.viennenflagel;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.JethraiNinive;
import la.bible.catholique.gutedbienvei.NoffrirMoise;
import la.bible.catholique.lavaiportait.HasarsPendant;
import la.bible.catholique.lavaiportait.PrecipCyrene;
import la.bible.catholique.lavaiportait.VerseListActivity;

public class PossedTrompet extends IntentService {

  public PossedTrompet() {
    // This name is given to the worker thread that IntentService runs onHandleIntent on.
    super("notificationIntentService");
  }

  private final AppUtils utils = AppUtils.INSTANCE;
  private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

  @Override
  protected void onHandleIntent(Intent intent) {

    Context context = getApplicationContext();

    // ACTION_CLOSE_SYSTEM_DIALOGS is restricted from Android 12 (S), so it is broadcast only below
    // that. A failure is logged and does not stop the launch.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {

      try {
        Intent itCloseNotifPanel = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(itCloseNotifPanel);
      }
      catch (Exception e) {
        analytics.logEvent(context,"Tool service", "Close notification", "Error: " + e);
      }
    }

    Intent it = null;
    String action = null;

    if (intent != null) {
      action = intent.getAction();
      analytics.logEvent(context,"Toolbar", "Action", action);
    }

    // The action is stored even when it is null; putString with null removes the stored entry.
    utils.getPreferences(context).edit().putString("ExtraData", action).apply();

    if (action != null) {

      // Screens open directly only when the app is unlocked or the lock is off; otherwise the
      // action is handed to the verse screen NoffrirMoise.
      if (utils.isUnlocked(context) || !utils.isLockEnabled(context)) {

        switch (action) {
          case "Bible":
            it = new Intent(context, BibleBooksActivity.class);
            break;
          case "Favorites":
            it = new Intent(context, HasarsPendant.class);
            break;
          case "Notes":
            it = new Intent(context, VerseListActivity.class);
            break;
          case "Random":
            it = new Intent(context, PrecipCyrene.class);
            break;
          case "Daily":
            it = new Intent(context, PrecipCyrene.class);

            // The list is read by index: 0 chapter count, 1 verse text, 2 book id, 3 book name, 4
            // verse number, 5 chapter number, 7 background image; index 6 is not read. An empty
            // list opens PrecipCyrene with no extras, just as "Random" does.
            ArrayList<String> dailyVerseDetails = utils.getDailyVerse(context);
            if (dailyVerseDetails.size() > 0) {

              int chapterCount = Integer.parseInt(dailyVerseDetails.get(0));
              String verse = dailyVerseDetails.get(1);
              int bookId = Integer.parseInt(dailyVerseDetails.get(2));
              String bname = dailyVerseDetails.get(3);
              int vnum = Integer.parseInt(dailyVerseDetails.get(4));
              int cnum = Integer.parseInt(dailyVerseDetails.get(5));
              int imgBg = Integer.parseInt(dailyVerseDetails.get(7));

              it.putExtra("ChapQuant", chapterCount);
              it.putExtra("v_text", verse);
              it.putExtra("b_name", bname);
              it.putExtra("v_number", vnum);
              it.putExtra("c_number", cnum);
              it.putExtra("b_id", bookId);
              it.putExtra("imgBg", imgBg);
              it.putExtra("from", "daily");
            }
            break;
          case "Settings":
            it = new Intent(context, JethraiNinive.class);
            break;
        }
      }
      else {
        it = new Intent(context, NoffrirMoise.class);
        it.putExtra("Action", action);
        // The "Random" extra is fixed here, whatever the action was.
        it.putExtra("dpaysciPesait", "Random");
      }

      // An action matching no case leaves it null, so nothing is started.
      if (it != null) {
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP closes any
        // activities above an existing instance of the target.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
      }
    }
  }
}
