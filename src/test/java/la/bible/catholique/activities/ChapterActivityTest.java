/*
 * Robolectric tests of ChapterActivity over the sample bible that TestBible.ready prepares before
 * each test. They cover the verse list, chapter navigation by buttons, by fling and by the chapter
 * dialog, as well as search, text size, favourites and highlights, listening and sharing. Most
 * tests open the reader through open, which waits until the list has drawn rows, because the
 * verses load in the background and reach the list through the main looper. Navigation is checked
 * through the intent the activity starts, and when the next screen matters that intent is passed
 * to open again. Verse actions go through verseAction, which opens a row's menu and clicks the
 * item with a given id.
 */
package la.bible.catholique.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import adapters.VerseCursorAdapter;
import la.bible.catholique.R;
import la.bible.catholique.TestBible;
import la.bible.catholique.lavaiportait.PrecipCyrene;
import la.bible.catholique.viennenflagel.AppUtils;
import la.bible.catholique.viennenflagel.JeschaLimport;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {

    /**
     * The application Robolectric creates; its content resolver reaches the JeschaLimport provider
     * that ready sets up.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fromHome() {
        // Every test starts from the state ready leaves: the database helper reset, the provider
        // set up and the sample copied.
        TestBible.ready();
    }

    private ChapterActivity open(Intent intent) {
        // Setup only creates the list, and its rows appear once the background load posts to the
        // main looper; waitFor drives that looper for at most 400 rounds of 10 ms. If no rows ever
        // appear, waitFor still returns, and the caller's asserts fail.
        ChapterActivity activity = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        TestBible.waitFor(() -> list.getChildCount() > 0);
        return activity;
    }

    /** As the chapter list opens the reader through AppUtils.openChapter. */
    private ChapterActivity open(int book, int chapter, int count, String name) {
        // count is the book's number of chapters, passed as "ChapQuant"; in the chapter dialog
        // test it is the number of entries the dialog lists.
        Intent intent = new Intent(app, ChapterActivity.class).putExtra("Book", book).putExtra("Chap", chapter)
                .putExtra("Ver", 0).putExtra("ChapQuant", count).putExtra("BookName", name).putExtra("Daily", 0);
        return open(intent);
    }

    private static ListView list(ChapterActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /**
     * The text is read from the VerseCursorAdapter.ViewHolder held in the row's tag; a row with no
     * tag throws NullPointerException.
     */
    private static String verseText(View row) {
        return ((VerseCursorAdapter.ViewHolder) row.getTag()).textView.getText().toString();
    }

    /**
     * Each call removes and returns the oldest intent the activity started that has not yet been
     * read, or null when there is none, so every click is followed by one call.
     */
    private static Intent next(ChapterActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Long-press menu of a verse row (its menu icon), then the item with the given id. */
    private void verseAction(ChapterActivity activity, int row, int itemId) {
        // The menu icon opens an AlertDialog whose list items are MenuItems; the item is found by
        // id, so its position in the menu does not matter.
        list(activity).getChildAt(row).findViewById(R.id.ver_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when the menu holds no item with that id.
        throw new AssertionError("no menu item " + itemId);
    }

    /**
     * Counts the rows the resolver returns for the URI; try-with-resources closes the cursor.
     */
    private int count(android.net.Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void chapterShowsItsVersesAndLogsItsScreenView() {
        // Genesis 1 has five verses in the sample and its first row shows verse 1; opening the
        // reader must also log a screen_view with screen_name Verses under the FirebaseAnalytics
        // tag.
        ChapterActivity activity = open(1, 1, 3, "Genesis");
        assertEquals(5, list(activity).getAdapter().getCount());
        assertEquals("In the beginning God created the heaven and the earth.", verseText(list(activity).getChildAt(0)));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("screen_view") && log.msg.contains("screen_name=Verses")));
    }

    @Test
    public void nextAndPreviousOpenTheNeighbourChapter() {
        // From Genesis 2 of 3, next must ask for chapter 3 of book 1 and previous for chapter 1;
        // after both clicks the preferences must hold "1" under "lastGenesis".
        ChapterActivity activity = open(1, 2, 3, "Genesis");
        activity.findViewById(R.id.next).performClick();
        // Each intent is read right after its click, so the following check sees only the intent
        // that the next click starts.
        Intent next = next(activity);
        assertEquals(3, next.getIntExtra("Chap", 0));
        assertEquals(1, next.getIntExtra("Book", 0));
        activity.findViewById(R.id.prev).performClick();
        assertEquals(1, next(activity).getIntExtra("Chap", 0));
        assertEquals("1", AppUtils.INSTANCE.getPreferences(app).getString("lastGenesis", null));

        // A fling to the left reads on
        ListView list = list(activity);
        // The fling is replayed through the list's touch listener: down at x 400, a move to 250,
        // and up at 100 after 100 ms, a 300-pixel swipe to the left that must ask for chapter 3
        // just as next does.
        View.OnTouchListener swipe = shadowOf(list).getOnTouchListener();
        swipe.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 200, 0));
        swipe.onTouch(list, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 250, 200, 0));
        swipe.onTouch(list, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(3, next(activity).getIntExtra("Chap", 0));
    }

    @Test
    public void nextAndPreviousCrossIntoTheNeighbourBook() {
        // Exodus 3 is given as the last of 3 chapters, so next must cross into Leviticus 1; the
        // expected first verse is read from the sample database through TestBible.verse.
        ChapterActivity exodus = open(2, 3, 3, "Exodus");
        exodus.findViewById(R.id.next).performClick();
        ChapterActivity leviticus = open(next(exodus));
        assertEquals("Leviticus 1", ((TextView) leviticus.getSupportActionBar().getCustomView()
                .findViewById(R.id.opartsReposer)).getText().toString());
        assertEquals(TestBible.verse("Leviticus 1:1"), verseText(list(leviticus).getChildAt(0)));

        // Previous from Leviticus 1 must go back to Exodus 3, and the reader built from that
        // intent must show Exodus 3:1 first.
        leviticus.findViewById(R.id.prev).performClick();
        ChapterActivity back = open(next(leviticus));
        assertEquals(3, back.getIntent().getIntExtra("Chap", 0));
        assertEquals(TestBible.verse("Exodus 3:1"), verseText(list(back).getChildAt(0)));
    }

    @Test
    public void previousAndNextStopAtTheEndsOfTheBible() {
        // Previous from Genesis 1 (book 1), and next from Revelation 1 given as its only chapter
        // (book 73), must start nothing, so next returns null.
        ChapterActivity first = open(1, 1, 3, "Genesis");
        first.findViewById(R.id.prev).performClick();
        assertNull(next(first));
        ChapterActivity last = open(73, 1, 1, "Revelation");
        last.findViewById(R.id.next).performClick();
        assertNull(next(last));
    }

    @Test
    public void chapterDialogOpensThePickedChapter() {
        ChapterActivity activity = open(1, 1, 3, "Genesis");
        // The header is a TextView in the action bar's custom view; tapping it lists one entry per
        // chapter, 3 here, and item 2 must open chapter 3.
        TextView header = activity.getSupportActionBar().getCustomView().findViewById(R.id.opartsReposer);
        assertEquals("Genesis 1", header.getText().toString());
        header.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(2);
        Intent picked = next(activity);
        assertEquals(3, picked.getIntExtra("Chap", 0));
        ChapterActivity third = open(picked);
        // Genesis 3 has three verses in the sample, the first beginning "Now the serpent".
        assertEquals(3, list(third).getAdapter().getCount());
        assertTrue(verseText(list(third).getChildAt(0)).startsWith("Now the serpent"));
    }

    @Test
    public void searchFindsAVerseTheChapterHoldsAndNoneForAMissingWord() {
        ChapterActivity activity = open(1, 1, 3, "Genesis");
        ListView list = list(activity);
        // onQueryTextChange is called directly, and the filter's result reaches the adapter
        // through the main looper, so waitFor polls the count: "created" must match one verse of
        // the five and "zebra" none.
        activity.onQueryTextChange("created");
        TestBible.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        // getView builds the row from the filtered adapter, so the check does not depend on the
        // list having laid out a child.
        assertTrue(verseText(list.getAdapter().getView(0, null, list)).contains("created the heaven"));

        activity.onQueryTextChange("zebra");
        TestBible.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void fontSizeDialogEnlargesTheVerseText() {
        ChapterActivity activity = open(1, 1, 3, "Genesis");
        // Item 5 is expected to scale the text by 1.5, within one pixel. The choice finishes the
        // reader, and the reader is checked again after being rebuilt from the intent it started.
        float before = ((VerseCursorAdapter.ViewHolder) list(activity).getChildAt(0).getTag()).textView.getTextSize();
        activity.findViewById(R.id.text).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertTrue(activity.isFinishing());
        ChapterActivity reopened = open(next(activity));
        float after = ((VerseCursorAdapter.ViewHolder) list(reopened).getChildAt(0).getTag()).textView.getTextSize();
        assertEquals(before * 1.5f, after, 1.0f);
    }

    @Test
    public void favoriteAndHighlightAreStoredInTheProvider() {
        ChapterActivity activity = open(1, 1, 3, "Genesis");
        // The adapter's item id for row 0 is the id that the favourites URI must return in its _id
        // column.
        long id = list(activity).getAdapter().getItemId(0);
        verseAction(activity, 0, R.id.fav);
        try (Cursor favs = app.getContentResolver().query(JeschaLimport.getInstance().favoritesUri, null, null, null, null)) {
            assertEquals(1, favs.getCount());
            assertEquals(id, favs.getLong(favs.getColumnIndexOrThrow("_id")));
        }

        // Marking row 1 opens a dialog with colour buttons; yellow must store one highlight whose
        // _id is row 1's item id and whose mark is AppUtils' colour code for "SoftYellow".
        verseAction(activity, 1, R.id.mark);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.yellow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor marks = app.getContentResolver().query(JeschaLimport.getInstance().highlightsUri, null, null, null, null)) {
            assertEquals(1, marks.getCount());
            assertEquals(list(activity).getAdapter().getItemId(1), marks.getLong(marks.getColumnIndexOrThrow("_id")));
            assertEquals(AppUtils.INSTANCE.getColorCode("SoftYellow"), marks.getInt(marks.getColumnIndexOrThrow("mark")));
        }
    }

    @Test
    public void listenReadsTheChapterAndResumesAtTheVerseItStoppedOn() {
        // The steps and asserts are in TestBible; here the reader opens on Genesis 1 of 3.
        TestBible.listenReadsGenesis1AndResumesAtTheVerseItStoppedOn(open(1, 1, 3, "Genesis"));
    }

    @Test
    public void shareCarriesTheVerseTextToFacebookAndShareAsImageOpensTheImageScreen() {
        ChapterActivity activity = open(1, 1, 3, "Genesis");
        // Share on row 2, which is verse 3, must start a chooser wrapping an ACTION_SEND whose
        // text holds both the verse and its reference "Genesis 1:3".
        verseAction(activity, 2, R.id.share);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("And God said, Let there be light: and there was light."));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:3"));

        // The Facebook share is checked through the FacebookActivity intent: the quote sits in the
        // "params" bundle inside the METHOD_ARGS bundle extra.
        verseAction(activity, 2, R.id.face);
        Intent feed = next(activity);
        assertEquals(FacebookActivity.class.getName(), feed.getComponent().getClassName());
        String quote = feed.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("quote");
        assertTrue(quote.contains("And God said, Let there be light: and there was light."));

        // Share as image must start PrecipCyrene with the verse text in "v_text" and its number in
        // "v_number", and building that screen from the intent must not finish it at once.
        verseAction(activity, 2, R.id.share_as_img);
        Intent image = next(activity);
        assertEquals(PrecipCyrene.class.getName(), image.getComponent().getClassName());
        assertEquals("And God said, Let there be light: and there was light.", image.getStringExtra("v_text"));
        assertEquals(3, image.getIntExtra("v_number", 0));
        PrecipCyrene screen = Robolectric.buildActivity(PrecipCyrene.class, image).setup().get();
        assertFalse(screen.isFinishing());
    }
}
