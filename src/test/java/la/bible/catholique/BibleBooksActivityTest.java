/*
 * Robolectric tests for the home screen that lists books in a grid, covering three tab buttons
 * that filter it, a book tap that opens a chapter grid, a night-mode menu toggle, swipe gestures
 * and the tab being remembered. Each test starts from openHome, which prepares TestBible data,
 * launches the activity as LaunchActivity does and keeps the controller, activity and grid in
 * fields. Because rows arrive from a loader, every check on the grid goes through shownBooks,
 * which waits for the expected row count first.
 */
package la.bible.catholique;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import gestures.SwipeListener;
import la.bible.catholique.activities.ChaptersActivity;
import la.bible.catholique.viennenflagel.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class BibleBooksActivityTest {

    /**
     * Holds 73 names. OLD is indices 0 to 45 (46 names) and NEW is indices 46 to 72 (27 names), so
     * together they cover ALL.
     */
    private static final List<String> ALL = TestBible.BOOKS;
    private static final List<String> OLD = ALL.subList(0, 46);
    private static final List<String> NEW = ALL.subList(46, 73);

    private ActivityController<BibleBooksActivity> controller;
    private BibleBooksActivity activity;
    private GridView grid;

    @Before
    public void openHome() {
        // Must run before the activity is built so the loader finds the test books.
        TestBible.ready();
        // As LaunchActivity opens it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BibleBooksActivity.class).putExtra("Ref", "Splash");
        // setup() takes the activity through create, start and resume. The controller is kept
        // because the night-mode test reads the recreated instance from it.
        controller = Robolectric.buildActivity(BibleBooksActivity.class, start).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.jquapreLetoi);
    }

    /** The book names the grid shows once its loader has delivered the expected number of rows. */
    private List<String> shownBooks(int expected) {
        // Waiting for the exact count, not just a non-empty grid, keeps rows from the previous tab
        // from being read as the new tab's rows.
        TestBible.waitFor(() -> grid.getAdapter().getCount() == expected);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh cell for each position.
            TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.habrahTribu);
            names.add(cell.getText().toString());
        }
        return names;
    }

    @Test
    public void eachTabShowsItsBooks() {
        assertEquals(ALL, shownBooks(73));
        activity.findViewById(R.id.wxijaeBruyan).performClick();
        assertEquals(OLD, shownBooks(46));
        activity.findViewById(R.id.dleveraAudeva).performClick();
        assertEquals(NEW, shownBooks(27));
        activity.findViewById(R.id.onobserBlasph).performClick();
        assertEquals(ALL, shownBooks(73));
    }

    @Test
    public void tapOnBookOpensItsChapters() {
        shownBooks(73);
        // Position 46 is the first name in NEW.
        int matthew = 46;
        grid.performItemClick(grid.getAdapter().getView(matthew, null, grid), matthew, grid.getAdapter().getItemId(matthew));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChaptersActivity.class.getName(), next.getComponent().getClassName());
        // The extra is one-based, so position 46 gives Book 47.
        assertEquals(47, next.getIntExtra("Book", 0));
        assertEquals("Matthew", next.getStringExtra("BookName"));

        ChaptersActivity chapters = Robolectric.buildActivity(ChaptersActivity.class, next).setup().get();
        GridView chapterGrid = chapters.findViewById(R.id.hdepuisVinren);
        TestBible.waitFor(() -> chapterGrid.getAdapter().getCount() > 0);
        // The chapter cells are labelled 1, 2 and 3 in order.
        assertEquals(3, chapterGrid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            TextView cell = chapterGrid.getAdapter().getView(i, null, chapterGrid).findViewById(R.id.tramenerDabomin);
            assertEquals(String.valueOf(i + 1), cell.getText().toString());
        }
    }

    @Test
    public void nightModeToggleRecreatesHomeWithoutCountingARun() {
        // After the single launch in openHome the run counter reads 1.
        assertEquals(1, AppUtils.INSTANCE.getPreferences(activity).getInt("numRun", 0));
        shadowOf(activity).clickMenuItem(R.id.menu_night);
        // Running the main looper lets the activity recreation queued by the toggle finish.
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation replaces the activity, so the grid is looked up again on the new instance.
        grid = controller.get().findViewById(R.id.jquapreLetoi);
        assertEquals(ALL, shownBooks(73));
        // Per NightModeManager, 2 is night mode.
        assertEquals(2, AppUtils.INSTANCE.getPreferences(activity).getInt("modType", 0));
        assertEquals(1, AppUtils.INSTANCE.getPreferences(activity).getInt("numRun", 0));
    }

    private void fling(SwipeListener swipe, float fromX, float toX) {
        // Each fling is DOWN, MOVE at the midpoint, then UP over 0, 50 and 100 ms at a fixed y of
        // 200. From 400 to 100 that is 300 pixels to the left.
        swipe.onTouch(grid, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        swipe.onTouch(grid, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        swipe.onTouch(grid, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void swipesMoveBetweenTabsAndWrapAround() {
        shownBooks(73);
        SwipeListener swipe = (SwipeListener) shadowOf(grid).getOnTouchListener();
        // Leftward flings step All, Old, New and then wrap back to All.
        fling(swipe, 400, 100); // finger moves left
        assertEquals(OLD, shownBooks(46));
        fling(swipe, 400, 100);
        assertEquals(NEW, shownBooks(27));
        fling(swipe, 400, 100);
        assertEquals(ALL, shownBooks(73));
        // A rightward fling steps backward, so from All it wraps to New.
        fling(swipe, 100, 400); // finger moves right
        assertEquals(NEW, shownBooks(27));
    }

    @Test
    public void homeReopensOnTheLastChosenTab() {
        activity.findViewById(R.id.dleveraAudeva).performClick();
        shownBooks(27);
        Intent again = new Intent(RuntimeEnvironment.getApplication(), BibleBooksActivity.class).putExtra("Ref", "Splash");
        // A second instance is built with no shared fields, so showing NEW here means the chosen
        // tab is kept outside the activity instance.
        activity = Robolectric.buildActivity(BibleBooksActivity.class, again).setup().get();
        grid = activity.findViewById(R.id.jquapreLetoi);
        assertEquals(NEW, shownBooks(27));
    }
}
