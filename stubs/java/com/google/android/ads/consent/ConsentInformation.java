// A stand-in for com.google.android.ads.consent.ConsentInformation (Google's consent SDK), which no
// registry here serves; own code written from the app's callers.
package com.google.android.ads.consent;

import android.content.Context;

/**
 * What the consent service knows of the user's consent. The service is not here, so no answer is
 * ever had and the status stays UNKNOWN.
 */
public class ConsentInformation {

    private static final ConsentInformation INSTANCE = new ConsentInformation();

    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    public ConsentStatus getConsentStatus() {
        // Always UNKNOWN here; the real SDK returns the stored status.
        return ConsentStatus.UNKNOWN;
    }
}
