package com.welriren.hamronepaliradio.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.Locale;

/**
 * Helpers shared by the screens: the network check, the time conversions of the player and the
 * sleep timer, and the banner's size and request.
 */
public class Tools {

    private final Context context;

    public Tools(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The timer dialog's "hours:minutes" text as milliseconds, for example "1:30" is 5,400,000.
     */
    public long convertToMilliSeconds(String time) {
        // Needs at least "h:m". Any part after the minutes is ignored.
        String[] parts = time.split(":");
        long hours = Long.parseLong(parts[0]);
        long minutes = Long.parseLong(parts[1]);
        return (hours * 60 + minutes) * 60 * 1000;
    }

    /**
     * A duration text, "mm:ss" or "h:mm:ss", as milliseconds, for example "4:00" is 240,000.
     */
    public static long calculateTime(String duration) {
        long seconds = 0;
        for (String part : duration.split(":")) {
            // Each part shifts the total by 60, so "1:02:03" is (1 * 60 + 2) * 60 + 3 = 3,723
            // seconds. trim allows spaces around the parts.
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }

    /**
     * How far the position is through the total, in whole percent: 60,000 of 240,000 is 25.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // Multiplying before dividing keeps precision. totalDuration must be above zero.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * The position at that percentage of the total: 50 of 240,000 is 120,000.
     */
    public static long getSeekFromPercentage(int percentage, long totalDuration) {
        // For example, 25 of 240,000 is 60,000.
        return totalDuration * percentage / 100;
    }

    /**
     * Milliseconds as timer text: "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // For example, 3,723,000 gives "1:02:03" and 125,000 gives "2:05".
        long hours = milliseconds / (60 * 60 * 1000);
        long minutes = milliseconds / (60 * 1000) % 60;
        long seconds = milliseconds / 1000 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * An anchored adaptive banner as wide as the screen.
     */
    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Converts pixels to dp, which the adaptive size expects: 1080 px at density 2.625 is 411
        // dp.
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static AdRequest getAdRequest(Activity activity) {
        return GDPR.getAdRequest(activity);
    }
}
