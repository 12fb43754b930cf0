// A stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads, its older
// interstitial API), which no registry here serves; own code written from the app's callers.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. The ad service is not here, so none is ever loaded: each loadAd reports a
 * failure to the listener on the main thread after loadAd returns, isLoaded() is false, and show()
 * has nothing to show.
 */
public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    // Nothing is requested from an ad service here, so the unit id goes unused.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdListener.reportNoAd(() -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
