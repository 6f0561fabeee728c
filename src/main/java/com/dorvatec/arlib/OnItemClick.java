/*
 * Callback that receives a clicked item's adapter position and its view.
 */
package com.dorvatec.arlib;

import android.view.View;

public interface OnItemClick {
    void onClick(int position, View view);
}
