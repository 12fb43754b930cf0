/*
 * Turns a media-button key press into a toggle command for RadioService, but only while a service
 * instance exists. Other actions, missing key events and key releases start nothing.
 */
package com.welriren.hamronepaliradio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Received!", Toast.LENGTH_SHORT).show();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        // Only ACTION_DOWN is handled, so a press and its release toggle once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            //do nothing
        } else {
            if (RadioService.getInstance() != null) {
                Intent start = new Intent(context, RadioService.class);
                start.setAction(RadioService.ACTION_TOGGLE);
                context.startService(start);
            }
        }
        // Every intent that reaches here is aborted, so lower-priority receivers of an ordered
        // broadcast miss it.
        abortBroadcast();
    }

}
