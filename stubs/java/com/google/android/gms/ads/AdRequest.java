// A stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads), which no registry here
// serves; own code written from the app's callers.
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * One request for an ad. Nothing is requested from an ad network here, so the extras handed to
 * one (GDPR puts "npa" = "1" there to ask for non-personalised ads) go unused.
 */
public class AdRequest {

    // The code of the failure that every load reports here: no ad to fill the request.
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            // Extras are dropped here, unlike the real builder.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
