// A stand-in for com.labo.kaji.relativepopupwindow.RelativePopupWindow, which no registry here
// serves; own code written from the app's callers.
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow shown at a place relative to an anchor view: above, below or over its middle, and
 * to its left, to its right or centred on it.
 */
public class RelativePopupWindow extends PopupWindow {

    // Vertical positions.
    public static final int VERTICAL_CENTER = 0;
    public static final int VERTICAL_ABOVE = 1;
    public static final int VERTICAL_BELOW = 2;

    // Horizontal positions.
    public static final int HORIZONTAL_CENTER = 0;
    public static final int HORIZONTAL_LEFT = 1;
    public static final int HORIZONTAL_RIGHT = 2;

    public RelativePopupWindow(Context context) {
        super(context);
    }

    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View contentView = getContentView();
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(unspecified, unspecified);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        // showAsDropDown places the popup's top left corner at the anchor's bottom left corner,
        // moved by the offsets.
        int yoff;
        switch (vertPos) {
            case VERTICAL_ABOVE:
                yoff = -anchor.getHeight() - height;
                break;
            case VERTICAL_BELOW:
                yoff = 0;
                break;
            default:
                yoff = -(anchor.getHeight() + height) / 2;
                break;
        }
        int xoff;
        switch (horizPos) {
            case HORIZONTAL_LEFT:
                xoff = -width;
                break;
            case HORIZONTAL_RIGHT:
                xoff = anchor.getWidth();
                break;
            default:
                xoff = (anchor.getWidth() - width) / 2;
                break;
        }
        showAsDropDown(anchor, xoff, yoff);
    }
}
