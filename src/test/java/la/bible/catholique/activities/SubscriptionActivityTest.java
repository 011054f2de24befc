/*
 * Checks every way into SubscriptionActivity and how its Buy button behaves with and without a
 * billing service. The home, settings and reader screens must each start the subscription screen
 * from menu_ads or from pref_subscribe. ConnectedStore shadows the billing library's
 * BillingProcessor so that a store looks available and connected, and it records the product asked
 * for. The preferences file is read to check that isPurchased is stored only for a paid, verified
 * state. LaunchActivity is set up before the subscription screen in the billing tests, as the
 * app's start would run first.
 */
package la.bible.catholique.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import app.intro.permissions.SettingsFragment;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.JethraiNinive;
import la.bible.catholique.JethraiNiniveTest;
import la.bible.catholique.LaunchActivity;
import la.bible.catholique.R;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    /** The store, connected: it records the subscription asked for. */
    @Implements(BillingProcessor.class)
    public static class ConnectedStore {
        /**
         * Static so the test can read it without a handle on the shadowed processor; the connected
         * test resets it to null first, because static state outlives a single test.
         */
        static String subscribed;

        @Implementation
        public static boolean isIabServiceAvailable(Context context) {
            // Returning true makes the subscription screen treat billing as present, which is what
            // enables Buy in the connected test.
            return true;
        }

        /**
         * Left empty so that no real service is bound; the tests call onBillingInitialized
         * themselves when they want the ready state.
         */
        @Implementation
        public void initialize() {
        }

        @Implementation
        public boolean isConnected() {
            return true;
        }

        @Implementation
        public boolean subscribe(Activity activity, String productId) {
            // Only records the product id and reports success; no purchase callback follows.
            subscribed = productId;
            return true;
        }
    }

    /**
     * The same "BiblePreferences" file the app's screens read, opened in mode 0 (private), so the
     * tests can seed flags and read back isPurchased.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0);

    /**
     * Fails with a null pointer if the screen started nothing, which turns a missed start into a
     * test error.
     */
    private String nextScreen(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensFromHomeMenuAndSettingsAndShowsUnpaid() {
        BibleBooksActivity home = Robolectric.buildActivity(BibleBooksActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_ads);
        assertEquals(SubscriptionActivity.class.getName(), nextScreen(home));

        JethraiNinive settings = Robolectric.buildActivity(JethraiNinive.class).setup().get();
        ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("pref_subscribe").performClick();
        assertEquals(SubscriptionActivity.class.getName(), nextScreen(settings));
        shadowOf(settings).clickMenuItem(R.id.menu_ads);
        assertEquals(SubscriptionActivity.class.getName(), nextScreen(settings));

        // The reader needs a book, a chapter, a chapter count and a book name in its intent before
        // it can be set up.
        ChapterActivity reader = Robolectric.buildActivity(ChapterActivity.class, new android.content.Intent()
                .putExtra("Book", 1).putExtra("Chap", 1).putExtra("ChapQuant", 50).putExtra("BookName", "Genèse")).setup().get();
        shadowOf(reader).clickMenuItem(R.id.menu_ads);
        assertEquals(SubscriptionActivity.class.getName(), nextScreen(reader));

        // No store here: the start finds no billing service, so Subscribe stays off
        Robolectric.buildActivity(LaunchActivity.class).setup();
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Running the posted main-thread work lets the billing error toast appear and the button
        // state settle before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((Button) screen.findViewById(R.id.buy)).isEnabled());
        // The billing side reports its error and nothing is bought.
        assertEquals(screen.getString(R.string.yfussieZqrpx), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isPurchased", false));
    }

    @Test
    @Config(shadows = ConnectedStore.class, instrumentedPackages = "com.anjlab.android.iab.v3")
    public void buyAsksTheBillingSideForTheSubscription() {
        ConnectedStore.subscribed = null;
        Robolectric.buildActivity(LaunchActivity.class).setup();
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        Button buy = screen.findViewById(R.id.buy);
        assertTrue(buy.isEnabled());
        buy.performClick();
        // A press made before onBillingInitialized must not reach subscribe.
        assertNull(ConnectedStore.subscribed);

        screen.onBillingInitialized();
        buy.performClick();
        // Once billing is initialized, the press asks for the product id held in the dsaulesTerrib
        // string.
        assertEquals(screen.getString(R.string.dsaulesTerrib), ConnectedStore.subscribed);
    }

    @Test
    public void unverifiedPurchaseIsNotStoredAndPaidUserCannotBuyAgain() {
        // canbuy is set to 1 before the screen opens, so the check that follows concerns only the
        // unverified purchase.
        prefs.edit().putInt("canbuy", 1).commit();
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Purchase details of null stand for a purchase that cannot be verified; the flag must
        // stay unset.
        screen.onProductPurchased(screen.getString(R.string.dsaulesTerrib), null);
        assertFalse(prefs.getBoolean("isPurchased", false));

        prefs.edit().putBoolean("isPurchased", true).commit();
        SubscriptionActivity paid = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // A user already marked as paid gets a disabled Buy button.
        assertFalse(((Button) paid.findViewById(R.id.buy)).isEnabled());
    }
}
