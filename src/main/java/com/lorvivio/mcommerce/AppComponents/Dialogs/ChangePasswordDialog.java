/*
 * Shows a full-screen form for changing the signed-in customer's password. It displays the email
 * and mobile from Constants.customer, checks the three password fields on submit, and sends the
 * old and new values through Services.changePass. The server result comes back through a
 * ResultCallback. Success opens an InfoDialog whose OK button closes this form; failure opens an
 * InfoDialog with the error message and leaves the form open for another try. The close icon
 * dismisses the form without any request.
 */
package com.lorvivio.mcommerce.AppComponents.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;

import org.json.JSONException;

public class ChangePasswordDialog extends Dialog implements View.OnClickListener {

    View v;
    Button btnSubmit;
    EditText oldPass, newPass, confirmPass;
    ImageView imgClose;
    TextView txtEmailUser, txtMobile;
    private Context context;

    public ChangePasswordDialog(final Context context) {
        // The FullScreenDialog style together with FILL_PARENT layout params makes the form cover
        // the whole screen rather than a centered box.
        super(context, R.style.FullScreenDialog);
        this.setCanceledOnTouchOutside(false);
        this.context = context;

        //Create the root views
        v = getLayoutInflater().inflate(R.layout.change_password_dialog, null);
        //Add views to the dialog window
        ViewGroup.LayoutParams alp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        this.addContentView(v, alp);
        btnSubmit = (Button) v.findViewById(R.id.btn_change_password_submit);
        imgClose = (ImageView) v.findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);
        oldPass = (EditText) v.findViewById(R.id.old_password);
        newPass = (EditText) v.findViewById(R.id.new_password);
        confirmPass = (EditText) v.findViewById(R.id.confirm_password);
        txtEmailUser = (TextView) v.findViewById(R.id.txt_email_user);
        txtMobile = (TextView) v.findViewById(R.id.txt_mobile);
        // An empty email or mobile is shown as "NA" so the label never appears blank.
        txtEmailUser.setText(Constants.customer.getEmail().isEmpty() ? "NA" : Constants.customer.getEmail());
        txtMobile.setText(Constants.customer.getMobile().isEmpty() ? "NA" : Constants.customer.getMobile());

        btnSubmit.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_password_submit:

                // Checks run in order and stop at the first problem, so only one field shows an
                // error per tap; with all fields blank, only the old password field is marked.
                if (oldPass.getText().toString().trim().isEmpty()) {
                    oldPass.setError(context.getString(R.string.cannot_empty));
                } else if (newPass.getText().toString().trim().isEmpty()) {
                    newPass.setError(context.getString(R.string.cannot_empty));
                } else if (confirmPass.getText().toString().trim().isEmpty()) {
                    confirmPass.setError(context.getString(R.string.cannot_empty));
                } else if (!confirmPass.getText().toString().equals(newPass.getText().toString())) {
                    confirmPass.setError(context.getString(R.string.confirm_pass_error));
                } else {
                    try {
                        // The values are sent untrimmed, so surrounding spaces become part of the
                        // passwords.
                        new Services().changePass(context, oldPass.getText().toString(), newPass.getText().toString(), new ResultCallback() {

                            @Override
                            public void success(Object response) {
                                new InfoDialog(context, "Success", context.getString(R.string.success_change_pass),
                                        true, new Callback() {
                                    @Override
                                    public void result(Object data) {
                                        // dismiss here refers to the outer ChangePasswordDialog,
                                        // so the form closes only after the user acknowledges
                                        // success.
                                        dismiss();
                                    }
                                }).show();

                            }

                            @Override
                            public void fail(ErrorCodes _errorcode, String errMsg) {
                                new InfoDialog(context, "Error", errMsg,
                                        true, new Callback() {
                                    @Override
                                    public void result(Object data) {
                                    }
                                }).show();
                            }
                        });
                    } catch (JSONException e) {
                        // A JSONException raised while building the request is only printed; no
                        // dialog is shown and the form stays as it was.
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.img_close:
                ChangePasswordDialog.this.dismiss();
                break;

        }

    }

}
