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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.bible.storage.BibleDatabaseHelper;
import la.bible.catholique.R;
import la.bible.catholique.activities.ChapterActivity;
import la.bible.catholique.viennenflagel.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ParaiRassasTest {

    private ListView openWithHighlight(BibleDatabaseHelper db) {
        db.updateMark("7", AppUtils.INSTANCE.getColorCode("SoftYellow"));   // the reader's colour-sheet call
        ListView list = Robolectric.buildActivity(ParaiRassas.class).setup().get().findViewById(R.id.pentieEzrica);
        VerseLists.reloaded(list, null);
        return list;
    }

    @Test
    public void highlightedVerseIsListedAndTapOpensItInReader() {
        ListView list = openWithHighlight(VerseLists.database());

        assertEquals(1, VerseLists.adapter(list).getCount());
        VerseLists.row(list, 0).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Book", 0));
        assertEquals(2, next.getIntExtra("Chap", 0));
        assertEquals(2, next.getIntExtra("Ver", 0));
    }

    @Test
    public void unmarkFromRowMenuTakesItOffTheList() {
        BibleDatabaseHelper db = VerseLists.database();
        ListView list = openWithHighlight(db);

        Object shown = VerseLists.adapter(list).getCursor();
        VerseLists.longPressAndChoose(VerseLists.row(list, 0), R.id.mark);
        VerseLists.reloaded(list, shown);

        assertEquals(0, VerseLists.adapter(list).getCount());
        assertFalse(db.isMarked("7"));
    }

    @Test
    public void noteAddedFromRowMenuShowsOnTheRow() {
        VerseLists.database().updateMark("7", AppUtils.INSTANCE.getColorCode("SoftYellow"));
        ActivityController<ParaiRassas> controller = Robolectric.buildActivity(ParaiRassas.class).setup();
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
