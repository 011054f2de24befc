/*
 * Tests the favorites list HasarsPendant through the shared helpers in VerseLists.
 * openWithFavorite marks verse 7 as a favorite with toggleBis, sets up the screen and waits for
 * its first cursor. The tests then check the tap into the reader, removal through the row menu, a
 * note added through the row menu with its copy entry, and that a reused row view does not carry
 * the old note.
 */
package la.bible.catholique.lavaiportait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bible.storage.BibleDatabaseHelper;
import la.bible.catholique.R;

@RunWith(RobolectricTestRunner.class)
public class HasarsPendantTest {

    private BibleDatabaseHelper db;
    private ActivityController<HasarsPendant> controller;
    private ListView list;

    /** Verse 7 (Genesis 2:2) made favorite with the reader's own call, then the favorites list loaded. */
    private void openWithFavorite() {
        db = VerseLists.database();
        // This is the same call the reader makes, so the list is fed data in the same way.
        db.toggleBis("7");
        controller = Robolectric.buildActivity(HasarsPendant.class).setup();
        list = controller.get().findViewById(R.id.pentieEzrica);
        // before is null, so any first cursor counts as loaded.
        VerseLists.reloaded(list, null);
    }

    @Test
    public void favoriteVerseIsListedAndTapOpensItInReader() {
        openWithFavorite();

        assertEquals(1, VerseLists.adapter(list).getCount());
        // Verse 7 must open the reader at book 1, chapter 2, verse 2.
        VerseLists.tapOpensReaderAt(controller.get(), list, 1, 2, 2);
    }

    @Test
    public void removingFavoriteFromRowMenuTakesItOffTheList() {
        openWithFavorite();

        // The cursor shown now is kept so that the wait ends only when the loader hands over a new
        // one.
        Object shown = VerseLists.adapter(list).getCursor();
        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.fav);
        VerseLists.reloaded(list, shown);

        assertEquals(0, VerseLists.adapter(list).getCount());
        // The database is checked too, so that a list which merely hides the row cannot pass.
        assertFalse(db.isBis("7"));
    }

    @Test
    public void noteAddedFromRowMenuShowsOnTheRowAndCopies() {
        openWithFavorite();

        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.note);
        // The intent returned by the note dialog is delivered as a new intent, and the list
        // reloads.
        VerseLists.reopen(controller, list, VerseLists.writeNote(controller.get(), "Rest"));

        assertEquals("Rest", VerseLists.note(list));
        // The copy entry is chosen by id 7777; its title must read "Copy note", and the note must
        // then be on the clipboard.
        assertEquals("Copy note", VerseLists.longPressAndChoose(VerseLists.row(list, 0), 7777).toString());
        ClipboardManager clipboard = controller.get().getSystemService(ClipboardManager.class);
        assertEquals("Rest", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rowReusedForAVerseWithoutNoteShowsNoOldNote() {
        openWithFavorite();
        // A second favorite gives a second row, so the first row's view, which shows a note, can
        // be reused for a verse with none.
        db.toggleBis("8");

        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.note);
        VerseLists.reopen(controller, list, VerseLists.writeNote(controller.get(), "Rest"));

        assertEquals("Rest", VerseLists.note(list));
        assertEquals("", VerseLists.noteOnReusedRow(list));
    }
}
