/*
 * Opens a note editor for one verse and writes the result back through the content resolver.
 * openNote reads the verse's chapter, number and book from its row, maps the book id to the book
 * number, and uses that book, chapter and verse to load any existing note and its id. The OK
 * handler then either deletes or inserts and restarts the caller. The shared instance keeps at
 * most one dialog open, because each openNote starts with close().
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import app.bible.storage.BibleDatabaseHelper;
import la.bible.catholique.viennenflagel.JeschaLimport;

/**
 * Note dialog of a verse (versiculos _id). The note is written through the provider's notes URI:
 * a text is inserted (or replaces the verse's note), an emptied note is deleted. The calling
 * screen is then reopened with "From" 1 (saved) or 2 (deleted), so it reloads its list.
 */
public class NoteManager {

    public static final NoteManager instance = new NoteManager();
    public static final NoteManager INSTANCE = instance;

    private AlertDialog dialog;

    /**
     * source names the calling screen (0 reader, 1 favorites, 2 notes, 3 highlights); each is
     * reopened from its own intent.
     */
    public void openNote(final Context context, int verseId, int source) {
        // Dismisses any note dialog still showing, so opening a second verse never leaves two
        // editors stacked.
        close();
        BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(context);
        Cursor c = db.getVerseById(verseId);
        final int chapter = c.getInt(c.getColumnIndexOrThrow("capitulo"));
        final int verse = c.getInt(c.getColumnIndexOrThrow("numero"));
        int bookId = c.getInt(c.getColumnIndexOrThrow("libro"));
        c.close();
        // Notes are keyed by book number, chapter and verse, not by the books table id, so the id
        // read above is converted first.
        final int book = db.getBookNumberById(bookId);
        String note = db.getNote(book, chapter, verse);
        // A noteId of 0 is taken below to mean the verse has no stored note to delete.
        final int noteId = db.getNoteId(book, chapter, verse);

        final EditText input = new EditText(context);
        // Only the text before the first "|" is put in the field; a null note leaves the field
        // empty.
        if (note != null) input.setText(note.split("\\|")[0]);
        dialog = new AlertDialog.Builder(context).setTitle(db.getBookName(bookId) + " " + chapter + ":" + verse).setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The text is trimmed, so a note of only spaces counts as empty and
                        // follows the delete path.
                        String text = input.getText().toString().trim();
                        int from;
                        if (text.isEmpty()) {
                            // With an empty field and no stored note there is nothing to delete:
                            // the handler returns without writing and without restarting the
                            // caller.
                            if (noteId == 0) return;
                            context.getContentResolver().delete(JeschaLimport.getInstance().notesUri, "_id = ?", new String[] { String.valueOf(noteId) });
                            from = 2;
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("book_number", book);
                            values.put("chapter", chapter);
                            values.put("verse", verse);
                            values.put("text", text);
                            context.getContentResolver().insert(JeschaLimport.getInstance().notesUri, values);
                            from = 1;
                        }
                        if (context instanceof Activity) {
                            // Copying the caller's own intent keeps its extras, such as book and
                            // chapter, so the same screen comes back at the same place with only
                            // "From" added.
                            Intent intent = new Intent(((Activity) context).getIntent()).putExtra("From", from);
                            // CLEAR_TOP with SINGLE_TOP brings the existing instance of the caller
                            // to the front instead of stacking a new copy. A context that is not
                            // an Activity gets the write but no restart.
                            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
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
