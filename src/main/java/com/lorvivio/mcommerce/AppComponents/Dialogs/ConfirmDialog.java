/*
 * Turns BaseDialog into a yes/no prompt. The message goes into the logout_dialog layout's message
 * view, the buttons read OK and Cancel, and the caller's callback runs on OK.
 */
package com.lorvivio.mcommerce.AppComponents.Dialogs;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.R;

public class ConfirmDialog extends BaseDialog {

    public ConfirmDialog(Context context, String title, String msg, Callback callback) {
        super(context);
        LinearLayout logoutDialog = (LinearLayout) getLayoutInflater().inflate(R.layout.logout_dialog, null);
        TextView logout_msg = (TextView) logoutDialog.findViewById(R.id.message);
        logout_msg.setText(msg);
        // Cancel gets an empty callback because BaseDialog calls it unconditionally after
        // dismissing.
        this.setTitle(title).setConfirmButtonText("OK").setCancelButtonText("Cancel").setCancelCallback(new Callback() {
            @Override
            public void result(Object _result) {

            }
        }).setConfirmCallback(callback);
        this.getBodyLay().addView(logoutDialog);
    }


}
