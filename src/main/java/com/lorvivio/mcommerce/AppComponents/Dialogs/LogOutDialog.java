/*
 * Presents a logout confirmation in BaseDialog, using the logout_dialog layout as the body and the
 * menu_logout string as the title, and runs the caller's callback on Ok.
 */
package com.lorvivio.mcommerce.AppComponents.Dialogs;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.R;

public class LogOutDialog extends BaseDialog {
    public LogOutDialog(Context context, Callback callback) {
        super(context);
        LinearLayout logoutDialog = (LinearLayout) this.getLayoutInflater().inflate(R.layout.logout_dialog, null);
        // An empty cancel callback is needed because BaseDialog calls it after dismissing.
        this.setTitle(context.getString(R.string.menu_logout)).setConfirmButtonText("Ok").setCancelButtonText("Cancel").setCancelCallback(new Callback() {
            @Override
            public void result(Object _result) {

            }
        }).setConfirmCallback(callback);
        // MATCH_PARENT makes the body layout fill the fixed-size area that BaseDialog provides.
        this.getBodyLay().addView(logoutDialog, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }
}
