// A stand-in for com.google.android.ads.consent.ConsentStatus (Google's consent SDK), which no
// registry here serves; own code written from the app's callers.
package com.google.android.ads.consent;

/**
 * The user's answer about personalised ads.
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
