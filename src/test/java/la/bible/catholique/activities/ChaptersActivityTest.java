package la.bible.catholique.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import la.bible.catholique.R;
import la.bible.catholique.TestBible;

@RunWith(RobolectricTestRunner.class)
public class ChaptersActivityTest {

    @Test
    public void tapOnChapterOpensReaderOnIt() {
        TestBible.ready();
        // As the home screen opens it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChaptersActivity.class)
                .putExtra("Book", 47).putExtra("BookName", "Matthew");
        ChaptersActivity activity = Robolectric.buildActivity(ChaptersActivity.class, start).setup().get();
        GridView grid = activity.findViewById(R.id.hdepuisVinren);
        TestBible.waitFor(() -> grid.getAdapter().getCount() > 0);

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(47, next.getIntExtra("Book", 0));
        assertEquals(2, next.getIntExtra("Chap", 0));
        assertEquals(3, next.getIntExtra("ChapQuant", 0));
        assertEquals("Matthew", next.getStringExtra("BookName"));
    }
}
