/*
 * Runs LaunchActivity twice, before and after storing 1 under "numRun", builds the activity each
 * run starts, and prints that screen's class, title and visible texts. show builds the target from
 * the class name in the started intent and passes that same intent along, so the screen receives
 * its extras. print walks the view tree depth first, starting from the window's decor view.
 */
package la.bible.catholique;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import la.bible.catholique.viennenflagel.AppUtils;

/**
 * The README's start example: plays the device's part, launches LaunchActivity on a first and on a later run and
 * prints what the screen it lands on shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        show("First run");
        // An activity that is built but not set up serves only as a Context for reaching the
        // preferences; commit stores the count before the second launch.
        AppUtils.INSTANCE.getPreferences(Robolectric.buildActivity(LaunchActivity.class).get()).edit().putInt("numRun", 1).commit();
        show("Later run");
    }

    private void show(String run) throws Exception {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        // asSubclass throws at once if the started component is not an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Idling the main looper runs the work posted during setup, so the views hold their
        // content before they are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(run + ": " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView());
    }

    private void print(View view) {
        // A view that is not visible is skipped together with all its children, even children that
        // are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed; a TextView that is also a ViewGroup still has its children
        // walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
