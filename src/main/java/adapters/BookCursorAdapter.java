package adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Grid adapter of the home screen: one cell per book, showing the book name.
 */
public class BookCursorAdapter extends SimpleCursorAdapter {

    /**
     * Receiver of the home screen's book events.
     */
    public interface Listener {
    }

    public BookCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
