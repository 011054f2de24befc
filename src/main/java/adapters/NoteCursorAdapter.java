package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import la.bible.catholique.R;

/**
 * List adapter of the favorites, highlights and notes screens: one row per verse. The first three
 * "to" ids are the verse text, verse number and chapter views; each row carries a ViewHolder tag
 * with those and the book name, comment, note, menu and share views of the row layout.
 */
public class NoteCursorAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView verseText;
        public TextView verseNumber;
        public TextView chapter;
        public TextView bookName;
        public TextView comment;
        public TextView note;
        public ImageView menuButton;
        public ImageView shareButton;
    }

    /**
     * listType names the calling list (0 favorites, 1 highlights, 2 notes); the rows are built the
     * same way for all three.
     */
    public NoteCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, int listType) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.verseText = view.findViewById(mTo[0]);
        holder.verseNumber = view.findViewById(mTo[1]);
        holder.chapter = view.findViewById(mTo[2]);
        holder.bookName = view.findViewById(R.id.ver_book);
        holder.comment = view.findViewById(R.id.ver_comment);
        holder.note = view.findViewById(R.id.ver_note);
        holder.menuButton = view.findViewById(R.id.ver_menu);
        holder.shareButton = view.findViewById(R.id.ver_share);
        view.setTag(holder);
        return view;
    }
}
