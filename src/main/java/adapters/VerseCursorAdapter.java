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
 * List adapter of the chapter reader: one row per verse. The first two "to" ids are the verse
 * number and verse text views (a one-id list, like the home grid, has only the first); each row
 * carries a ViewHolder tag with those and the heading, comment, note, menu and share views of the
 * row layout (null where a layout lacks them).
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView numberView;
        public TextView textView;
        public TextView headerView;
        public TextView commentView;
        public TextView noteView;
        public ImageView menuView;
        public ImageView shareView;
    }

    /**
     * Callback a screen may keep for its adapter rows.
     */
    public interface AdapterCallback {
    }

    public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.numberView = view.findViewById(mTo[0]);
        holder.textView = (mTo.length > 1) ? view.findViewById(mTo[1]) : null;
        holder.headerView = view.findViewById(R.id.ver_header);
        holder.commentView = view.findViewById(R.id.ver_comment);
        holder.noteView = view.findViewById(R.id.ver_note);
        holder.menuView = view.findViewById(R.id.ver_menu);
        holder.shareView = view.findViewById(R.id.ver_share);
        view.setTag(holder);
        return view;
    }
}
