/*
 * Immutable style for TemplateView, made through its Builder. Its only setting is the main
 * background color, which TemplateView.setStyles puts on its background view.
 */
package com.welriren.hamronepaliradio.adsManager;

import android.graphics.drawable.ColorDrawable;

/**
 * How a TemplateView is drawn: the background behind the whole native ad.
 */
public class NativeTemplateStyle {

    private final ColorDrawable mainBackgroundColor;

    private NativeTemplateStyle(ColorDrawable mainBackgroundColor) {
        this.mainBackgroundColor = mainBackgroundColor;
    }

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {

        private ColorDrawable mainBackgroundColor;

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            this.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        /**
         * If withMainBackgroundColor was never called, the style's background is null.
         */
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle(mainBackgroundColor);
        }
    }
}
