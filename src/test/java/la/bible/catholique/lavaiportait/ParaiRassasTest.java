/*
 * Tests ParaiRassas, the highlights list, through the VerseLists helpers and in the same way as
 * the favorites list. openWithHighlight gives verse 7 the SoftYellow colour code with updateMark
 * and waits for the screen's first cursor. The tests cover opening the reader from a tap,
 * unmarking from the row menu, adding a note, and clearing the note text when a row view is
 * reused.
 */
package la.bible.catholique.lavaiportait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bible.storage.BibleDatabaseHelper;
import la.bible.catholique.R;
import la.bible.catholique.viennenflagel.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ParaiRassasTest {

    private BibleDatabaseHelper db;
    private ActivityController<ParaiRassas> controller;
    private ListView list;

    /** Verse 7 (Genesis 2:2) highlighted with the reader's colour-sheet call, then the highlights list loaded. */
    private void openWithHighlight() {
        db = VerseLists.database();
        // The colour code comes from AppUtils, the same source the reader's colour sheet uses, so
        // the list sees a real mark value.
        db.updateMark("7", AppUtils.INSTANCE.getColorCode("SoftYellow"));
        controller = Robolectric.buildActivity(ParaiRassas.class).setup();
        list = controller.get().findViewById(R.id.pentieEzrica);
        VerseLists.reloaded(list, null);
    }

    @Test
    public void highlightedVerseIsListedAndTapOpensItInReader() {
        openWithHighlight();

        assertEquals(1, VerseLists.adapter(list).getCount());
        // Verse 7 must open the reader at book 1, chapter 2, verse 2.
        VerseLists.tapOpensReaderAt(controller.get(), list, 1, 2, 2);
    }

    @Test
    public void unmarkFromRowMenuTakesItOffTheList() {
        openWithHighlight();

        // The current cursor is kept so that the wait below ends only on a reload.
        Object shown = VerseLists.adapter(list).getCursor();
        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.mark);
        VerseLists.reloaded(list, shown);

        assertEquals(0, VerseLists.adapter(list).getCount());
        // The mark must be gone from the database, not just from the list.
        assertFalse(db.isMarked("7"));
    }

    @Test
    public void noteAddedFromRowMenuShowsOnTheRow() {
        openWithHighlight();

        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.note);
        // The note dialog's result intent is delivered as a new intent to the single-top screen,
        // and the list reloads.
        VerseLists.reopen(controller, list, VerseLists.writeNote(controller.get(), "Rest"));

        assertEquals("Rest", VerseLists.note(list));
    }

    @Test
    public void rowReusedForAVerseWithoutNoteShowsNoOldNote() {
        openWithHighlight();
        // A second highlight gives a second row, so the first row's view can be reused for a verse
        // without a note.
        db.updateMark("8", AppUtils.INSTANCE.getColorCode("SoftYellow"));

        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.note);
        VerseLists.reopen(controller, list, VerseLists.writeNote(controller.get(), "Rest"));

        assertEquals("Rest", VerseLists.note(list));
        assertEquals("", VerseLists.noteOnReusedRow(list));
    }
}
