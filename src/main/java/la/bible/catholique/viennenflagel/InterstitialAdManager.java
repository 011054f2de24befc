package la.bible.catholique.viennenflagel;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;

/**
 * Interface to load a Facebook Audience Network interstitial ad
 */

public enum InterstitialAdManager {

    INSTANCE;

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils preferences = AppUtils.INSTANCE;
    public InterstitialAd interstitialAd;

    // If ads are removed this returns true without showing anything;
    //      otherwise it returns whether the loaded Facebook ad, or else the AdMob one, could be shown
    public boolean showAd(Context context) {

        // When ads are removed no ad is shown, the stored ad info is cleared and true is returned.
        boolean isTesting = preferences.isAdFree(context);
        boolean adReturnValue = true;

        if (isTesting) {
            preferences.setAdInfo(context, "");
        }
        else {
            // Short-circuit order matters: show() is only called on a loaded ad, and false means
            // nothing appeared.
            if (interstitialAd == null || !interstitialAd.isAdLoaded() || !interstitialAd.show()) {
                adReturnValue = false;
            }
            // Without a Facebook ad the AdMob interstitial is offered on the same screen.
            if (!adReturnValue && context instanceof AppCompatActivity) {
                adReturnValue = AdmobInterstitialManager.INSTANCE.showAd(context, (AppCompatActivity) context);
            }
        }
        return adReturnValue;
    }

    public void loadAd(Context context) {

        // Each call replaces any earlier ad object with a new one for the unit id in resources.
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.hfidelitVanite));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {

                // Interstitial ad displayed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // Retry loading up to three times
                ParlerLorien.facebookRetryCount++;

                if (ParlerLorien.facebookRetryCount < 3) {
                    loadAd(context);
                }
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {

                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

                // Interstitial ad impression logged callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Load the next ad right away
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Closed");

                boolean isTesting = preferences.isAdFree(context);
                // The same ad object is reloaded for the next showing, unless ads have been
                // removed since.
                if (!isTesting) interstitialAd.loadAd();
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }
}
