/*
 * A blank view that is as wide as its parent allows and exactly as tall as the top system window
 * inset. onApplyWindowInsets records that inset, and onMeasure returns it as the view's height.
 */
package com.welriren.hamronepaliradio.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

public class StatusBarView extends View {
    private int mStatusBarHeight;

    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // set view stable
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // get SystemInsetTop
            mStatusBarHeight = insets.getSystemWindowInsetTop();
            // consume the system window insets
            insets = insets.consumeSystemWindowInsets();
        }
        return insets;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; the view measures 0 tall until insets arrive, and always on
        // releases below Lollipop.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mStatusBarHeight);
    }
}
