package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import la.bible.catholique.viennenflagel.AppUtils;

/**
 * Chapter picker of a book: a dialog listing chapters 1 to chapterCount; the chosen one is saved
 * as the book's last chapter and opened in the reader.
 */
public class ChapterManager {

    public static final ChapterManager instance = new ChapterManager();
    public static final ChapterManager INSTANCE = instance;

    private AlertDialog dialog;

    public void showChapters(final Context context, final int bookId, final int chapterCount, final String bookName) {
        close();
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) chapters[i] = String.valueOf(i + 1);
        dialog = new AlertDialog.Builder(context).setTitle(bookName).setItems(chapters, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                AppUtils.INSTANCE.getPreferences(context).edit().putString("last" + bookName, String.valueOf(which + 1)).apply();
                AppUtils.INSTANCE.openChapter(context, bookName, which + 1, bookId, 0, chapterCount, 0, "Ver");
            }
        }).create();
        dialog.show();
    }

    public void close() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
