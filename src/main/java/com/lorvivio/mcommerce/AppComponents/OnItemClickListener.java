/*
 * Click listener with two callbacks: by RecyclerView position, and by index with data.
 */
package com.lorvivio.mcommerce.AppComponents;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemClickListener {
    void onItemClicked(RecyclerView parent, int pos, View view);
    boolean onItemClicked(int index, Object data);
}
