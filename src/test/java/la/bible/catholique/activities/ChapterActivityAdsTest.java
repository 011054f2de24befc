/*
 * Tests how ads behave on the home screen and in the reader once the home screen has started the
 * ad networks. Before each test the static ad state in AppState, ParlerLorien and
 * InterstitialAdManager is cleared, the sample bible is readied and BibleBooksActivity is set up;
 * the same clearing runs after each test so these static fields do not carry into the next one. In
 * this environment the ad requests fail, so the tests check the retry counts, the fallback web
 * banner, the logged failures and the removed ad views. They also check that a stored purchase in
 * "BiblePreferences" suppresses all of it.
 */
package la.bible.catholique.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import la.bible.catholique.AppState;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;
import la.bible.catholique.TestBible;
import la.bible.catholique.viennenflagel.InterstitialAdManager;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityAdsTest {

    /** The home screen starts the ad networks (online, once per process) before the reader opens. */
    @Before
    public void fromHome() {
        // Static fields outlive a test, so they are reset here too; clearing the ready flags lets
        // this home screen start the networks again.
        adServicesStopped();
        TestBible.ready();
        Robolectric.buildActivity(BibleBooksActivity.class).setup();
        // Idling the main looper runs the posted ad callbacks, retries included, before any
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void adServicesStopped() {
        AppState.servicesReady = AppState.extraServicesReady = false;
        AppState.admobEnabled = AppState.facebookAdsEnabled = ParlerLorien.ADMOB = ParlerLorien.FACEBOOK = false;
        ParlerLorien.admobRetryCount = ParlerLorien.facebookRetryCount = 0;
        InterstitialAdManager.INSTANCE.interstitialAd = null;
    }

    @Test
    public void homeStartLoadsBothInterstitialsUnlessPaid() {
        // Each network was asked, failed (no fill) and retried up to three times
        assertNotNull(InterstitialAdManager.INSTANCE.interstitialAd);
        assertEquals(3, ParlerLorien.facebookRetryCount);
        assertEquals(3, ParlerLorien.admobRetryCount);

        // After the state is cleared and isPurchased is stored as true, a new home screen must
        // load no interstitial and make no retries.
        adServicesStopped();
        RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0).edit()
                .putBoolean("isPurchased", true).commit();
        Robolectric.buildActivity(BibleBooksActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(InterstitialAdManager.INSTANCE.interstitialAd);
        assertEquals(0, ParlerLorien.facebookRetryCount + ParlerLorien.admobRetryCount);
    }

    /**
     * Opens the reader on book 1, chapter 1, with "ChapQuant" 50, and idles the looper so the ad
     * rotation runs to its end before the caller inspects any view.
     */
    private ChapterActivity openReader() {
        Intent read = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("Book", 1)
                .putExtra("Chap", 1).putExtra("ChapQuant", 50).putExtra("BookName", "Genèse");
        ChapterActivity reader = Robolectric.buildActivity(ChapterActivity.class, read).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    @Test
    public void noAdLoadsSoTheRotationEndsOnTheWebBanner() {
        ChapterActivity reader = openReader();
        WebView banner = reader.findViewById(R.id.iobscuSeche);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The iobscuSeche web view must be visible and must have loaded a URL ending in the app's
        // banner page path.
        assertTrue(shadowOf(banner).getLastLoadedUrl().endsWith("a/la.bible.catholique.banner.html"));
        // Audience Network and AdMob were asked first, and each failure was logged
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("logEvent Facebook ")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("logEvent Admob ")));
        // The failed ads took their views with them
        assertEquals(0, ((android.view.ViewGroup) reader.findViewById(R.id.jcjkgiVerit)).getChildCount());
    }

    @Test
    public void paidUserSeesNoAds() {
        RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0).edit()
                .putBoolean("isPurchased", true).commit();
        ChapterActivity reader = openReader();
        // When isPurchased is set before the reader opens, both jcjkgiVerit and the iobscuSeche
        // web view must be GONE.
        assertEquals(View.GONE, reader.findViewById(R.id.jcjkgiVerit).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.iobscuSeche).getVisibility());
    }
}
