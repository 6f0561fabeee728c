/*
 * Fills BaseInfoDialog with a centered message text, an OK button and the caller's callback. It
 * blocks dismissal by the back button and by outside touches, so OK is the only way out.
 */
package com.lorvivio.mcommerce.AppComponents.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.UIWidgets;

public class InfoDialog extends BaseInfoDialog {
    public InfoDialog(Context context, String title, String msg, boolean cancelable, Callback callback) {

        super(context);
        TextView msgTv = new TextView(context);
        msgTv.setText(msg);
        msgTv.setTextColor(context.getResources().getColor(R.color.heading_textcolor));
        msgTv.setTextSize(14);
        msgTv.setPadding(5, 5, 5, 5);
        // A minimum of six lines keeps short messages from producing a tiny dialog.
        msgTv.setMinLines(6);
        msgTv.setGravity(Gravity.CENTER);
        // A title of "Error" in any case, for example "ERROR", is shown as "Information"; other
        // titles pass through unchanged.
        title = title.equalsIgnoreCase("Error") ? "Information" : title;
        this.setTitle(title).setConfirmCallback(callback).setConfirmButtonText("OK");
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.getBodyLay().addView(msgTv, new LinearLayout.LayoutParams(UIWidgets.dpToPx(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
