/*
 * Callback receiving a clicked item's view and its adapter position.
 */
package com.test.gallerywithlist;

import android.view.View;

public interface OnRecyclerViewItemClick {
    void onItemClick(View view, int pos);
}
