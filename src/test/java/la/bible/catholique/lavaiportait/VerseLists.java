package la.bible.catholique.lavaiportait;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.bible.storage.BibleDatabaseHelper;
import la.bible.catholique.R;
import la.bible.catholique.TestBible;
import la.bible.catholique.activities.ChapterActivity;

/** Test aid for the three verse lists: the provider with its copied database, loads and rows. */
final class VerseLists {
    private VerseLists() {}

    /** The provider with its copied database; the connection held open, as the reader holds it while it changes verses. */
    static BibleDatabaseHelper database() {
        BibleDatabaseHelper db = TestBible.ready();
        db.openDatabase();
        return db;
    }

    static CursorAdapter adapter(ListView list) {
        return (CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Waits for the list's loader to hand over a cursor other than the one shown now. */
    static void reloaded(ListView list, Object before) {
        TestBible.waitFor(() -> adapter(list).getCursor() != null && adapter(list).getCursor() != before);
    }

    /** The laid-out view of cursor row {@code index} (the header is list position 0). */
    static View row(ListView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
    }

    /** Delivers the reopening intent as the system does for a single-top screen and waits for the reload. */
    static void reopen(ActivityController<?> controller, ListView list, Intent intent) {
        Object shown = adapter(list).getCursor();
        controller.newIntent(intent);
        reloaded(list, shown);
    }

    /** Taps the first row: the reader must be opened at that verse. */
    static void tapOpensReaderAt(Activity screen, ListView list, int book, int chapter, int verse) {
        row(list, 0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(book, next.getIntExtra("Book", 0));
        assertEquals(chapter, next.getIntExtra("Chap", 0));
        assertEquals(verse, next.getIntExtra("Ver", 0));
    }

    /** The note the first row shows. */
    static String note(ListView list) {
        return ((TextView) row(list, 0).findViewById(R.id.ver_note)).getText().toString();
    }

    /** The note shown when the first row's view, which shows a note, is reused for the second row. */
    static String noteOnReusedRow(ListView list) {
        CursorAdapter adapter = adapter(list);
        View reused = adapter.getView(1, adapter.getView(0, null, list), list);
        return ((TextView) reused.findViewById(R.id.ver_note)).getText().toString();
    }

    /** Long-presses the row and picks the context menu entry with id {@code itemId}; returns its title. */
    static CharSequence longPressAndChoose(View row, int itemId) {
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) items.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                items.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return item.getTitle();
            }
        }
        throw new AssertionError("no menu entry " + itemId);
    }

    /** Types the text into the open note dialog and presses OK; returns the screen reopened, if any. */
    static Intent writeNote(Activity screen, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }
}
