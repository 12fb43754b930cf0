package com.welriren.hamronepaliradio.Equalizer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The on/off switch of the drawer items and the equalizer screen. setChecked and
 * setOnCheckedChangeListener((view, isChecked) -> ...) come from CompoundButton.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor for a switch declared in XML.
     */
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
