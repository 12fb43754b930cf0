// A stand-in for com.muddzdev.styleabletoastlibrary.StyleableToast, which no registry here serves;
// own code written from the app's callers.
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short Toast whose text is drawn in the colours of a style: the style's
 * android:colorBackground behind the text and its android:textColor for the text.
 */
public class StyleableToast {

    // Sorted by attribute id, as obtainStyledAttributes needs: colorBackground, then textColor.
    private static final int[] STYLE_ATTRS = {android.R.attr.colorBackground, android.R.attr.textColor};
    private static final int PADDING_DP = 12;

    private final Toast toast;

    private StyleableToast(Toast toast) {
        this.toast = toast;
    }

    public static StyleableToast makeText(Context context, String text, int style) {
        TypedArray typedArray = context.obtainStyledAttributes(style, STYLE_ATTRS);
        int backgroundColor = typedArray.getColor(0, Color.DKGRAY);
        int textColor = typedArray.getColor(1, Color.WHITE);
        typedArray.recycle();

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setBackgroundColor(backgroundColor);
        int padding = Math.round(PADDING_DP * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setView(textView);
        return new StyleableToast(toast);
    }

    public void show() {
        toast.show();
    }
}
