/*
 * Robolectric tests that hand PossedTrompet an action string, run onHandleIntent directly and
 * check the activity it starts. The daily test first posts notification 3010 through
 * InstammScienc, so there is a last daily verse to open. The random test taps through
 * PrecipCyrene's verse view and next button and checks each reader intent against
 * BibleDatabaseHelper. The last test locks the keyguard to check where actions are rerouted.
 */
package la.bible.catholique.viennenflagel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bible.storage.BibleDatabaseHelper;
import la.bible.catholique.R;
import la.bible.catholique.TestBible;
import la.bible.catholique.gutedbienvei.NoffrirMoise;
import la.bible.catholique.lavaiportait.PrecipCyrene;
import la.bible.catholique.septiemvtmkf.InstammScienc;

@RunWith(RobolectricTestRunner.class)
public class PossedTrompetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent run(String action) {
        Intent intent = new Intent(app, PossedTrompet.class).setAction(action);
        // onHandleIntent is called on a created instance rather than through startService, so the
        // action runs at once and its started activity is recorded on the application shadow.
        Robolectric.buildIntentService(PossedTrompet.class, intent).create().get().onHandleIntent(intent);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dailyButtonOpensTheLastPostedDailyVerse() {
        TestBible.ready();
        app.sendBroadcast(new Intent(app, InstammScienc.class).setAction("1"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String posted = shadowOf(manager).getNotification(3010).extras.getCharSequence(Notification.EXTRA_TEXT).toString();

        Intent screen = run("Daily");
        assertEquals(PrecipCyrene.class.getName(), screen.getComponent().getClassName());
        // The extras must rebuild the posted text exactly: book name, chapter:verse and the quoted
        // verse text.
        assertEquals(posted, screen.getStringExtra("b_name") + " " + screen.getIntExtra("c_number", 0) + ":"
                + screen.getIntExtra("v_number", 0) + " \"" + screen.getStringExtra("v_text") + "\"");
        assertEquals("daily", screen.getStringExtra("from"));
    }

    /** Taps the shown verse: the reader must get the chapter count of the verse's book. */
    private static void verseOpensWithItsBooksChapterCount(PrecipCyrene screen, BibleDatabaseHelper db) {
        screen.findViewById(R.id.mismaelRegna).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        // The chapter count in ChapQuant must be the database's count for the Book sent in the
        // same intent.
        assertEquals(db.getChapterCount(reader.getIntExtra("Book", 0)), reader.getIntExtra("ChapQuant", -1));
    }

    @Test
    public void randomVerseOpensItsChapterWithItsBooksChapterCount() {
        BibleDatabaseHelper db = TestBible.ready();
        PrecipCyrene screen = Robolectric.buildActivity(PrecipCyrene.class, run("Random")).setup().get();
        // Drawn verses fall in books of three chapters and of one, so the book changes within a few presses
        for (int press = 0; press < 20; press++) {
            verseOpensWithItsBooksChapterCount(screen, db);
            // After each check, the next button draws another verse for the following round.
            screen.findViewById(R.id.pcinquaNecou).performClick();
        }

        // A screen opened with from set to call is checked as well, so that start path also passes
        // the right count.
        Intent call = new Intent(app, PrecipCyrene.class).putExtra("from", "call");
        verseOpensWithItsBooksChapterCount(Robolectric.buildActivity(PrecipCyrene.class, call).setup().get(), db);
    }

    @Test
    public void onALockedPhoneTheActionGoesToTheVerseScreen() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // With a locked, secure keyguard, the Favorites action must go to NoffrirMoise instead,
        // carrying the requested action in Action.
        shadowOf(keyguard).setKeyguardLocked(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);

        Intent screen = run("Favorites");
        assertEquals(NoffrirMoise.class.getName(), screen.getComponent().getClassName());
        assertEquals("Favorites", screen.getStringExtra("Action"));
        assertEquals("Random", screen.getStringExtra("dpaysciPesait"));
    }
}
