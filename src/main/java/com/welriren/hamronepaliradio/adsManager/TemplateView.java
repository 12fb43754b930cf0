package com.welriren.hamronepaliradio.adsManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.welriren.hamronepaliradio.R;

/**
 * Shows one native ad in its own layout (native_ad_template): the ad's icon, headline, body and
 * call to action, over the background that setStyles gives it.
 */
public class TemplateView extends FrameLayout {

    private final View background;
    private final ImageView icon;
    private final TextView headline;
    private final TextView body;
    private final Button callToAction;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot set to true, the template's views go under this FrameLayout, so the
        // findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.native_ad_template, this, true);
        background = findViewById(R.id.native_ad_background);
        icon = findViewById(R.id.native_ad_icon);
        headline = findViewById(R.id.native_ad_headline);
        body = findViewById(R.id.native_ad_body);
        callToAction = findViewById(R.id.native_ad_call_to_action);
    }

    public void setStyles(NativeTemplateStyle styles) {
        // The given drawable replaces the template's own background.
        background.setBackground(styles.getMainBackgroundColor());
    }

    /**
     * Each call overwrites the texts of an earlier ad. An earlier icon stays when the new ad has
     * none.
     */
    public void setNativeAd(NativeAd nativeAd) {
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());
        // An ad without an icon keeps the placeholder.
        NativeAd.Image adIcon = nativeAd.getIcon();
        if (adIcon != null) {
            icon.setImageDrawable(adIcon.getDrawable());
        }
    }
}
