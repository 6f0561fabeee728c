/*
 * Collects an email address for password recovery inside BaseDialog, validating it before handing
 * the trimmed value to the caller's callback.
 */
package com.lorvivio.mcommerce.AppComponents.Dialogs;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.R;

public class ForgotPasswordDialog extends BaseDialog {
    EditText txtMobEmail;

    public ForgotPasswordDialog(final Context context, final Callback confirmCallback) {
        super(context);
        LinearLayout forgotPassword = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_forgot_pass, null);
        txtMobEmail = (EditText) forgotPassword.findViewById(R.id.txtmob_email);
        this.setTitle(context.getString(R.string.forgot_pass)).setConfirmButtonText("Recover").setCancelButtonText("Cancel").setCancelCallback(new Callback() {
            @Override
            public void result(Object _result) {

            }
        }).setConfirmCallback(new Callback() {
            @Override
            public void result(Object _result) {
                // Runs on Recover. Since BaseDialog keeps the dialog open on submit, error markers
                // stay visible, and closing after success is left to the caller.
                if (txtMobEmail.getText().toString().trim().isEmpty()) {
                    txtMobEmail.setError(context.getString(R.string.cannot_empty));
                } else if (!txtMobEmail.getText().toString().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                    txtMobEmail.setError(context.getString(R.string.invalid_email));
                } else {
                    confirmCallback.result(txtMobEmail.getText().toString().trim());
                }
            }
        });
        this.getBodyLay().addView(forgotPassword);
    }


}
