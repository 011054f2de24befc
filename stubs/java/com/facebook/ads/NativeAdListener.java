// Stand-in for the Facebook Audience Network SDK, which is not available here. It delivers no ad.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
