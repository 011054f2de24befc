/*
 * Tests NoffrirMoise, the single-verse screen, in its Random and Daily modes and with no extras.
 * shownVerse runs the main looper, reads the reference label and checks that the text view shows
 * the sample's verse for that reference, in quotes. aPressChangesTheVerse presses the change
 * button until another reference shows. dailyVerse opens the screen from fixed extras, so its
 * tests can check the background button, back navigation and sharing against known text.
 */
package la.bible.catholique.gutedbienvei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.R;
import la.bible.catholique.TestBible;
import la.bible.catholique.activities.ChapterActivity;

@RunWith(RobolectricTestRunner.class)
public class NoffrirMoiseTest {

    /** The shown verse must be the sample's text of the shown reference; returns the reference. */
    private static String shownVerse(NoffrirMoise activity) {
        // The verse may be set by posted work, so the looper is run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        String reference = ((TextView) activity.findViewById(R.id.xpaitrApporta)).getText().toString();
        // A null here means the screen showed a reference that the sample Bible does not hold.
        String text = TestBible.verse(reference);
        assertNotNull("not a sample verse: " + reference, text);
        assertEquals("\"" + text + "\"", ((TextView) activity.findViewById(R.id.veptqjJugera)).getText().toString());
        return reference;
    }

    /** Presses the change button until another sample verse shows. */
    private static void aPressChangesTheVerse(NoffrirMoise activity) {
        String first = shownVerse(activity);
        // The sample holds hundreds of verses, so a few presses rule out a repeat by chance
        String next = first;
        // At most five presses; the loop stops at the first press that brings up a different
        // reference.
        for (int press = 0; press < 5 && next.equals(first); press++) {
            activity.findViewById(R.id.jcombienInacce).performClick();
            next = shownVerse(activity);
        }
        assertNotEquals(first, next);
    }

    @Test
    public void randomVerseShowsASampleVerseAndAPressChangesIt() {
        TestBible.ready();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoffrirMoise.class)
                .putExtra("dpaysciPesait", "Random");
        NoffrirMoise activity = Robolectric.buildActivity(NoffrirMoise.class, intent).setup().get();
        aPressChangesTheVerse(activity);
    }

    @Test
    public void verseOpenedWithoutExtrasStillChangesAfterTheScreenIsRecreated() {
        TestBible.ready();
        ActivityController<NoffrirMoise> controller = Robolectric.buildActivity(NoffrirMoise.class).setup();
        // Recreated before the presses, to prove the change button still works on the rebuilt
        // screen.
        controller.recreate();
        NoffrirMoise activity = controller.get();
        aPressChangesTheVerse(activity);
    }

    @Test
    public void tappingTheVerseOpensTheReaderAtThatVerse() {
        TestBible.ready();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoffrirMoise.class)
                .putExtra("dpaysciPesait", "Random");
        NoffrirMoise activity = Robolectric.buildActivity(NoffrirMoise.class, intent).setup().get();
        String reference = shownVerse(activity);

        activity.findViewById(R.id.veptqjJugera).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        // The reader's extras must rebuild the shown reference in the form "BookName Chap:Ver".
        assertEquals(reference, reader.getStringExtra("BookName") + " " + reader.getIntExtra("Chap", 0)
                + ":" + reader.getIntExtra("Ver", 0));
        // The reader also needs a chapter count above zero.
        assertTrue(reader.getIntExtra("ChapQuant", 0) > 0);
    }

    private static NoffrirMoise dailyVerse() {
        // Daily mode takes the verse, its reference parts, the book id, the chapter count and the
        // background index from the extras, and not from the database.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoffrirMoise.class)
                .putExtra("dpaysciPesait", "Daily").putExtra("v_text", "In the beginning was the Word")
                .putExtra("b_name", "John").putExtra("c_number", 1).putExtra("v_number", 1)
                .putExtra("b_id", 50).putExtra("ChapQuant", 3).putExtra("imgBg", 2);
        return Robolectric.buildActivity(NoffrirMoise.class, intent).setup().get();
    }

    @Test
    public void dailyVerseKeepsItsVerseOnBackgroundChangeAndBackLeadsHome() {
        NoffrirMoise activity = dailyVerse();
        // After the wdechirLinse click, the quoted text and the "John 1:1" reference must still be
        // the ones from the extras.
        activity.findViewById(R.id.wdechirLinse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"In the beginning was the Word\"",
                ((TextView) activity.findViewById(R.id.veptqjJugera)).getText().toString());
        assertEquals("John 1:1", ((TextView) activity.findViewById(R.id.xpaitrApporta)).getText().toString());

        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(BibleBooksActivity.class.getName(), home.getComponent().getClassName());
        // Back from a daily verse starts the home screen with Ref set to "After".
        assertEquals("After", home.getStringExtra("Ref"));
    }

    @Test
    public void shareSendsTheVerseAndItsReference() {
        NoffrirMoise activity = dailyVerse();
        activity.findViewById(R.id.vmeureVotre).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser, and the send intent itself sits in the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text starts with the quoted verse, a newline and the reference; anything
        // after that is not checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("\"In the beginning was the Word\"\nJohn 1:1"));
    }
}
