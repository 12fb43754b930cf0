// A stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads), which no
// registry here serves; own code written from the app's callers.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * A native ad: the parts that adsManager.TemplateView shows. Abstract, as the ad service makes the
 * ads; no ad arrives here, so only a test hands one to a view.
 */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    /**
     * The ad's icon, or null when it has none.
     */
    public abstract Image getIcon();

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
