/*
 * Drives ChaptersActivity's chapter grid under Robolectric, started for book 47 with the same
 * extras the home screen sends, and checks what a tap on a chapter starts. open builds and sets up
 * the screen, then waits until the grid's adapter has rows. tapChapter clicks one grid position
 * and returns the intent of the next activity the screen started. The tests check the reader's
 * extras and the verses it loads, the checked row when the grid is opened again, a start with no
 * extras, and that a Daily value of 1 makes the grid finish once a chapter is tapped.
 */
package la.bible.catholique.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import la.bible.catholique.R;
import la.bible.catholique.TestBible;

@RunWith(RobolectricTestRunner.class)
public class ChaptersActivityTest {

    /**
     * Replaced on every call to open, so after a second open it points at the new screen.
     */
    private ChaptersActivity activity;
    private GridView grid;

    @Before
    public void ready() {
        TestBible.ready();
    }

    /** Opens Matthew's chapters as the home screen does. */
    private void open(int daily) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChaptersActivity.class)
                .putExtra("Book", 47).putExtra("BookName", "Matthew").putExtra("Daily", daily);
        activity = Robolectric.buildActivity(ChaptersActivity.class, start).setup().get();
        grid = activity.findViewById(R.id.hdepuisVinren);
        // The tests read and click rows, so open returns only once the adapter holds at least one.
        TestBible.waitFor(() -> grid.getAdapter().getCount() > 0);
    }

    private Intent tapChapter(int position) {
        // performItemClick is given the adapter's own view and item id for the position, so the
        // click listener receives what a real tap would give it.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getAdapter().getItemId(position));
        // Robolectric returns null when nothing was started, so the callers' getComponent calls
        // then fail with a null pointer.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tapOnChapterOpensReaderOnIt() {
        open(0);
        Intent next = tapChapter(1);
        assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(47, next.getIntExtra("Book", 0));
        // Chap is the grid position plus one: position 1 opens chapter 2.
        assertEquals(2, next.getIntExtra("Chap", 0));
        assertEquals(3, next.getIntExtra("ChapQuant", 0));
        assertEquals("Matthew", next.getStringExtra("BookName"));
        assertFalse(activity.isFinishing());

        // The tap's intent is given to a real reader to show that its extras alone are enough to
        // load the chapter's verses.
        ChapterActivity reader = Robolectric.buildActivity(ChapterActivity.class, next).setup().get();
        ListView verses = reader.findViewById(android.R.id.list);
        TestBible.waitFor(() -> verses.getAdapter().getCount() > 0);
        assertEquals(2, verses.getAdapter().getCount()); // Matthew 2 has two sample verses
    }

    @Test
    public void lastReadChapterIsMarkedOnReturn() {
        open(0);
        tapChapter(2);
        open(0);
        // Row 2 is bound through getView before the checked position is read.
        grid.getAdapter().getView(2, null, grid);
        assertEquals(2, grid.getCheckedItemPosition());
    }

    @Test
    public void opensWithoutExtras() {
        ChaptersActivity bare = Robolectric.buildActivity(ChaptersActivity.class).setup().get();
        assertFalse(bare.isFinishing());
    }

    @Test
    public void chaptersOpenedFromTheDailyVerseCloseBehindTheReader() {
        open(1);
        assertEquals(ChapterActivity.class.getName(), tapChapter(0).getComponent().getClassName());
        // With Daily set to 1 the grid finishes as the reader starts, while test one shows that
        // Daily 0 keeps it open.
        assertTrue(activity.isFinishing());
    }
}
