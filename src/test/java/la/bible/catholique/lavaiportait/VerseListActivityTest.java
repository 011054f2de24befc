package la.bible.catholique.lavaiportait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bible.storage.BibleDatabaseHelper;
import dialogs.NoteManager;
import la.bible.catholique.R;
import la.bible.catholique.activities.ChapterActivity;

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

    private Intent writeNote(String text) {
        return VerseLists.writeNote(controller.get(), text);
    }

    /** Delivers the reopening intent as the system does for a single-top screen and waits for the reload. */
    private void reopen(Intent intent) {
        Object shown = VerseLists.adapter(list).getCursor();
        controller.newIntent(intent);
        VerseLists.reloaded(list, shown);
    }

    @Test
    public void notedVerseIsListedAndTapOpensItInReader() {
        openNotes();
        NoteManager.instance.openNote(controller.get(), 7, 2);
        reopen(writeNote("Rest"));

        assertEquals(1, VerseLists.adapter(list).getCount());
        assertEquals("\"Rest\"", ((TextView) VerseLists.row(list, 0).findViewById(R.id.ver_note)).getText().toString());
        VerseLists.row(list, 0).performClick();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Book", 0));
        assertEquals(2, next.getIntExtra("Chap", 0));
        assertEquals(2, next.getIntExtra("Ver", 0));
    }

    @Test
    public void editedNoteReplacesTheVersesNote() {
        openNotes();
        NoteManager.instance.openNote(controller.get(), 7, 2);
        reopen(writeNote("Rest"));

        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.note);
        reopen(writeNote("Seventh day"));

        assertEquals(1, VerseLists.adapter(list).getCount());
        assertEquals("\"Seventh day\"", ((TextView) VerseLists.row(list, 0).findViewById(R.id.ver_note)).getText().toString());
    }

    @Test
    public void emptiedNoteFromRowMenuIsDeletedAndLeavesTheList() {
        openNotes();
        NoteManager.instance.openNote(controller.get(), 7, 2);
        reopen(writeNote("Rest"));

        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.note);
        Intent back = writeNote("  ");
        assertEquals(2, back.getIntExtra("From", 0));
        reopen(back);

        assertEquals(0, VerseLists.adapter(list).getCount());
        assertNull(db.getNote(10, 2, 2));
    }

    @Test
    public void emptyNoteOnVerseWithoutNoteStoresAndReopensNothing() {
        openNotes();
        NoteManager.instance.openNote(controller.get(), 7, 2);

        assertNull(writeNote(""));
        assertNull(db.getNote(10, 2, 2));
    }
}
