// Stand-in for the Google Mobile Ads SDK, which is not available here. It delivers no ad.
// No instance is ever made: AdLoader never calls OnNativeAdLoadedListener.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
