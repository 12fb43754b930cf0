// A stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads), which no registry here
// serves; own code written from the app's callers.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/**
 * Hears what happens to an ad. Every method does nothing, so a caller overrides only the ones it
 * needs. Here no ad ever arrives, so only onAdFailedToLoad is ever called.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    /**
     * Tells the listener set by then that no ad arrived, on the main thread after the caller
     * returns, as the ad service does.
     */
    static void reportNoAd(Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener.get() != null) {
                listener.get().onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show."));
            }
        });
    }
}
