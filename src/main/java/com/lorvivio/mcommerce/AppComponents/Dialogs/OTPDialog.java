package com.lorvivio.mcommerce.AppComponents.Dialogs;

import android.content.Context;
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
                if (txtOtp.getText().toString().equalsIgnoreCase(OTP)) {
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
    }

    private void callResend(String mob) throws JSONException {
        Services services = new Services();
        services.generateOtp(context, mob, new ResultCallback() {

            @Override
            public void success(Object _result) {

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
