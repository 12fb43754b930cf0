/*
 * Gives every RecyclerView item the same offset on all four sides. Because neighboring items each
 * add their own offset, an offset of 8 px gives 16 px between items and 8 px at the list edges.
 */
package com.welriren.hamronepaliradio.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        // The dimension resource is converted to whole pixels for the current screen density.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set( mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
