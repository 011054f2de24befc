/*
 * Robolectric test that queries the three book URIs of JeschaLimport through the content resolver
 * and compares each result with TestBible.BOOKS.
 */
package la.bible.catholique.viennenflagel;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import la.bible.catholique.TestBible;

@RunWith(RobolectricTestRunner.class)
public class JeschaLimportTest {

    /**
     * Each row becomes its _id and nombre joined by a space, in cursor order, so ids and order are
     * compared too. The cursor is closed by try-with-resources.
     */
    private List<String> books(Uri uri) {
        List<String> names = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                names.add(c.getInt(c.getColumnIndexOrThrow("_id")) + " " + c.getString(c.getColumnIndexOrThrow("nombre")));
            }
        }
        return names;
    }

    @Test
    public void oldAndNewTestamentBooksComeApart() {
        TestBible.ready();
        JeschaLimport uris = JeschaLimport.getInstance();
        List<String> all = new ArrayList<>();
        // Ids run from 1 to 73. The old-testament URI must give ids 1 to 46, the new one ids 47 to
        // 73, and the combined URI all 73 in order.
        for (int id = 1; id <= 73; id++) all.add(id + " " + TestBible.BOOKS.get(id - 1));
        assertEquals(all.subList(0, 46), books(uris.booksOldUri));
        assertEquals(all.subList(46, 73), books(uris.booksNewUri));
        assertEquals(all, books(uris.booksUri));
    }
}
