/*
 * Loads and shows one AdMob interstitial at a time, held in an enum-wide field. loadAd requests an
 * ad; on success it stores the ad in interstitial and sets the shared ParlerLorien.admobAdLoaded
 * flag. showAd shows the stored ad only when both are set, so a load must have completed before
 * showAd can return true. Closing a shown ad clears the reference and starts the next load. Load
 * and show failures both increment the shared ParlerLorien.admobRetryCount and reload only while
 * it stays below 3.
 */
package la.bible.catholique.viennenflagel;

import android.content.Context;
import android.location.Location;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import la.bible.catholique.ParlerLorien;

/**
 * Interface to load an AdMob interstitial ad
 */

public enum AdmobInterstitialManager {

    INSTANCE;

    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils preferences = AppUtils.INSTANCE;
    public InterstitialAd interstitial;
    /**
     * Doubles as showAd's result. It is reset only on the ad branch, so in the ad-free branch
     * showAd returns whatever the last call left here.
     */
    private boolean loading;

    AdmobInterstitialManager() {

        loading = false;
    }

    // If ads are removed nothing is shown; otherwise the loaded ad is shown on the given activity
    public synchronized boolean showAd(Context ctx, AppCompatActivity client) {

        boolean isTesting = preferences.isAdFree(ctx);

        if (isTesting) {
            preferences.setAdInfo(ctx, "");
        }
        else {
            // loading tells whether this call showed an ad.
            loading = false;
            // Both checks matter. After a dismissal interstitial is null while admobAdLoaded may
            // still be true, and after a failure the flag is false.
            if (interstitial != null && ParlerLorien.admobAdLoaded) {
                loading = true;
                interstitial.show(client);
            }
        }

        // true when this call showed an ad
        return loading;
    }

    public void loadAd(final Context ctx, final String ad_unit) {

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // The shared user location is attached when it is known; otherwise the request goes out
        // without one.
        Location location = ParlerLorien.userLocation;
        if (location != null) {
            adRequestBuilder.setLocation(location);
        }

        InterstitialAd.load(ctx, ad_unit, adRequestBuilder.build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                interstitial = null;
                ParlerLorien.admobAdLoaded = false;

                // This counter is shared with show failures below. Because the test is count < 3
                // after the increment, a count starting at 0 allows reloads at 1 and 2 and stops
                // at 3.
                ParlerLorien.admobRetryCount++;

                if (ParlerLorien.admobRetryCount < 3) {
                    loadAd(ctx, ad_unit);
                }
                analytics.logEvent(ctx, "Admob", "Interstitial", "Failed: " + loadAdError);
            }

            @Override
            public void onAdLoaded(InterstitialAd ia) {
                // The interstitial reference stays null until an ad is loaded.
                interstitial = ia;
                ParlerLorien.admobAdLoaded = true;
                // The callback is attached per loaded ad and captures the same ctx and ad_unit, so
                // every follow-up load reuses the first call's context.
                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The interstitial ad was closed; load the next one
                        interstitial = null;
                        analytics.logEvent(ctx, "Admob", "Interstitial", "Closed");
                        // The next ad is requested as soon as this one closes, so showAd can
                        // succeed again once the load finishes.
                        loadAd(ctx, ad_unit);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The interstitial ad failed to show.
                        interstitial = null;
                        // Clearing both the reference and the flag keeps showAd from calling show
                        // on an ad that already failed.
                        ParlerLorien.admobAdLoaded = false;

                        ParlerLorien.admobRetryCount++;

                        if (ParlerLorien.admobRetryCount < 3) {
                            loadAd(ctx, ad_unit);
                        }
                        analytics.logEvent(ctx, "Admob", "Interstitial", "Failed: " + adError);
                    }

                });
            }
        });
    }
}
