package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Grid adapter of the chapter lists: one cell per chapter number. Each cell carries a ViewHolder
 * tag holding the chapter number view.
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView textView;
    }

    public ChapterAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.textView = view.findViewById(mTo[0]);
        view.setTag(holder);
        return view;
    }
}
