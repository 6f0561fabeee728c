/*
 * Builds the registration form as a LinearLayout. The constructor inflates the layout, wires the
 * buttons and the terms link, and shows either the close button or the skip label depending on
 * isCloseOption. A tap on the signup button runs signUp, which validates the fields in a fixed
 * order. Once every check passes and the terms box is ticked, signUp calls the signup service.
 * Navigation and outcomes are not handled here: they go out through the SignUpInterface passed in,
 * via close, skip, swichToLogin and signUp.
 */
package com.lorvivio.mcommerce.AppComponents.Signup_Login;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.BaseActivity;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.AppComponents.Dialogs.OTPDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Customer;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import org.json.JSONException;

public class RegisterView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private EditText txtEmail, txtMobile, txtFirstName, txtLastName, txtPass, txtConfPass;
    private TextView lblTermsUse, lblSkipReg;
    private CheckBox chkTermsAgree;
    private ImageButton btnClose;
    private Button btnSignup, btnLogin;

    /**
     * Receives every navigation and result event from this view, and the click handlers call it
     * without a null check.
     */
    private SignUpInterface signUpInterface;

    public RegisterView(Context context, SignUpInterface signUpInterface, boolean isCloseOption) {
        super(context);
        this.context = context;
        this.signUpInterface = signUpInterface;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout params on the XML root are ignored. The view is
        // attached at the end with explicit MATCH_PARENT params instead.
        View view = inflater.inflate(R.layout.register_view, null);
        txtEmail = (EditText) view.findViewById(R.id.txt_email);
        txtMobile = (EditText) view.findViewById(R.id.txt_mob);
        txtFirstName = (EditText) view.findViewById(R.id.txt_first_name);
        txtLastName = (EditText) view.findViewById(R.id.txt_last_name);
        txtPass = (EditText) view.findViewById(R.id.txtpassword);
        txtConfPass = (EditText) view.findViewById(R.id.txtconf_password);
        btnSignup = (Button) view.findViewById(R.id.btnSignup);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        lblTermsUse = (TextView) view.findViewById(R.id.agreeTxt);
        lblSkipReg = (TextView) view.findViewById(R.id.txtskipreg);
        chkTermsAgree = (CheckBox) view.findViewById(R.id.chkAgree);
        btnClose = (ImageButton) view.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                signUpInterface.close();
            }
        });

        // Exactly one of the close button and the skip label stays visible: close when
        // isCloseOption is true, skip when it is false.
        if (!isCloseOption) {
            btnClose.setVisibility(GONE);
        }

        if (isCloseOption)
            lblSkipReg.setVisibility(GONE);


        btnSignup.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        lblSkipReg.setOnClickListener(this);

        // The movement method lets the ClickableSpan in the agreement text receive taps; without
        // it the link would be drawn but would not respond.
        lblTermsUse.setMovementMethod(LinkMovementMethod.getInstance());
        lblTermsUse.setText(createAgreementString());

        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns false for null. Otherwise it uses matches() rather than find(), so the entire string
     * must fit the platform email pattern, not just a part of it.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. A JSONException from signUp is only printed, so the form stays as
        // it is and the user sees no message.
        switch (view.getId()) {
            case R.id.btnSignup:
                try {
                    signUp();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnLogin:
                login();
                break;
            case R.id.txtskipreg:
                signUpInterface.skip();
                break;
        }
    }

    private void login() {
        signUpInterface.swichToLogin();
    }

    /**
     * Checks first name, last name, email, password and confirmation in that order and stops at
     * the first failure, so only one field shows an error at a time. Inputs are trimmed first:
     * "abc12 " counts as five characters and fails the six-character minimum, and passwords that
     * differ only in surrounding spaces count as equal.
     */
    private void signUp() throws JSONException {
        String email, mobile = "", pass, confpass, firstname, lastname;
        email = txtEmail.getText().toString().trim();
        pass = txtPass.getText().toString().trim();
        confpass = txtConfPass.getText().toString().trim();
        firstname = txtFirstName.getText().toString().trim();
        lastname = txtLastName.getText().toString().trim();

        if (firstname.isEmpty()) {
            txtFirstName.setError(context.getString(R.string.cannot_empty));
            return;
        }
        if (lastname.isEmpty()) {
            txtLastName.setError(context.getString(R.string.cannot_empty));
            return;
        }
        if (email.isEmpty()) {
            txtEmail.setError(context.getString(R.string.cannot_empty));
            return;
        }
        if (!isValidEmail(email)) {
            txtEmail.setError(context.getString(R.string.email_not_valid));
            return;
        }
        if (pass.isEmpty()) {
            txtPass.setError(context.getString(R.string.cannot_empty));
            return;
        }
        if (pass.length() < 6) {
            txtPass.setError(context.getString(R.string.pass_length_error));
            return;
        }
        if (confpass.isEmpty()) {
            txtConfPass.setError(context.getString(R.string.cannot_empty));
            return;
        }

        if (!pass.equals(confpass)) {
            txtConfPass.setError(context.getString(R.string.confirm_pass_error));
            return;
        }

        // The terms check comes after all field checks and reports through a toast, not a field
        // error. The mobile number is read only here and is passed on unvalidated, possibly empty.
        if (!chkTermsAgree.isChecked()) {
            UIWidgets.showCustomToast(context, context.getString(R.string.error_terms));
        } else {
            mobile = txtMobile.getText().toString().trim();
            callSignUpService(firstname, lastname, email, mobile, pass);
        }
    }

    private void callOTPDialog(String mobile, String email, String otp) {
        OTPDialog dialog = new OTPDialog(context, otp, mobile, new Callback() {
            @Override
            public void result(Object object) {

            }
        });
        dialog.show();
    }


    /**
     * A JSONException thrown by the signup call is caught here and only printed, and neither
     * callback runs in that case.
     */
    private void callSignUpService(String firstname, String lastname, String email, String mobile,
                                   String pass) {
        try {
            Services services = new Services();
            services.signup(context, firstname, lastname, email, mobile, pass, new ResultCallback() {
                @Override
                public void success(Object result) {
                    // The customer is stored in Constants and persisted before the listener is
                    // told, so whatever handles signUp can already read Constants.customer.
                    Constants.customer = (Customer) result;
                    UIWidgets.SaveCustomer(context, Constants.customer);
                    signUpInterface.signUp();
                }

                @Override
                public void fail(ErrorCodes errorCode, String errorMessage) {
                    // Shows the server's message. When the dialog reports back, both password
                    // fields are cleared, while the name, email and mobile entries are kept for
                    // another attempt.
                    InfoDialog dialog = new InfoDialog(context, "Error", errorMessage, true, new Callback() {
                        @Override
                        public void result(Object object) {
                            txtPass.setText("");
                            txtConfPass.setText("");
                        }
                    });
                    dialog.show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the agreement sentence with "Terms of Use" both clickable and tinted. The span
     * offsets are fixed, so any change to the sentence text means recomputing them.
     */
    private SpannableString createAgreementString() {
        String text = "I agree with the Terms of Use";
        SpannableString spannableString = new SpannableString(text);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Opens the terms page in a WebViewFragmentDialog, with the title and url passed
                // as bundle arguments. The cast requires this view's context to be a BaseActivity;
                // any other context makes the tap throw ClassCastException.
                WebViewFragmentDialog termsDialog = new WebViewFragmentDialog();
                Bundle bundle = new Bundle();
                bundle.putString("title", "Terms of use");
                bundle.putString("url", Constants.TERMS_OF_USE);
                termsDialog.setArguments(bundle);
                termsDialog.show(((BaseActivity)context).getSupportFragmentManager(),"TC");
            }
        };
        // "Terms of Use" spans characters 17 to 29
        spannableString.setSpan(clickableSpan, 17, 29, 0);
        spannableString.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.heading_textcolor)), 17, 29, 0);
        return spannableString;
    }
}
