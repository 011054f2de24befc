/*
 * Exercises LarmesBouche, a chapter reader opened for Genesis 1 the way SacrifiRejouit's chapter
 * picker opens it, against the sample Bible that TestBible prepares. open builds the reader and
 * waits until the list has child views, because later steps click rows. The tests cover the loaded
 * verses, the shared listen-and-resume scenario, a speech engine lost and rebuilt, and clearing a
 * highlight from a verse's menu. The text-to-speech engine is watched through ShadowTextToSpeech's
 * last instance, so each new instance proves that a new engine was made.
 */
package la.bible.catholique.gutedbienvei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import app.bible.storage.BibleDatabaseHelper;
import la.bible.catholique.R;
import la.bible.catholique.TestBible;
import la.bible.catholique.viennenflagel.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LarmesBoucheTest {

    /**
     * Kept so that tests can mark verses and read marks straight from the database, past the
     * screen.
     */
    private BibleDatabaseHelper db;

    @Before
    public void ready() {
        db = TestBible.ready();
    }

    /** Genesis 1 as SacrifiRejouit opens it from its chapter picker. */
    private LarmesBouche open() {
        Intent read = new Intent(RuntimeEnvironment.getApplication(), LarmesBouche.class).putExtra("Book", 1)
                .putExtra("Chap", 1).putExtra("ChapQuant", 3).putExtra("BookName", "Genesis").putExtra("dpaysciPesait", "Chap");
        LarmesBouche reader = Robolectric.buildActivity(LarmesBouche.class, read).setup().get();
        ListView list = reader.findViewById(android.R.id.list);
        // This waits for laid-out child views, not only an adapter count, because the tests reach
        // rows through getChildAt.
        TestBible.waitFor(() -> list.getChildCount() > 0);
        return reader;
    }

    @Test
    public void chapterPickedInTheOtherHomeShowsItsVerses() {
        ListView list = open().findViewById(android.R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        Cursor first = (Cursor) list.getAdapter().getItem(0);
        // Rows are cursors over the verse table, and the text sits in the texto column.
        assertTrue(first.getString(first.getColumnIndexOrThrow("texto")).startsWith("In the beginning God created"));
    }

    @Test
    public void listenReadsTheChapterAndResumesAtTheVerseItStoppedOn() {
        TestBible.listenReadsGenesis1AndResumesAtTheVerseItStoppedOn(open());
    }

    @Test
    public void aLostEngineIsMadeAgainOnTheNextListen() throws InterruptedException {
        LarmesBouche reader = open();
        // Starts listening and keeps the engine instance, so a new one can be told apart later.
        ShadowTextToSpeech tts = TestBible.listen(reader);
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();

        // An engine error arrives on the engine's own thread
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // The error callback is run on a separate thread as a real engine would, and anything it
        // throws is caught, because a throw on another thread would not fail the test by itself.
        Thread engine = new Thread(() -> {
            try {
                tts.getUtteranceProgressListener().onError("Chapter");
            } catch (Throwable t) {
                crash.set(t);
            }
        });
        engine.start();
        engine.join();
        assertNull(crash.get());
        // The error's toast is posted to the main thread, so the looper is run before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Text to speech is not available on this device", ShadowToast.getTextOfLatestToast());
        TestBible.listen(reader);
        TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Listening again after the error must build a new engine instead of reusing the lost one.
        assertNotSame(first, second);

        // Another chapter opened over this one releases the shared engine when left
        open().onBackPressed();
        TestBible.listen(reader);
        assertNotSame(second, ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Runs what the last listen posted, so nothing is left queued when the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void markOnAMarkedVerseClearsIt() {
        // The item id of row 1, which is the verse's database id, is passed as a string to
        // updateMark.
        String id = String.valueOf(((ListView) open().findViewById(android.R.id.list)).getAdapter().getItemId(1));
        db.updateMark(id, AppUtils.INSTANCE.getColorCode("SoftYellow"));
        // Opened again so that the row is bound with the mark already stored.
        LarmesBouche reader = open();
        ListView list = reader.findViewById(android.R.id.list);
        list.getChildAt(1).findViewById(R.id.ver_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getAdapter().getView(4, null, list); // the list binds another row while the menu is open
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // The menu is searched by item id, so the position of the mark entry does not matter.
            if (((MenuItem) items.getItem(i)).getItemId() == R.id.mark) shadowOf(menu).clickOnItem(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // try-with-resources closes the cursor; zero rows means the mark on the verse was cleared,
        // not kept.
        try (Cursor marked = db.getMarkedVerses()) {
            assertEquals(0, marked.getCount());
        }
    }
}
