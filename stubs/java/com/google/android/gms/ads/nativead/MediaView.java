// A stand-in for com.google.android.gms.ads.nativead.MediaView (Google Mobile Ads), which no
// registry here serves; own code written from the app's callers.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The area where a native ad's image or video goes: a plain view that layouts can hold.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
