// A stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads), which no registry here
// serves; own code written from the app's callers.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner's size. No ad arrives here and AdView sizes nothing by it, so no width or height is kept.
 */
public class AdSize {

    /** A banner as wide as asked (in dp), anchored at the screen's edge. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Width is ignored here.
        return new AdSize();
    }
}
