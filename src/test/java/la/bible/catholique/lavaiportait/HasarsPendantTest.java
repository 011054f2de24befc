package la.bible.catholique.lavaiportait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bible.storage.BibleDatabaseHelper;
import la.bible.catholique.R;
import la.bible.catholique.activities.ChapterActivity;

@RunWith(RobolectricTestRunner.class)
public class HasarsPendantTest {

    @Test
    public void favoriteVerseIsListedAndTapOpensItInReader() {
        BibleDatabaseHelper db = VerseLists.database();
        db.toggleBis("7");   // the reader's favorite call; verse 7 is Genesis 2:2
        HasarsPendant activity = Robolectric.buildActivity(HasarsPendant.class).setup().get();
        ListView list = activity.findViewById(R.id.pentieEzrica);
        VerseLists.reloaded(list, null);

        assertEquals(1, VerseLists.adapter(list).getCount());
        VerseLists.row(list, 0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Book", 0));
        assertEquals(2, next.getIntExtra("Chap", 0));
        assertEquals(2, next.getIntExtra("Ver", 0));
    }

    @Test
    public void removingFavoriteFromRowMenuTakesItOffTheList() {
        BibleDatabaseHelper db = VerseLists.database();
        db.toggleBis("7");
        HasarsPendant activity = Robolectric.buildActivity(HasarsPendant.class).setup().get();
        ListView list = activity.findViewById(R.id.pentieEzrica);
        VerseLists.reloaded(list, null);

        Object shown = VerseLists.adapter(list).getCursor();
        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.fav);
        VerseLists.reloaded(list, shown);

        assertEquals(0, VerseLists.adapter(list).getCount());
        assertFalse(db.isBis("7"));
    }
}
