/*
 * Ends playback when a sleep-timer broadcast arrives: it clears the stored timer if one is set,
 * then asks RadioService to stop with its ACTION_STOP intent.
 */
package com.welriren.hamronepaliradio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welriren.hamronepaliradio.services.RadioService;

public class SleepTimeReceiver extends BroadcastReceiver {
    public SleepTimeReceiver() {
    }

    SharedPref sharedPref;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
                sharedPref = new SharedPref(context);
                if (sharedPref.getIsSleepTimeOn()){
                    sharedPref.setSleepTime(false,0,0);
                }
                Intent stopIntent = new Intent(context, RadioService.class);
                stopIntent.setAction(RadioService.ACTION_STOP);
                context.startService(stopIntent);

        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }
}
