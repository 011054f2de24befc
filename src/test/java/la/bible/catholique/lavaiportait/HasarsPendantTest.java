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

    private BibleDatabaseHelper db;
    private ActivityController<HasarsPendant> controller;
    private ListView list;

    /** Verse 7 (Genesis 2:2) made favorite with the reader's own call, then the favorites list loaded. */
    private void openWithFavorite() {
        db = VerseLists.database();
        db.toggleBis("7");
        controller = Robolectric.buildActivity(HasarsPendant.class).setup();
        list = controller.get().findViewById(R.id.pentieEzrica);
        VerseLists.reloaded(list, null);
    }

    @Test
    public void favoriteVerseIsListedAndTapOpensItInReader() {
        openWithFavorite();

        assertEquals(1, VerseLists.adapter(list).getCount());
        VerseLists.row(list, 0).performClick();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Book", 0));
        assertEquals(2, next.getIntExtra("Chap", 0));
        assertEquals(2, next.getIntExtra("Ver", 0));
    }

    @Test
    public void removingFavoriteFromRowMenuTakesItOffTheList() {
        openWithFavorite();

        Object shown = VerseLists.adapter(list).getCursor();
        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.fav);
        VerseLists.reloaded(list, shown);

        assertEquals(0, VerseLists.adapter(list).getCount());
        assertFalse(db.isBis("7"));
    }

    @Test
    public void noteAddedFromRowMenuShowsOnTheRow() {
        openWithFavorite();

        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.note);
        Intent back = VerseLists.writeNote(controller.get(), "Rest");
        Object shown = VerseLists.adapter(list).getCursor();
        controller.newIntent(back);
        VerseLists.reloaded(list, shown);

        assertEquals("Rest", ((TextView) VerseLists.row(list, 0).findViewById(R.id.ver_note)).getText().toString());
    }
}
