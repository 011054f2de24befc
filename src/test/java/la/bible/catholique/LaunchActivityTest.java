/*
 * Checks where LaunchActivity sends the user, depending on the "numRun" count in the app's
 * preferences. With no stored count it opens IntroActivity with permission extras; with a count of
 * 1 it opens the home screen, tagged as coming from the splash. launch builds and sets up
 * LaunchActivity and returns the first activity it started.
 */
package la.bible.catholique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import la.bible.catholique.activities.IntroActivity;
import la.bible.catholique.viennenflagel.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private Intent launch() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensIntroWithPermissionStates() {
        Intent next = launch();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // The defaults of true make these asserts fail when an extra is absent, so both extras
        // must be present and false.
        assertFalse(next.getBooleanExtra("Perm_Location", true));
        assertFalse(next.getBooleanExtra("Is_Xiaomi", true));
    }

    @Test
    public void laterRunOpensHomeFromSplash() {
        // commit writes synchronously, so the count is stored before the new LaunchActivity reads
        // it.
        AppUtils.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("numRun", 1).commit();
        Intent next = launch();
        // The home screen is compared by its class name as a string.
        assertEquals("la.bible.catholique.BibleBooksActivity", next.getComponent().getClassName());
        assertEquals("Splash", next.getStringExtra("Ref"));
    }
}
