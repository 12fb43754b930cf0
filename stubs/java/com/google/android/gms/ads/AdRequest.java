// A stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads), which no registry here
// serves; own code written from the app's callers.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for an ad, with the extras handed to an ad network (GDPR puts "npa" = "1" there to
 * ask for non-personalised ads).
 */
public class AdRequest {

    // The code of the failure that every load reports here: no ad to fill the request.
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(networkExtras));
        }
    }
}
