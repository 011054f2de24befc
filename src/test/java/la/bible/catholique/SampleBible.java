package la.bible.catholique;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.bible.storage.BibleDatabaseHelper;
import la.bible.catholique.viennenflagel.AppUtils;

/** Test aid: a database helper for this test's app, with the shipped sample copied in. */
public final class SampleBible {
    private SampleBible() {}

    /**
     * Waits until the app has copied the sample. A helper a previous test left behind (it points at
     * that test's files) is dropped first, and the new one is started as the provider starts it.
     */
    public static BibleDatabaseHelper ready() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        String path = app.getDatabasePath("bible.db").toString();
        BibleDatabaseHelper db = ReflectionHelpers.getStaticField(BibleDatabaseHelper.class, "instance");
        if (db == null || !path.equals(ReflectionHelpers.getField(db, "dbPath"))) {
            if (db != null) db.close();
            ReflectionHelpers.setStaticField(BibleDatabaseHelper.class, "instance", null);
            db = BibleDatabaseHelper.getInstance(app);
            db.initDatabase();
        }
        for (int i = 0; i < 200 && !AppUtils.INSTANCE.getPreferences(app).getBoolean("rrendreSancti", false); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return db;
    }

    /** The sample's text of the verse named "Book chapter:verse", or null. */
    public static String verse(String reference) {
        int space = reference.lastIndexOf(' ');
        String[] cv = reference.substring(space + 1).split(":");
        String path = RuntimeEnvironment.getApplication().getDatabasePath("bible.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT texto FROM versiculos v JOIN libros l ON l._id = v.libro"
                + " WHERE l.nombre = ? AND v.capitulo = ? AND v.numero = ?",
                new String[]{reference.substring(0, space), cv[0], cv[1]})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
