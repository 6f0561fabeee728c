/*
 * Callback for a click on a list item at a position, passing two untyped extra objects.
 */
package com.lorvivio.mcommerce.Pojo;

import android.view.View;

public interface OnRecyclerViewItemClick
{
    void onItemClick(View v, int position, Object obj1, Object obj2);
}
