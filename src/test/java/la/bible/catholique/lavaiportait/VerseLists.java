package la.bible.catholique.lavaiportait;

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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import app.bible.storage.BibleDatabaseHelper;
import la.bible.catholique.viennenflagel.AppUtils;
import la.bible.catholique.viennenflagel.JeschaLimport;

/** Test aid for the three verse lists: the provider with its copied database, loads and rows. */
final class VerseLists {
    private VerseLists() {}

    /** Starts the provider as the app does, on a fresh database helper, and waits for its copy. */
    static BibleDatabaseHelper database() {
        ReflectionHelpers.setStaticField(BibleDatabaseHelper.class, "instance", null);
        Robolectric.setupContentProvider(JeschaLimport.class, "la.bible.catholique");
        waitFor(() -> AppUtils.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).getBoolean("rrendreSancti", false));
        BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();   // the reader holds the connection open while it changes verses
        return db;
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CursorAdapter adapter(ListView list) {
        return (CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Waits for the list's loader to hand over a cursor other than the one shown now. */
    static void reloaded(ListView list, Object before) {
        waitFor(() -> adapter(list).getCursor() != null && adapter(list).getCursor() != before);
    }

    /** The laid-out view of cursor row {@code index} (the header is list position 0). */
    static View row(ListView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
    }

    /** Long-presses the row and picks the context menu entry with id {@code itemId}. */
    static void longPressAndChoose(View row, int itemId) {
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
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
