package la.bible.catholique.gutedbienvei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import la.bible.catholique.TestBible;

@RunWith(RobolectricTestRunner.class)
public class LarmesBoucheTest {

    @Test
    public void chapterPickedInTheOtherHomeShowsItsVerses() {
        TestBible.ready();
        // As SacrifiRejouit opens it from its chapter picker
        Intent read = new Intent(RuntimeEnvironment.getApplication(), LarmesBouche.class).putExtra("Book", 1)
                .putExtra("Chap", 1).putExtra("ChapQuant", 3).putExtra("BookName", "Genesis").putExtra("dpaysciPesait", "Chap");
        LarmesBouche reader = Robolectric.buildActivity(LarmesBouche.class, read).setup().get();
        ListView list = reader.findViewById(android.R.id.list);
        TestBible.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(5, list.getAdapter().getCount());
        Cursor first = (Cursor) list.getAdapter().getItem(0);
        assertTrue(first.getString(first.getColumnIndexOrThrow("texto")).startsWith("In the beginning God created"));
    }
}
