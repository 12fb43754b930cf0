// A stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads), which no registry here
// serves; own code written from the app's callers.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Starts the ads SDK. The ad service is not here, so there is nothing to start.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
