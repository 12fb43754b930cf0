package com.welriren.hamronepaliradio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.welriren.hamronepaliradio.R;

/**
 * The stored sleep-timer state (on/off, the absolute end time in ms, the alarm id) and the app
 * colours that the volume popup uses.
 */
public class SharedPref {

    private static final String PREF_NAME = "setting";
    private static final String KEY_SLEEP_TIME_ON = "isSleepTimeOn";
    private static final String KEY_SLEEP_TIME = "sleepTime";
    private static final String KEY_SLEEP_ID = "sleepID";

    private final Context context;
    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * All three values go in one edit, so a reader sees them change together. apply updates memory
     * at once and writes the disk later.
     */
    public void setSleepTime(Boolean isOn, long time, int id) {
        sharedPreferences.edit()
                .putBoolean(KEY_SLEEP_TIME_ON, isOn)
                .putLong(KEY_SLEEP_TIME, time)
                .putInt(KEY_SLEEP_ID, id)
                .apply();
    }

    public Boolean getIsSleepTimeOn() {
        return sharedPreferences.getBoolean(KEY_SLEEP_TIME_ON, false);
    }

    public long getSleepTime() {
        // 0 when nothing has been stored, which is also the value a cleared timer keeps.
        return sharedPreferences.getLong(KEY_SLEEP_TIME, 0);
    }

    public int getSleepID() {
        return sharedPreferences.getInt(KEY_SLEEP_ID, 0);
    }

    /**
     * Turns the stored timer off when its end time has already passed, e.g. while the app was
     * closed.
     */
    public void setCheckSleepTime() {
        // Compares against wall-clock milliseconds. An end time equal to now counts as passed, and
        // the timer is reset to off, 0 and 0.
        if (getIsSleepTimeOn() && getSleepTime() <= System.currentTimeMillis()) {
            setSleepTime(false, 0, 0);
        }
    }

    public int getFirstColor() {
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public int getSecondColor() {
        return ContextCompat.getColor(context, R.color.colorAccent);
    }
}
