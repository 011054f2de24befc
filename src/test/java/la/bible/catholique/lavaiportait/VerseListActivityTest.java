/*
 * Tests VerseListActivity, the notes list, through the VerseLists helpers. Each test opens the
 * screen, writes a note through NoteManager's dialog and delivers the intent the dialog returns as
 * a new intent, then checks the list. The tests cover a new note with its tap into the reader, an
 * edited note replacing the old one, a blank note deleting the stored one, and an empty note on a
 * verse that has none.
 */
package la.bible.catholique.lavaiportait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bible.storage.BibleDatabaseHelper;
import dialogs.NoteManager;
import la.bible.catholique.R;

@RunWith(RobolectricTestRunner.class)
public class VerseListActivityTest {

    private BibleDatabaseHelper db;
    private ActivityController<VerseListActivity> controller;
    private ListView list;

    private void openNotes() {
        db = VerseLists.database();
        controller = Robolectric.buildActivity(VerseListActivity.class).setup();
        list = controller.get().findViewById(R.id.verse_list);
        VerseLists.reloaded(list, null);
    }

    /**
     * Returns the intent the screen started after OK, or null when it started nothing.
     */
    private Intent writeNote(String text) {
        return VerseLists.writeNote(controller.get(), text);
    }

    private void reopen(Intent intent) {
        VerseLists.reopen(controller, list, intent);
    }

    @Test
    public void notedVerseIsListedAndTapOpensItInReader() {
        openNotes();
        NoteManager.instance.openNote(controller.get(), 7, 2);
        reopen(writeNote("Rest"));

        assertEquals(1, VerseLists.adapter(list).getCount());
        // This list shows the note in quotes, where the favorites and highlights lists show it
        // plain.
        assertEquals("\"Rest\"", VerseLists.note(list));
        VerseLists.tapOpensReaderAt(controller.get(), list, 1, 2, 2);
    }

    @Test
    public void editedNoteReplacesTheVersesNote() {
        openNotes();
        NoteManager.instance.openNote(controller.get(), 7, 2);
        reopen(writeNote("Rest"));

        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.note);
        // A second note on the same verse must replace the first, so the list keeps one row.
        reopen(writeNote("Seventh day"));

        assertEquals(1, VerseLists.adapter(list).getCount());
        assertEquals("\"Seventh day\"", VerseLists.note(list));
    }

    @Test
    public void emptiedNoteFromRowMenuIsDeletedAndLeavesTheList() {
        openNotes();
        NoteManager.instance.openNote(controller.get(), 7, 2);
        reopen(writeNote("Rest"));

        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.note);
        // A note of only spaces counts as empty, and the reopening intent it returns carries From
        // set to 2.
        Intent back = writeNote("  ");
        assertEquals(2, back.getIntExtra("From", 0));
        reopen(back);

        assertEquals(0, VerseLists.adapter(list).getCount());
        // The stored note must be gone as well as the row.
        assertNull(db.getNote(10, 2, 2));
    }

    @Test
    public void emptyNoteOnVerseWithoutNoteStoresAndReopensNothing() {
        openNotes();
        NoteManager.instance.openNote(controller.get(), 7, 2);

        // An empty note on a verse that has none reopens no screen and stores nothing.
        assertNull(writeNote(""));
        assertNull(db.getNote(10, 2, 2));
    }
}
