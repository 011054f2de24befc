// Stand-in for the Google Mobile Ads SDK, which is not available here. It delivers no ad.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The "no fill" error every load in this stand-in ends with (AdRequest.ERROR_CODE_NO_FILL = 3). */
    static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }
}
