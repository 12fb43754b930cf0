// A stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads), which no registry
// here serves; own code written from the app's callers.
package com.google.ads.mediation.admob;

/**
 * The AdMob network adapter. Only its class is used: as the key under which an AdRequest carries
 * the extras meant for AdMob (GDPR's "npa").
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
