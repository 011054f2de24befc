// Stand-in for the Google Mobile Ads SDK, which is not available here. It delivers no ad.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
