/*
 * Steps through IntroActivity's ViewPager with its one button, starting from an intent that marks
 * location as granted so that four pages are left. Each press must move exactly one page, and the
 * last page must label the button with the fpharisiRouge string. The final press must start
 * BibleBooksActivity with Ref set to IntroActivity.
 */
package la.bible.catholique.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import la.bible.catholique.R;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void showsItsPagesAndTheLastButtonOpensHome() {
        // Location granted: the welcome, phone state, overlay and closing pages remain.
        Intent start = new Intent().putExtra("Perm_Location", true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, start).setup().get();
        ViewPager pager = intro.findViewById(R.id.wpenetreQuelqu);
        Button next = intro.findViewById(R.id.button);
        assertEquals(4, pager.getAdapter().getCount());

        // Three presses take the pager from page 0 to page 3, and the current item is checked
        // after each one.
        for (int page = 1; page < 4; page++) {
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(intro.getString(R.string.fpharisiRouge), next.getText().toString());
        // The permission pages ask for their permission as they show
        shadowOf(intro).clearNextStartedActivities();
        // The earlier starts were cleared just before, so the next started activity read here can
        // only come from this last press.
        next.performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals("la.bible.catholique.BibleBooksActivity", home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
    }
}
