/*
 * Robolectric test that starts SalinDirent and inflates the RemoteViews of its foreground
 * notification. It clicks each of the six toolbar buttons. Each click must start PossedTrompet
 * with that button's action, and running the action must open the matching screen.
 */
package la.bible.catholique.viennenflagel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.JethraiNinive;
import la.bible.catholique.R;
import la.bible.catholique.lavaiportait.HasarsPendant;
import la.bible.catholique.lavaiportait.PrecipCyrene;
import la.bible.catholique.lavaiportait.VerseListActivity;

@RunWith(RobolectricTestRunner.class)
public class SalinDirentTest {

    @Test
    public void toolbarShowsItsNotificationAndEachButtonOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SalinDirent service = Robolectric.buildService(SalinDirent.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // apply inflates the notification's RemoteViews into real views, so their click intents
        // can be fired with performClick.
        View toolbar = notification.contentView.apply(app, new FrameLayout(app));

        // The three arrays run in parallel: index i pairs a button, the action it sends and the
        // screen that action opens. This is why Daily and Random both land on PrecipCyrene.
        int[] buttons = {R.id.ydemandTourna, R.id.faneanSamso, R.id.lsecouriPrononc,
                R.id.zdireAmasa, R.id.vavezDerrier, R.id.scruciDavanc};
        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        Class<?>[] screens = {BibleBooksActivity.class, HasarsPendant.class, VerseListActivity.class,
                PrecipCyrene.class, PrecipCyrene.class, JethraiNinive.class};
        for (int i = 0; i < buttons.length; i++) {
            toolbar.findViewById(buttons[i]).performClick();
            Intent action = shadowOf(app).getNextStartedService();
            assertEquals(PossedTrompet.class.getName(), action.getComponent().getClassName());
            assertEquals(actions[i], action.getAction());

            // The recorded service intent goes straight to a new PossedTrompet, so the path from
            // toolbar to screen is checked end to end.
            Robolectric.buildIntentService(PossedTrompet.class, action).create().get().onHandleIntent(action);
            Intent screen = shadowOf(app).getNextStartedActivity();
            // The action name is the failure message, so a wrong screen shows which button failed.
            assertEquals(actions[i], screens[i].getName(), screen.getComponent().getClassName());
        }
    }
}
