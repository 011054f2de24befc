package la.bible.catholique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.bible.storage.BibleDatabaseHelper;
import la.bible.catholique.viennenflagel.AppUtils;
import la.bible.catholique.viennenflagel.JeschaLimport;

/** Test aid: this test's provider over a fresh copy of the sample bible, and waiting on background work. */
public final class TestBible {
    private TestBible() {}

    /** The sample's books in id order (1..73): the Catholic canon, Old Testament up to Malachi (46). */
    public static final List<String> BOOKS = List.of("Genesis", "Exodus", "Leviticus", "Numbers", "Deuteronomy",
            "Joshua", "Judges", "Ruth", "1 Samuel", "2 Samuel", "1 Kings", "2 Kings", "1 Chronicles", "2 Chronicles",
            "Ezra", "Nehemiah", "Tobit", "Judith", "Esther", "1 Maccabees", "2 Maccabees", "Job", "Psalms", "Proverbs",
            "Ecclesiastes", "Song of Songs", "Wisdom", "Sirach", "Isaiah", "Jeremiah", "Lamentations", "Baruch",
            "Ezekiel", "Daniel", "Hosea", "Joel", "Amos", "Obadiah", "Jonah", "Micah", "Nahum", "Habakkuk",
            "Zephaniah", "Haggai", "Zechariah", "Malachi", "Matthew", "Mark", "Luke", "John", "Acts", "Romans",
            "1 Corinthians", "2 Corinthians", "Galatians", "Ephesians", "Philippians", "Colossians",
            "1 Thessalonians", "2 Thessalonians", "1 Timothy", "2 Timothy", "Titus", "Philemon", "Hebrews", "James",
            "1 Peter", "2 Peter", "1 John", "2 John", "3 John", "Jude", "Revelation");

    /**
     * Drops the database helper a previous test left behind (it points at that test's files), starts the
     * provider as the system does and waits until the sample is copied; returns the app's helper.
     */
    public static BibleDatabaseHelper ready() {
        ReflectionHelpers.setStaticField(BibleDatabaseHelper.class, "instance", null);
        Robolectric.setupContentProvider(JeschaLimport.class, "la.bible.catholique");
        Context app = RuntimeEnvironment.getApplication();
        waitFor(() -> AppUtils.INSTANCE.getPreferences(app).getBoolean("rrendreSancti", false));
        return BibleDatabaseHelper.getInstance(app);
    }

    /** Taps the reader's speaker icon; a new engine reports itself ready. */
    public static ShadowTextToSpeech listen(Activity reader) {
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        reader.findViewById(R.id.sound).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        if (ShadowTextToSpeech.getLastTextToSpeechInstance() != before) tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** Listen on Genesis 1 reads the whole chapter; after verse 1 is heard, listen again resumes at verse 2. */
    public static void listenReadsGenesis1AndResumesAtTheVerseItStoppedOn(Activity reader) {
        ShadowTextToSpeech tts = listen(reader);
        List<String> spoken = tts.getSpokenTextList();
        assertEquals("Genesis 1", spoken.get(0));
        assertEquals(TestBible.verse("Genesis 1:5"), spoken.get(spoken.size() - 1));
        shadowOf(Looper.getMainLooper()).idle(); // the engine reads it to the end

        // Read again, the engine reports the title, its pause, verse 1 and its pause; then listen resumes
        UtteranceProgressListener engine = tts.getUtteranceProgressListener();
        for (String done : new String[]{"Header", "Silence", "Chapter", "Silence"}) engine.onDone(done);
        listen(reader);
        List<String> resumed = tts.getSpokenTextList().subList(spoken.size(), tts.getSpokenTextList().size());
        assertFalse(resumed.contains(TestBible.verse("Genesis 1:1")));
        assertTrue(resumed.contains(TestBible.verse("Genesis 1:2")));
        assertEquals(TestBible.verse("Genesis 1:5"), resumed.get(resumed.size() - 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background loaders post their results to it). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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
