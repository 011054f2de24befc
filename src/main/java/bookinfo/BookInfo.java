package bookinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import app.bible.storage.BibleDatabaseHelper;

/**
 * Dialog with the information of a book: its name and its number of chapters.
 */
public enum BookInfo {

    INSTANCE;

    private Dialog dialog;

    public void show(Context context, int bookId) {
        release();
        BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(context);
        dialog = new AlertDialog.Builder(context)
                .setTitle(db.getBookName(bookId))
                .setMessage("Chapters: " + db.getChapterCount(bookId))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
    }

    /**
     * Closes the dialog and lets go of its screen.
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
