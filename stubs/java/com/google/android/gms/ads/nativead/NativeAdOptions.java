// A stand-in for com.google.android.gms.ads.nativead.NativeAdOptions (Google Mobile Ads), which no
// registry here serves; own code written from the app's callers.
package com.google.android.gms.ads.nativead;

/**
 * How native ads are asked for. The app asks with the defaults only, so there is nothing to set.
 */
public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
