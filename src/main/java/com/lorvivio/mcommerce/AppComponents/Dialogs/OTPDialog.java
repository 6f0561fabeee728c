/*
 * Asks for a one-time code inside BaseDialog and compares it locally with the expected value
 * passed in. It calls the caller's callback only on a match and shows a toast otherwise. A resend
 * button requests a new code through Services.generateOtp and replaces the stored value on
 * success. An SMS broadcast receiver copies the first run of digits from incoming messages into
 * the field; it is registered in the constructor and unregistered when the dialog's window is
 * detached.
 */
package com.lorvivio.mcommerce.AppComponents.Dialogs;

import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorvivio.mcommerce.AppComponents.Signup_Login.AutoReadOTP;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import org.json.JSONException;

public class OTPDialog extends BaseDialog {

    EditText txtOtp;
    Button btnResendOtp;
    String otp;
    Context context;
    AutoReadOTP autoReadOTP;

    public OTPDialog(final Context context, final String OTP, final String mobile_no, final Callback confirmCallback) {
        super(context);
        this.context = context;
        this.otp = OTP;
        LinearLayout otpLay = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_otp, null);
        txtOtp = (EditText) otpLay.findViewById(R.id.txtotp);
        btnResendOtp = (Button) otpLay.findViewById(R.id.btnResendOtp);
        btnResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    callResend(mobile_no);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        final Callback _confirmCallback = new Callback() {
            @Override
            public void result(Object _result) {
                // Reads the otp field at tap time, so after a resend the new code is the one
                // checked.
                if (txtOtp.getText().toString().equalsIgnoreCase(otp)) {
                    confirmCallback.result(null);
                } else {
                    UIWidgets.showCustomToast(context, "Wrong OTP. Retry!");
                }
            }
        };

        this.setTitle(context.getString(R.string.enter_otp)).setConfirmButtonText("Submit").setCancelButtonText("Cancel").setCancelCallback(new Callback() {
            @Override
            public void result(Object _result) {
            }
        }).setConfirmCallback(_confirmCallback);
        this.getBodyLay().addView(otpLay);
        autoReadOTP = new AutoReadOTP() {
            @Override
            public void getData(String message) {
                // Keeps only the first run of digits: "Code 4821 expires soon" becomes "4821".
                // Text with no digits does not match, so it is copied unchanged.
                txtOtp.setText(message.replaceAll("(?s)\\D*(\\d+).*", "$1"));
            }
        };
        // Registration uses the constructor's context, and the same context is used to unregister
        // the receiver on detach.
        context.registerReceiver(autoReadOTP, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    private void callResend(String mob) throws JSONException {
        Services services = new Services();
        services.generateOtp(context, mob, new ResultCallback() {

            @Override
            public void success(Object _result) {
                // Overwrites the expected code, so codes from before the resend no longer pass.
                otp = _result.toString();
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
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoReadOTP != null)
            context.unregisterReceiver(autoReadOTP);
    }
}
