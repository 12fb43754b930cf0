// A stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads), which no registry here
// serves; own code written from the app's callers.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The banner view. It is a real (empty) view, so a container can hold it. The ad service is not
 * here, so no ad ever arrives: each loadAd reports a failure to the listener on the main thread
 * after loadAd returns, to whichever listener is set by then.
 */
public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    // Nothing is requested from an ad service here, so the unit id and the size go unused.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdListener.reportNoAd(() -> adListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Frees nothing here; the real AdView destroys its ad.
     */
    public void destroy() {
    }
}
