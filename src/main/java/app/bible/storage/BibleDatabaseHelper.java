/*
 * Keeps one shared SQLite handle on a Bible database bundled in assets, and answers the app's
 * reading, search, bookmark, favorite, note, commentary and daily-blessing queries against it.
 * initDatabase decides at startup whether the file must be copied from assets or the bless table
 * imported. It does that work in a background task, which ends by setting AppState.databaseReady.
 * Callers bracket their work with openDatabase and releaseDatabase, which share a reference count
 * so the handle closes only when the last user lets go. Book lookups cache their answers in
 * SharedPreferences, and text shown to users passes through formatVerseText with
 * AppState.translation.
 */
package app.bible.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import la.bible.catholique.AppState;
import la.bible.catholique.R;
import la.bible.catholique.viennenflagel.AnalyticsTracker;
import la.bible.catholique.viennenflagel.AppUtils;

public class BibleDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Process-wide helper created by getInstance; it keeps the Context of the first caller for as
     * long as it lives.
     */
    private static BibleDatabaseHelper instance;
    /**
     * The one handle all queries use. It is opened by openDatabase and closed by releaseDatabase
     * or close, so most query methods expect it to be open already when they are called.
     */
    private SQLiteDatabase database;
    /**
     * Mirrors the "isUpgraded" preference. It is true once the bless table exists, either because
     * the database was freshly copied or because bless.sql was imported. It is re-read from prefs
     * before each use because the background task may change it.
     */
    private boolean upgraded;
    private final AppUtils textUtils = AppUtils.INSTANCE;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
    /**
     * Number of current users of database. For example, two openDatabase calls bring it to 2, the
     * first release drops it to 1 and the handle stays open, and the second release drops it to 0
     * and closes it.
     */
    private AtomicInteger openCount = new AtomicInteger();
    private Context context;
    /**
     * Absolute path of bible.db in the app's database directory, or an empty string when the
     * platform returned no path.
     */
    private String dbPath;

    /**
     * Holds both the app flags and the per-book lookup caches. getVerses reloads it before reading
     * verses.
     */
    private SharedPreferences prefs;

    /**
     * Synchronized so that two threads asking at once cannot build two helpers; later calls ignore
     * their context argument.
     */
    public static synchronized BibleDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Declares version 1 with no cursor factory. The constructor loads the upgrade flag and the
     * translation setting into AppState so that formatVerseText has a translation before any text
     * is read.
     */
    public BibleDatabaseHelper(Context context) {
        super(context, "bible.db", null, 1);
        this.context = context;

        // Preferences
        prefs = textUtils.getPreferences(context);
        upgraded = prefs.getBoolean("isUpgraded", false);
        // AppState.translation is what every text-formatting call in this class passes along, and
        // it falls back to "DEFAULT" when no choice is stored.
        AppState.translation = prefs.getString("llapprParlait", "DEFAULT");
        File file = context.getDatabasePath("bible.db");
        dbPath = (file != null) ? file.toString() : "";
    }

    /**
     * Returns true only when dbPath names an existing regular file that SQLite can open
     * read-write. A missing file, a directory or an SQLiteException all give false. The probe
     * handle is closed before returning.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        boolean exists = true;

        try {
            File file = new File(dbPath);
            if (!(file.exists())) {
                return false;
            }
            if (file.isDirectory()) {
                return false;
            }
            checkDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            // The probe open also sets the locale, enables locking and stamps user version 1 on
            // the file before closing it.
            checkDB.setLocale(Locale.getDefault());
            checkDB.setLockingEnabled(true);
            checkDB.setVersion(1);
        } catch (SQLiteException e) {
            logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return !(checkDB == null);
    }

    /**
     * Reads an InputStream into a String
     */
    private static String readStream(InputStream is) throws IOException {
        // Decodes the stream as UTF-8 in 2048-character chunks and appends each chunk until read
        // returns -1. The finally block closes the stream even when decoding fails partway.
        StringWriter sw = new StringWriter();
        char [] buffer = new char[2048];
        try {
            final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sw.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return sw.toString();
    }

    /**
     * Runs the slow first-launch work away from the main thread. doInBackground copies or imports,
     * and onPostExecute, which AsyncTask runs on the main thread, publishes readiness.
     */
    private class DatabaseInitTask extends AsyncTask<Void, Void, Void> {

        DatabaseInitTask(BibleDatabaseHelper helper) {
            new WeakReference<>(helper);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Copy database if needed
            if (!databaseExists()) {
                copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                // An existing file takes this path; importBlessSql re-checks the isUpgraded flag
                // and does nothing if the import already happened.
                importBlessSql();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Database all copied (may already exist)
            prefs.edit().putBoolean("rrendreSancti", true).apply();
            // Screens wait on this flag; it is set after the copy or import has finished.
            AppState.databaseReady = true;

            // If unknown count total books
            if (prefs.getInt("bookTotal", 0) == 0) {
                openDatabase();
                prefs.edit().putInt("bookTotal", getBookCount()).apply();
                releaseDatabase();
            }
        }
    }

    /**
    * Copy bible db from android assets to db path.
    */
    private void copyDatabaseFromAssets() {
        try {
            // Open in/out file streams
            InputStream inputStream = context.getAssets().open("bible.db");
            new File(dbPath).getParentFile().mkdirs();
            OutputStream outputStream = new FileOutputStream(dbPath);

            // Copy file
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            // Close open streams
            outputStream.flush();
            outputStream.close();
            inputStream.close();

        } catch (IOException e) {
            logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
            // The IOException is logged and rethrown as an Error, which nothing in this class
            // catches.
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Import verses to bless table
     */
    private void importBlessSql() {
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (!upgraded) {
            try {
                openDatabase();
                // A non-exclusive transaction groups all the statements from the asset into one
                // commit instead of one commit per line.
                database.beginTransactionNonExclusive();
                // The column order id, book, chapter, verse, sent matters: getBlessVerse reads
                // columns 0 to 4 of "SELECT *" by position.
                database.execSQL("CREATE TABLE IF NOT EXISTS bless (" +
                        "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                        "book int(11) NOT NULL, " +
                        "chapter int(11) NOT NULL, " +
                        "verse TEXT NOT NULL, " +
                        "sent int(4) NOT NULL" +
                        ");");
                InputStream inputStream = context.getResources().getAssets().open("bless.sql");
                String sqlData = readStream(inputStream);
                Scanner scanner = new Scanner(sqlData);
                while (scanner.hasNextLine()) {
                    String statement = scanner.nextLine();
                    database.execSQL(statement);
                }
                scanner.close();

            } catch (IOException e) {
                logger.logEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();
                releaseDatabase();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    /**
     * Open database when the first user acquires it
     */
    public void openDatabase() {
        // Only the caller that raises the count from 0 to 1 opens the file; later callers share
        // the same handle. If opening fails, the failure is logged, the count stays raised and
        // database keeps its previous value.
        if (openCount.incrementAndGet() == 1) {
            try {
                database = SQLiteDatabase.openDatabase(dbPath, null,
                        SQLiteDatabase.OPEN_READWRITE);
                // Write-ahead logging lets reads continue while a write such as a bookmark update
                // is in progress.
                database.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException e) {
                logger.logEvent(context, "DB Helper", "Open db", "Error: " + e);
            }
        }
    }

    /**
     * Close database when the last user releases it
     */
    public void releaseDatabase() {
        // Only the caller that brings the count back to 0 closes the handle. The field keeps the
        // closed object, which is why other methods test isOpen and not just null.
        if (openCount.decrementAndGet() == 0) {
            if (database != null) { database.close(); }
        }
    }

    @Override
    public synchronized void close() {
        // Closes the shared handle regardless of openCount and then lets SQLiteOpenHelper close
        // any handle it holds.
        if (database != null) { database.close(); }
        super.close();
    }

    /**
     * Copy or update the database in the background unless it is ready
     */
    public void initDatabase() {
        // Fast path: the file opens and the flag is set, so readiness is published on the calling
        // thread without starting the task.
        if (databaseExists() && upgraded) {
            prefs.edit().putBoolean("rrendreSancti", true).apply();
            AppState.databaseReady = true;
        } else {
            new DatabaseInitTask(this).execute();
        }
    }

    public boolean isDatabaseOpen() {
        if (database != null) {
            return database.isOpen();
        }
        return false;
    }

    // Schema comes from the bundled asset database
    @Override
    public void onCreate(SQLiteDatabase db) {}

    /**
     * Empty like onCreate. This class opens its file through SQLiteDatabase.openDatabase rather
     * than the helper's getWritableDatabase.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Get count of books
     */
    public int getBookCount() {
        int i = 0;
        // Requires an already open handle; with a null handle the count is 0.
        if(database != null) {
            Cursor mCursor = database.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
            if (mCursor != null && mCursor.moveToFirst()) {
                i = mCursor.getInt(0);
            }
            if(mCursor!=null) {mCursor.close();}
        }

        return i;
    }

    /**
     * Get chapter count in book
     */
    public int getChapterCount(int idBook) {

        // A cached 0 is treated as "not cached", so a book whose count really is 0 is queried
        // again on every call. A non-zero answer is stored under a key made from the prefix and
        // the book id.
        int i = prefs.getInt("ldistribResolue_" + idBook, 0);
        if (i == 0) {
            // Opens through the shared counter when no open handle exists, so this lookup works
            // even before the caller has opened the database.
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                // Counts distinct capitulo values among the book's verses. For example, a book
                // with verses in chapters 1, 2 and 3 gives 3.
                Cursor mCursor = database.rawQuery("SELECT count(DISTINCT capitulo) FROM versiculos"
                        + " WHERE libro = " + idBook, null);
                if (mCursor != null && mCursor.moveToFirst()) {
                    i = mCursor.getInt(0);
                    prefs.edit().putInt("ldistribResolue_" + idBook, i).apply();
                }
                if (mCursor != null) { mCursor.close();}
            }
        }

        return i;
    }

    /**
     * Get book number by book id
     */
    public int getBookNumberById(int idBook) {
        // libros has two numbers per book: _id, which versiculos.libro refers to, and book_number,
        // which notas, comentarios and cabezales use. This method maps the first to the second,
        // with the same zero-means-uncached rule as getChapterCount.
        int i = prefs.getInt("rprescriSadres_" + idBook, 0);
        if (i == 0) {
            if (database == null || !database.isOpen())  {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor mCursor = database.rawQuery("SELECT book_number FROM libros" +
                        " WHERE _id = " + idBook, null);
                if (mCursor != null && mCursor.moveToFirst()) {
                    i = mCursor.getInt(0);
                    prefs.edit().putInt("rprescriSadres_" + idBook, i).apply();
                }
                if (mCursor != null) {mCursor.close();}
            }
        }

        return i;
    }

    /**
     * Get book id by book number
     */
    public int getBookId(int bookNumber) {
        // Inverse of getBookNumberById, cached under its own prefix; it returns 0 when no book has
        // that number.
        int i = prefs.getInt("yquisaaApport_" + bookNumber, 0);
        if (i == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor mCursor = database.rawQuery("SELECT _id FROM libros" +
                        " WHERE book_number = " + bookNumber, null);
                if (mCursor != null && mCursor.moveToFirst()) {
                    i = mCursor.getInt(0);
                    prefs.edit().putInt("yquisaaApport_" + bookNumber, i).apply();
                }
                if (mCursor != null) { mCursor.close(); }
            }
        }

        return i;
    }

    /**
     * Get book name by book id
     */
    public String getBookName(int idBook) {
        // The name is formatted with the current translation before caching. A cached name
        // therefore keeps the formatting of the translation in force when it was first read.
        String s = prefs.getString("oporterResurre_" + idBook, null);
        if (s == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor mCursor = database.rawQuery("SELECT nombre FROM libros"
                        + " WHERE _id = " + idBook, null);
                if (mCursor != null && mCursor.moveToFirst()) {
                    s = textUtils.formatVerseText(mCursor.getString(0), AppState.translation);
                    prefs.edit().putString("oporterResurre_" + idBook, s).apply();
                }
                if (mCursor != null) { mCursor.close(); }
            }
        }
        return s;
    }

    /**
     * Get book name by book number
     */
    public String getBookNameByNumber(int bookNumber) {
        // Same lookup as getBookName but keyed by book_number, with a separate cache prefix.
        String s = prefs.getString("uvengerTours_" + bookNumber, null);
        if (s == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor mCursor = database.rawQuery("SELECT nombre FROM libros"
                        + " WHERE book_number = " + bookNumber, null);
                if (mCursor != null && mCursor.moveToFirst()) {
                    s = textUtils.formatVerseText(mCursor.getString(0), AppState.translation);
                    prefs.edit().putString("uvengerTours_" + bookNumber, s).apply();
                }
                if (mCursor != null) { mCursor.close(); }
            }
        }
        return s;
    }

    /**
     * Get verse list of book and chapter
     */
    public Cursor getVerses(int idBook, int chapter) {
        String[] columns;
        Cursor mCursor;
        MatrixCursor matrixCursor;
        String text;
        int _id;
        int verse_nr;
        int chapterId;
        int id_book;
        String[] fields = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        prefs = textUtils.getPreferences(context);

        matrixCursor = new MatrixCursor(fields);

        columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        // The book argument here is a libros _id, matched against versiculos.libro, not a book
        // number.
        mCursor = database.query("versiculos", columns, "libro = " + idBook + " AND capitulo = " + chapter,
                null, null, null, null);

        // Prepare results
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                text = mCursor.getString(mCursor.getColumnIndexOrThrow("texto"));
                text = textUtils.formatVerseText(text, AppState.translation);
                _id = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
                verse_nr = mCursor.getInt(mCursor.getColumnIndexOrThrow("numero"));
                chapterId = mCursor.getInt(mCursor.getColumnIndexOrThrow("capitulo"));
                id_book = mCursor.getInt(mCursor.getColumnIndexOrThrow("libro"));
                int bis = mCursor.getInt(mCursor.getColumnIndexOrThrow("bis"));
                int marked = mCursor.getInt(mCursor.getColumnIndexOrThrow("mark"));

                matrixCursor.addRow(new Object[] {_id, verse_nr, chapterId, id_book, text, bis, marked});

                mCursor.moveToNext();
            }
            mCursor.close();
        }

        return matrixCursor;
    }

    /**
     * Get verses content with marked section words matching query
     */
    public Cursor searchVerses(int idBook, int chapter, String keysRegex) {
        String coloredText;
        int resultsNr = 0;
        Cursor mCursor;

        // Masking off the alpha byte leaves only RGB for the CSS hex colour. For 0xFFFFEB3B the
        // result is 0xFFEB3B, written as "ffeb3b". It is padded to six digits, so a colour like
        // 0x00FF00 comes out as "00ff00".
        int glowColor = ContextCompat.getColor(context, R.color.highlightBackground)
                & 0x00ffffff;
        int fontColor = ContextCompat.getColor(context, R.color.highlightFont)
                & 0x00ffffff;

        // Matching runs on the already formatted text that getVerses returns, not on the raw
        // column.
        mCursor = getVerses(idBook, chapter);
        MatrixCursor result = new MatrixCursor(new String[] {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});

        // Add section match spans
        if (mCursor != null) {
            mCursor.moveToFirst();
            String input;
            while (!mCursor.isAfterLast()) {
                input = mCursor.getString(mCursor.getColumnIndexOrThrow("texto"));
                // The key expression is used as a regular expression with case-insensitive
                // matching, and $0 reinserts each whole match inside the spans. For example, keys
                // "lumi[eè]re" on "La lumière brille" wraps only "lumière".
                coloredText = input.replaceAll("(?i)" + keysRegex, "<span style='background-color: #"
                        + String.format("%06x", glowColor) + "'><font color='#" + String.format("%06x", fontColor)
                        + "'>$0</font></span>");

                int _id = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
                int verse_nr = mCursor.getInt(mCursor.getColumnIndexOrThrow("numero"));
                int chapterId = mCursor.getInt(mCursor.getColumnIndexOrThrow("capitulo"));
                int id_book = mCursor.getInt(mCursor.getColumnIndexOrThrow("libro"));
                int bis = mCursor.getInt(mCursor.getColumnIndexOrThrow("bis"));
                int marked = mCursor.getInt(mCursor.getColumnIndexOrThrow("mark"));

                // A verse is kept only when at least one replacement changed its text, so the
                // result holds matching verses only.
                if (!coloredText.equals(input)) {
                    result.addRow(new Object[] {_id, verse_nr, chapterId, id_book, coloredText, bis, marked});
                    resultsNr++;
                }
                mCursor.moveToNext();
            }
            if (resultsNr == 0) {
                result.close();
            }
        }
        return result;
    }

    /**
     * Get verse of book number chapter position and verse position
     */
    public Cursor getVerse(int book, int chapter, int verse) {
        int bookId = getBookId(book);
        String[] columns;
        Cursor mCursor;
        String table = "versiculos";
        columns = new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        mCursor = database.query(table, columns, "libro = " + bookId + " AND capitulo = " + chapter +
                " AND numero = " + verse, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Get verse content of verse position
     */
    public Cursor getVerseById(int verseId) {
        Cursor mCursor;
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis"};

        mCursor = database.query("versiculos", columns, "_id = " + verseId , null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Does table tableName exist in db?
     */
    public boolean tableExists(SQLiteDatabase db, String tableName) {
        boolean result = false;

        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = db.rawQuery(query, new String[]{tableName});

        if (cursor != null) { if (cursor.getCount() > 0) {result = true; }
                              cursor.close(); }
        return result;
    }

    /**
     * Get chapters of book
     */
    public Cursor getChapters(int idBook){
        String[] columns;
        Cursor mCursor;
        String table = "versiculos";

        columns = new String[]{"_id", "capitulo"};

        // Grouping by capitulo yields one row per chapter of the book. The _id in each row comes
        // from one of that chapter's verses.
        mCursor = database.query(table, columns, "libro = " + idBook, null, "capitulo", null, null, null);
        if (mCursor != null) {mCursor.moveToFirst(); }

        return mCursor;
    }

    /**
     * Get bookmarked verses
     */
    public Cursor getMarkedVerses() {
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
        // Any non-zero mark value counts as bookmarked here, while isMarked recognises only the
        // value 1.
        Cursor mCursor = database.query("versiculos", columns, "mark != 0", null, null, null, null);
        if (mCursor != null) {mCursor.moveToFirst(); }

        return mCursor;
    }

    /**
     * Store or unstore bookmark to verse marked column.
     */
    public boolean setMark(String id, int mark){
        boolean result;
        ContentValues values = new ContentValues();

        if (!isMarked(id)) {
            values.put("mark", mark);
            result = true;
        } else {
            values.put("mark", "0");
            result = false;
        }

        try {
            // Updates bookmark
            database.beginTransaction();
            database.update("versiculos", values, "_id = ?", new String[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return result;
    }

    /**
     * Toggle verse bis flag
     */
    public boolean toggleBis(String id) {
        boolean result;
        ContentValues values = new ContentValues();

        if (!isBis(id)) {
            values.put("bis", "1");
            result = true;
        } else {
            values.put("bis", "0");
            result = false;
        }

        try {
            database.beginTransaction();
            database.update("versiculos", values, "_id = ?", new String[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return result;
    }

    /**
     * Get verses with bis value 1
     */
    public Cursor getBisVerses() {
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor mCursor = database.query("versiculos", columns, "bis = 1", null, null, null, null);
        if (mCursor != null) { mCursor.moveToFirst(); }

        return mCursor;
    }

    /**
     * BETWEEN is inclusive, so min 1 and max 5 returns the books with _id 1 through 5. It returns
     * null when no handle could be opened; otherwise the cursor is positioned on its first row.
     */
    public Cursor getBooks(int min, int max) {
        String[] columns = {"_id", "nombre"};

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        Cursor mCursor = null;
        if (database != null && database.isOpen()) {
            mCursor = database.query("libros", columns, "_id BETWEEN " + String.valueOf(min) + " AND " + String.valueOf(max), null, null, null, null);
            if (mCursor != null) { mCursor.moveToFirst(); }
        }

        return mCursor;
    }

    /**
     * Get book verse is bookmarked (marked column value 1)
     */
    public boolean isMarked(String idVerse) {
        // True only when the verse row exists and its mark column reads as the string "1". A
        // missing verse counts as unmarked.
        boolean marked=true;
        Cursor mCursor;

        mCursor = database.query("versiculos", new String[] { "mark"},
                "_id = ?", new String[] { idVerse }, null, null, null);

        if (mCursor == null || !mCursor.moveToFirst()) {
            marked=false;
        } else if (!mCursor.getString(0).equals("1")){
            marked=false;
        }

        if (mCursor != null) {mCursor.close();}

        return marked;
    }

    /**
     * Get verse has bis flag (bis column value 1)
     */
    public boolean isBis(String idVerse) {
        // Same test as isMarked, applied to the bis column.
        boolean bis=true;
        Cursor mCursor;

        mCursor = database.query("versiculos", new String[] { "bis"},
                "_id = ?", new String[] { idVerse }, null, null, null);

        if (mCursor == null || !mCursor.moveToFirst()) {
            bis=false;
        } else if (!mCursor.getString(0).equals("1")){
            bis=false;
        }

        if (mCursor != null) {mCursor.close();}

        return bis;
    }

    /**
     * Get note data and note id for book number chapter and verse position
     */
    public String getNote(int book, int chapter, int verse) {
        Cursor mCursor;
        String result=null;

        mCursor = database.rawQuery("SELECT _id,text,date FROM notas WHERE book_number = " + book +
               " AND chapter = " + chapter + " AND verse = " + verse, null);

        if (mCursor != null && mCursor.moveToFirst()) {
            result = mCursor.getString(1) + "|" + mCursor.getString(2) + "|" + mCursor.getString(0);
        }

        if (mCursor != null) {mCursor.close();}

        return result;
    }

    /**
     * Get note id for book number chapter and verse position
     */
    public int getNoteId(int book, int chapter, int verse) {
        // Returns 0 when no note exists for that verse; saveNote uses that 0 to choose between
        // insert and update.
        int id=0;
        Cursor mCursor;

        mCursor = database.rawQuery("SELECT _id FROM notas WHERE book_number = " + book +
                " AND chapter = " + chapter + " AND verse = " + verse, null);

        if (mCursor != null && mCursor.moveToFirst()) {
            id = mCursor.getInt(0);
        }

        if (mCursor != null) {mCursor.close();}

        return id;
    }

    /**
     * Get notes with their verses
     */
    public Cursor getNotes() {
        Cursor verseCursor = null;
        Cursor mCursor;
        int book;
        int chapter;
        int verse;
        int _id;
        int verse_nr;
        int chapterId;
        int id_book;
        String text;
        int bis;
        int marked;
        String formattedDate;

        MatrixCursor result = new MatrixCursor(new String[] {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"});

        // Notes are read in _id order, and each note becomes one row that combines its verse's
        // columns with the note text and date.
        mCursor = database.query("notas", new String[]{"_id", "book_number",
                "chapter", "verse", "text", "date"}, null, null, null, null, "_id");

        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {

                book = mCursor.getInt(mCursor.getColumnIndexOrThrow("book_number"));
                chapter = mCursor.getInt(mCursor.getColumnIndexOrThrow("chapter"));
                verse = mCursor.getInt(mCursor.getColumnIndexOrThrow("verse"));

                // Notes hold book numbers, and getVerse turns them into libros _id values. A note
                // whose verse has no row leaves the cursor empty, and the column reads below then
                // fail. The previous note's verse cursor is closed before it is replaced.
                if (verseCursor != null) { verseCursor.close(); }
                verseCursor = getVerse(book, chapter, verse);

                _id = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("_id"));
                verse_nr = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("numero"));
                chapterId = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("capitulo"));
                id_book = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("libro"));
                text = verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto"));
                bis = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("bis"));
                marked = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("mark"));

                // Format date
                formattedDate = "(" + textUtils.formatDate(mCursor.getString(mCursor.getColumnIndexOrThrow("date"))) + ")";

                result.addRow(new Object[] {_id, verse_nr, chapterId, id_book, text, bis, marked,
                        mCursor.getString(mCursor.getColumnIndexOrThrow("text")), formattedDate});

                mCursor.moveToNext();
            }
            mCursor.close();
        }

        if (verseCursor != null) { verseCursor.close(); }

        return result;
    }

    /**
     * Write or update a note
     */
    public void saveNote(int book, int chapter, int verse, String note) {
        // Get current date
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        // Existing note id, 0 if none
        int noteId = getNoteId(book, chapter, verse);

        // Create or update note
        ContentValues values = new ContentValues();
        values.put("book_number", book);
        values.put("chapter", chapter);
        values.put("verse", verse);
        values.put("text", note);
        // The timestamp text uses the fixed pattern yyyy-MM-dd HH:mm:ss, formatted with the
        // device's default locale.
        values.put("date", dateFormat.format(date));

        if (noteId == 0) {
            try {
                database.beginTransaction();
                database.insert("notas", null, values);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } else {
            try {
                database.beginTransaction();
                database.update("notas", values, "_id = " + noteId, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Delete note by note id
     */
    public void deleteNote(int noteId) {
        // Deleting an id that does not exist changes no rows and raises no error.
        try {
            database.beginTransaction();
            database.delete("notas", "_id = " + noteId, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Get commentary text by book number chapter and verse position
     */
    public String getComment(int book, int chapter, int verse) {
        // Databases without a comentarios table give null instead of a query error.
        if (!tableExists(database, "comentarios")) {
            return null;
        }

        String result=null;
        Cursor mCursor;
        // Only the starting chapter and verse of a comment range are matched, so a comment is
        // found only from its first verse.
        mCursor = database.rawQuery("SELECT text FROM comentarios WHERE book_number = " + book +
                " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            result = textUtils.formatVerseText(mCursor.getString(0), AppState.translation);
        }

        if(mCursor!=null) {mCursor.close();}

        return result;
    }

    /**
     * Get subheading by book number chapter and verse position
     */
    public String getSubheading(int book, int chapter, int verse) {
        // Creating cabezales when absent lets the query below run on databases that ship without
        // subheadings; in that case the result is null.
        database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "book_number int(11) NOT NULL, " +
                "chapter int(11) NOT NULL, " +
                "verse int(11) NOT NULL, " +
                "subheading text NOT NULL" +
                ");");
        String result=null;
        Cursor mCursor;
        mCursor = database.rawQuery("SELECT subheading FROM cabezales WHERE book_number = " + book +
                " AND chapter = " + chapter + " AND verse = " + verse, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            result = textUtils.formatVerseText(mCursor.getString(0), AppState.translation);
        }

        if(mCursor!=null) {mCursor.close();}

        return result;
    }

    /**
     * Get a random verse: verse number, book id, chapter, book name and text
     */
    public ArrayList<String> getRandomVerse() {
        ArrayList<String> elements = new ArrayList<>();
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        if (database != null && database.isOpen()) {
            // ORDER BY RANDOM() LIMIT 1 picks one verse uniformly from the whole table.
            Cursor mCursor = database.rawQuery("SELECT numero, libro, capitulo, texto FROM versiculos ORDER BY RANDOM() LIMIT 1", null);
            if (mCursor != null && mCursor.moveToFirst()) {
                elements.add(mCursor.getString(0));
                elements.add(mCursor.getString(1));
                elements.add(mCursor.getString(2));
                elements.add(getBookName(mCursor.getInt(1)));
                elements.add(textUtils.formatVerseText(mCursor.getString(3), AppState.translation));
            }
            if (mCursor != null) { mCursor.close(); }
        }
        return elements;
    }

    // Names under which the screens reach the members above
    public boolean toggleFavorite(String id) { return toggleBis(id); }

    public boolean isFavorite(String idVerse) { return isBis(idVerse); }

    /**
     * updateMark toggles like setMark; it does not just set the value.
     */
    public boolean updateMark(String id, int mark) { return setMark(id, mark); }

    /**
     * getBookNumber, getBookIndex and getBookCode all return the same book_number lookup.
     */
    public int getBookNumber(int idBook) { return getBookNumberById(idBook); }

    public int getBookIndex(int idBook) { return getBookNumberById(idBook); }

    public int getBookCode(int idBook) { return getBookNumberById(idBook); }

    public String getCommentary(int book, int chapter, int verse) { return getComment(book, chapter, verse); }

    public String getVerseHeader(int book, int chapter, int verse) { return getSubheading(book, chapter, verse); }

    public String getHeading(int book, int chapter, int verse) { return getSubheading(book, chapter, verse); }

    public Cursor getAllNotes() { return getNotes(); }

    /**
     * Get a random bless verse, least sent first
     */
    public ArrayList<String> getBlessVerse() {
        ArrayList<String> elements = new ArrayList<>();
        String selectQuery;
        Cursor result = null;
        Cursor verse = null;

        upgraded = prefs.getBoolean("isUpgraded", false);

        if (database != null) {
            if (upgraded && tableExists(database, "bless")) {

                // Pick a random verse with lowest repeating frequency
                try {
                    // Sorting by sent first and then randomly picks among the rows sent least
                    // often. For example, with sent counts 0, 0 and 1, one of the two rows at 0 is
                    // chosen, and its count then becomes 1.
                    selectQuery = "SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1";
                    result = database.rawQuery(selectQuery, null);
                    if (result != null && result.moveToFirst()) {
                        // Columns 1 to 3 are book, chapter and verse from the CREATE statement in
                        // importBlessSql. The book value is passed as a book number, which
                        // getVerse converts to a libros _id.
                        verse = getVerse(result.getInt(1), result.getInt(2), result.getInt(3));
                        if (verse != null && verse.moveToFirst()) {
                            elements.add(verse.getString(verse.getColumnIndexOrThrow("numero")));
                            elements.add(verse.getString(verse.getColumnIndexOrThrow("libro")));
                            elements.add(verse.getString(verse.getColumnIndexOrThrow("capitulo")));
                            elements.add(getBookName(Integer.parseInt(verse.getString(verse.getColumnIndexOrThrow("libro")))));
                            elements.add(textUtils.formatVerseText(verse.getString(verse.getColumnIndexOrThrow("texto")), AppState.translation));

                            // Increment verse frequency
                            ContentValues values = new ContentValues();
                            // sent is column 4 and id is column 0 of the same row, so the update
                            // targets exactly the blessing just returned.
                            values.put("sent", result.getInt(4) + 1);

                            String[] args = new String[]{String.valueOf(result.getInt(0))};

                            try {
                                // Update verse
                                database.beginTransaction();
                                database.update("bless", values, "id=?", args);
                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    }
                    if (verse != null) {
                        verse.close();
                    }
                    if (result != null) {
                        result.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // When no verse resolved, the method calls itself again with a fresh random pick.
                // AppState.blessRetries caps this at 10 attempts, and this method does not reset
                // the counter.
                if (elements.isEmpty()) {
                    AppState.blessRetries++;
                    if (AppState.blessRetries < 10) {
                        elements = getBlessVerse();
                    }
                }
            } else if (!tableExists(database, "bless")) {
                importBlessSql();
            }
        }

        return elements;
    }
}
