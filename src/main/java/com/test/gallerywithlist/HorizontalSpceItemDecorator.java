/*
 * Leaves a fixed gap of horSpace pixels to the right of every item, the last one included, to
 * space out the horizontal thumbnails.
 */
package com.test.gallerywithlist;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalSpceItemDecorator extends RecyclerView.ItemDecoration {

    int horSpace;

    public HorizontalSpceItemDecorator(int horSpace) {
        this.horSpace = horSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = horSpace;
    }
}
