package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import la.bible.catholique.viennenflagel.AppUtils;

/**
 * Font-size dialog: sizes 0 to 9 give a font scale of 1.0 to 1.9 (pref "fontSize"). From the
 * reader the chapter is reopened at the same place so the new size applies; daily 7 (settings)
 * only stores the size.
 */
public class FontSizeManager {

    public static final FontSizeManager instance = new FontSizeManager();
    public static final FontSizeManager INSTANCE = instance;

    private AlertDialog dialog;

    public void showFontSize(final Context context, final int verse, final int bookId, final int chapter,
                             final int chapterCount, final String bookName, final int daily) {
        close();
        String[] sizes = new String[10];
        for (int i = 0; i < sizes.length; i++) sizes[i] = (100 + i * 10) + "%";
        int current = AppUtils.INSTANCE.getPreferences(context).getInt("fontSize", 0);
        dialog = new AlertDialog.Builder(context).setSingleChoiceItems(sizes, current, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                AppUtils.INSTANCE.getPreferences(context).edit().putInt("fontSize", which).apply();
                d.dismiss();
                if (daily != 7) {
                    AppUtils.INSTANCE.openChapter(context, bookName, chapter, bookId, verse, chapterCount, daily);
                    if (context instanceof Activity) ((Activity) context).finish();
                }
            }
        }).create();
        dialog.show();
    }

    public void close() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
