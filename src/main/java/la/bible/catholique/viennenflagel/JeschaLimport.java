/*
 * Content provider for the la.bible.catholique authority. It maps eight URI paths to read queries
 * on BibleDatabaseHelper, and it saves and deletes notes through insert and delete. onCreate gets
 * the shared helper and prepares the database. Each query first re-reads the Old/New Testament
 * boundary from a string resource into the static bookSplit, reopens the database if it is closed,
 * and then dispatches on the matched path. Chapter and verse numbers arrive as strings in the
 * sortOrder and selection arguments rather than as selection args.
 */
package la.bible.catholique.viennenflagel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;
import app.bible.storage.BibleDatabaseHelper;

/**
 * Content provider exposing books, chapters, verses, favorites, notes and highlights
 */

public class JeschaLimport extends ContentProvider {

  /**
   * Unmatched URIs give UriMatcher.NO_MATCH (-1), which no case handles, so query returns null for
   * them.
   */
  private final UriMatcher uriMatcher;
  public final Uri booksUri = Uri.parse("content://la.bible.catholique/books");
  public final Uri chaptersUri = Uri.parse("content://la.bible.catholique/chaps");
  public final Uri versesUri = Uri.parse("content://la.bible.catholique/vers");
  public final Uri favoritesUri = Uri.parse("content://la.bible.catholique/favs");
  public final Uri notesUri = Uri.parse("content://la.bible.catholique/nots");
  public final Uri highlightsUri = Uri.parse("content://la.bible.catholique/high");
  public final Uri booksOldUri = Uri.parse("content://la.bible.catholique/books_old");
  public final Uri booksNewUri = Uri.parse("content://la.bible.catholique/books_new");

  /**
   * Assigned in onCreate; query returns null while it is still null.
   */
  BibleDatabaseHelper database;

  private final static int ALL_BOOKS = 1;
  private final static int ALL_CHAPTERS = 2;
  private final static int ALL_VERSES = 3;
  private final static int ALL_FAVS = 4;
  private final static int ALL_NOTES = 5;
  private final static int ALL_HIGHS = 8;
  private final static int OT_BOOKS = 6;
  private final static int NT_BOOKS = 7;

  private static JeschaLimport instance = null;

  public JeschaLimport() {
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI("la.bible.catholique", "books", ALL_BOOKS);
    uriMatcher.addURI("la.bible.catholique", "chaps", ALL_CHAPTERS);
    uriMatcher.addURI("la.bible.catholique", "vers", ALL_VERSES);
    uriMatcher.addURI("la.bible.catholique", "favs", ALL_FAVS);
    uriMatcher.addURI("la.bible.catholique", "nots", ALL_NOTES);
    uriMatcher.addURI("la.bible.catholique", "high", ALL_HIGHS);
    uriMatcher.addURI("la.bible.catholique", "books_old", OT_BOOKS);
    uriMatcher.addURI("la.bible.catholique", "books_new", NT_BOOKS);

  }

  /**
   * The object built here gets its URI matcher from the constructor, but this method does not run
   * onCreate on it, so its database stays null.
   */
  public static synchronized JeschaLimport getInstance() {
    if (instance == null) {
      instance = new JeschaLimport();
    }
    return instance;
  }

  @Override
  public boolean onCreate() {
    // The helper is obtained from the provider's own context.
    database = BibleDatabaseHelper.getInstance(getContext());
    // Copies the bundled database on first start, before any screen queries it
    database.initDatabase();
    return true;
  }

  // Last book id of the Old Testament; the New Testament starts right after it
  public static int bookSplit = 0;

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    int uriType = uriMatcher.match(uri);
    // The boundary is parsed on every query; a resource value that is not an integer throws
    // NumberFormatException.
    bookSplit = Integer.parseInt(ParlerLorien
        .getInstance()
        .getString(R.string.hbienveMechant));

    if (database != null && !database.isDatabaseOpen()) {
      database.openDatabase();
    }

    if (database != null) {
      switch (uriType) {
        case ALL_BOOKS:
          return database.getBooks(0, 100);
        case ALL_CHAPTERS:
          // The book number comes from sortOrder, for example "1"; a null or non-numeric value
          // throws NumberFormatException.
          return database.getChapters(Integer.parseInt(sortOrder));
        case ALL_VERSES:
          // sortOrder is passed as getVerses' first argument and selection as its second, both
          // parsed from strings.
          return database.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
        case ALL_FAVS:
          return database.getBisVerses();
        case ALL_NOTES:
          return database.getNotes();
        case ALL_HIGHS:
          return database.getMarkedVerses();
        case OT_BOOKS:
          // If the resource holds 46, Old Testament books come from getBooks(0, 46) and New
          // Testament books from getBooks(47, 100), so the two ranges never overlap.
          return database.getBooks(0, bookSplit);
        case NT_BOOKS:
          return database.getBooks(bookSplit + 1, 100);
      }
    }
    return null;
  }

  @Override
  public String getType(Uri uri) {
    // No MIME type is reported for any URI.
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // The note is read from the keys book_number, chapter, verse and text. Observers of the same
    // URI are notified afterwards, and the URI given is returned rather than a row URI.
    database.saveNote(values.getAsInteger("book_number"), values.getAsInteger("chapter"), values.getAsInteger("verse"), values.getAsString("text"));
    getContext().getContentResolver().notifyChange(uri, null);
    return uri;
  }


  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Updates are not supported and always report 0 rows.
    return 0;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // The note id is parsed from the first selection argument, and 1 is returned whatever
    // deleteNote did.
    database.deleteNote(Integer.parseInt(selectionArgs[0]));
    getContext().getContentResolver().notifyChange(uri, null);
    return 1;
  }
}
