package com.welriren.hamronepaliradio.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.ads.consent.ConsentInformation;
import com.google.android.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;

/**
 * Builds every ad request after the user's consent: ads are personalised only when the user has
 * said yes to that. Until the consent service answers, the status is UNKNOWN and ads are asked for
 * non-personalised.
 */
public class GDPR {

    private static ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    /**
     * Takes the user's current consent from the consent service; called before ad requests.
     */
    public static void updateConsentStatus(Activity activity) {
        // Read once and kept. getAdRequest uses this last value until the next call.
        consentStatus = ConsentInformation.getInstance(activity).getConsentStatus();
    }

    /**
     * The request that the ad calls load. Without consent to personalised ads, it carries
     * "npa" = "1" for AdMob, which asks for non-personalised ads.
     */
    public static AdRequest getAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Every status other than PERSONALIZED, including UNKNOWN and NON_PERSONALIZED, gets the
        // npa extra.
        if (consentStatus != ConsentStatus.PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
