package la.bible.catholique.lavaiportait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    @Test
    public void noteAddedFromRowMenuShowsOnTheRow() {
        VerseLists.database().toggleBis("7");
        ActivityController<HasarsPendant> controller = Robolectric.buildActivity(HasarsPendant.class).setup();
        ListView list = controller.get().findViewById(R.id.pentieEzrica);
        VerseLists.reloaded(list, null);

        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.note);
        Intent back = VerseLists.writeNote(controller.get(), "Rest");
        Object shown = VerseLists.adapter(list).getCursor();
        controller.newIntent(back);
        VerseLists.reloaded(list, shown);

        assertEquals("Rest", ((TextView) VerseLists.row(list, 0).findViewById(R.id.ver_note)).getText().toString());
    }
}
