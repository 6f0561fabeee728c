/*
 * Login panel that offers three routes: mobile or email with a password through Services.login,
 * Facebook through LoginManager followed by a Graph "me" request and Services.socialLogin, and
 * Google through GoogleLogIn, whose outcome comes back in result. Each route that succeeds stores
 * the returned Customer in Constants.customer, saves it with UIWidgets.SaveCustomer, and then
 * calls signUpInterface.login. The hosting activity must pass its activity results to
 * onActivityResultRecieved so the Facebook and Google flows can finish, and should call
 * disconnectGoogleClient when done. The context must be an AppCompatActivity, because it is cast
 * both for GoogleLogIn and for the Facebook login call.
 */
package com.lorvivio.mcommerce.AppComponents.Signup_Login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lorvivio.mcommerce.AppComponents.Dialogs.ForgotPasswordDialog;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Customer;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.SocialSdk.GoogleLogIn;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.DeviceInfo;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends LinearLayout implements View.OnClickListener, Callback {
    private EditText txtMobEmail, txtPassword;
    private TextView lblSwitchSignUp, lblForgotPass;
    private Button btnLogin;
    private ImageButton btnClose;
    /**
     * Set only when the Google row is tapped; it stops Google result handling for results that
     * this view did not start.
     */
    private boolean isGoogleClicked = false;
    private GoogleLogIn googleLogIn;
    ForgotPasswordDialog forgotPasswordDialog;
    /**
     * Replaced on each Facebook attempt, and onActivityResultRecieved always feeds the current
     * instance.
     */
    private CallbackManager callbackmanager;
    Context context;
    SignUpInterface signUpInterface;

    /**
     * When closeBtnRequired is false the close button is hidden; the context is cast to
     * AppCompatActivity below, so any other context type fails here.
     */
    public LoginView(Context context, final SignUpInterface signUpInterface, boolean closeBtnRequired) {
        super(context);
        this.context = context;
        this.signUpInterface = signUpInterface;

        // Inflated without a parent and then added to this layout at the end with match-parent
        // sizes.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.login_view, null);

        txtMobEmail = (EditText) view.findViewById(R.id.txtmob_email);
        txtPassword = (EditText) view.findViewById(R.id.txtpassword);

        lblSwitchSignUp = (TextView) view.findViewById(R.id.switch_signup);
        lblSwitchSignUp.setText("Sign Up Now");
        lblSwitchSignUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpInterface.swichToSignup();
            }
        });

        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        btnClose = (ImageButton) view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        if (!closeBtnRequired) {
            btnClose.setVisibility(GONE);
        }

        ((RelativeLayout) view.findViewById(R.id.fb)).setOnClickListener(this);

        ((RelativeLayout) view.findViewById(R.id.google)).setOnClickListener(this);

        lblForgotPass = (TextView) view.findViewById(R.id.btnforgot_pass);
        lblForgotPass.setOnClickListener(this);


        // The Facebook SDK is set up before the CallbackManager is created.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackmanager = CallbackManager.Factory.create();
        // GoogleLogIn is given this view as its Callback, so the sign-in outcome arrives in
        // result.
        googleLogIn = new GoogleLogIn((AppCompatActivity) context, this);

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Offsets 23 to 34 cover "Sign Up Now": "Don't have an account? " is 23 characters long and
     * the link text is 11, ending at the string's length of 34, so editing the sentence means
     * changing both spans.
     */
    private SpannableString createSignUpstring() {
        SpannableString style = new SpannableString("Don't have an account? Sign Up Now");
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                signUpInterface.swichToSignup();
            }
        }, 23, 34, 0);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hyperlink_blue_color)), 23, 34, 0);
        return style;
    }


    /**
     * The close button calls swichToSignup rather than close, so dismissing the login form leads
     * back to sign-up.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                signUpInterface.swichToSignup();
                break;

            case R.id.btnLogin:
                login();
                break;

            case R.id.btnforgot_pass: {
                // The dialog returns the text the user entered, or null when nothing is to be
                // sent; a non-null value is trimmed and passed to resetPass.
                forgotPasswordDialog = new ForgotPasswordDialog(context, new Callback() {
                    @Override
                    public void result(Object response) {
                        if (response != null) {
                            try {
                                new Services().resetPass(context, response.toString().trim(), new ResultCallback() {
                                    @Override
                                    public void success(Object data) {
                                        // On success the server's message is shown, and confirming
                                        // it closes both the forgot-password dialog and the whole
                                        // login host through signUpInterface.close.
                                        new InfoDialog(context, "Success", data.toString(), true, new Callback() {
                                            @Override
                                            public void result(Object response) {
                                                forgotPasswordDialog.dismiss();
                                                signUpInterface.close();
                                            }
                                        }).show();
                                    }

                                    @Override
                                    public void fail(ErrorCodes errorCode, String message) {
                                        // On failure only the forgot-password dialog is closed, so
                                        // the login form stays open for another try.
                                        new InfoDialog(context, "Error", message, true, new Callback() {
                                            @Override
                                            public void result(Object response) {
                                                forgotPasswordDialog.dismiss();
                                            }
                                        }).show();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                forgotPasswordDialog.show();
            }
            break;

            case R.id.fb:
                // The connection is checked before Facebook starts, so no progress dialog opens
                // while offline.
                if (DeviceInfo.isInternetAvailable(context)) {
                    onFbLogin();
                } else {
                    Toast.makeText(context, context.getString(R.string.network_issue), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.google: {
                // The flag is set before SignIn so the later result passes the check in
                // onActivityResultRecieved.
                isGoogleClicked = true;
                googleLogIn.SignIn();
            }
            break;
        }
    }

    private void login() {
        String mobileEmail = txtMobEmail.getText().toString().trim();
        String password = txtPassword.getText().toString().trim();

        if (mobileEmail.isEmpty()) {
            txtMobEmail.setError(context.getString(R.string.cannot_empty));
            return;
        }

        if (password.isEmpty()) {
            txtPassword.setError(context.getString(R.string.cannot_empty));
            return;
        }

        if (mobileEmail.matches("[0-9]{10}")) {
            callLogin(mobileEmail, password);
        } else if (mobileEmail.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            callLogin(mobileEmail, password);
        } else {
            txtMobEmail.setError(context.getString(R.string.invalid_email));
            return;
        }
    }

    /**
     * On failure the message is shown as a toast and only the password is cleared, so the
     * identifier is kept for a retry; a JSONException from building the request is only printed.
     */
    private void callLogin(String mobileEmail, String password) {
        try {
            new Services().login(context, mobileEmail, password, new ResultCallback() {
                @Override
                public void success(Object data) {
                    // The result is cast to Customer, so Services.login is expected to pass a
                    // Customer on success.
                    Constants.customer = (Customer) data;
                    UIWidgets.SaveCustomer(context, Constants.customer);
                    signUpInterface.login();
                }

                @Override
                public void fail(ErrorCodes errorCode, String message) {
                    UIWidgets.showCustomToast(context, message);
                    txtPassword.setText("");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every result goes to the Facebook manager, but Google handling runs only for RC_SIGN_IN
     * results after the Google row was tapped in this view.
     */
    public void onActivityResultRecieved(int requestCode, int resultCode, Intent data) {
        callbackmanager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GoogleLogIn.RC_SIGN_IN && isGoogleClicked) {
            googleLogIn.onActivityResult(data);
        }
    }

    /**
     * A fresh CallbackManager is made for each attempt, and a progress dialog that cannot be
     * cancelled stays up until one of onCompleted, onCancel or onError dismisses it. The login
     * outcome arrives later through onActivityResultRecieved, which feeds this manager.
     */
    private void onFbLogin() {
        callbackmanager = CallbackManager.Factory.create();

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please Wait...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("email", "user_friends", "public_profile"));

        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                // Nothing is sent when the Graph call reports an error. getString
                                // throws JSONException when a field such as email is missing from
                                // the profile, which skips signUp, but the dialog is still
                                // dismissed afterwards.
                                if (response.getError() == null) {
                                    try {
                                        String res = String.valueOf(object);
                                        String email = object.getString("email");
                                        String userId = object.getString("id");
                                        String userName = object.getString("name");

                                        HashMap values = new HashMap<>();

                                        values.put("name", object.getString("name"));
                                        values.put("userid", object.getString("id"));
                                        values.put("email", object.getString("email"));
                                        values.put("mobile", "");
                                        values.put("password", "");
                                        values.put("state", "");
                                        values.put("city", "");
                                        values.put("address", "");
                                        values.put("devicetype", "Android");
                                        values.put("deviceid", "");
                                        values.put("type", "FB");
                                        values.put("mode", "R");
                                        values.put("euid", "");

                                        // The "fb" type tells socialLogin which provider the id
                                        // belongs to.
                                        signUp(email, userId, userName, "fb");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                dialog.dismiss();
                            }

                        });
                Bundle parameters = new Bundle();
                // The fields list is what makes email appear in the returned profile object.
                parameters.putString("fields", "id, name, link, picture, email, gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("FB", "On cancel");
                dialog.dismiss();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("FB", exception.toString());
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the provider id, email and name to socialLogin; success is handled the same way as a
     * password login, while failure shows only a toast and leaves the form as it is.
     */
    private void signUp(final String email, final String id, String name, String msType) {
        try {
            new Services().socialLogin(context, id, email, name, msType, new ResultCallback() {
                @Override
                public void success(Object data) {
                    Constants.customer = (Customer) data;
                    UIWidgets.SaveCustomer(context, Constants.customer);
                    signUpInterface.login();
                }

                @Override
                public void fail(ErrorCodes errorCode, String message) {
                    UIWidgets.showCustomToast(context, message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The data is expected to be a Boolean from GoogleLogIn: null is ignored, true reads the
     * account that googleLogIn holds, and false shows an error toast.
     */
    @Override
    public void result(Object data) {
        if (data != null) {
            if ((boolean) data) {
                String email = googleLogIn.acct.getEmail();
                String userId = googleLogIn.acct.getId();
                String userName = googleLogIn.acct.getDisplayName();

                HashMap values = new HashMap<>();
                values.put("name", userName);
                values.put("userid", userId);
                values.put("email", email);
                values.put("mobile", "");
                values.put("password", "");
                values.put("state", "");
                values.put("city", "");
                values.put("address", "");
                values.put("devicetype", "Android");
                values.put("deviceid", "");
                values.put("type", "FB");
                values.put("mode", "R");
                values.put("euid", "");

                // "g" marks the account as Google for socialLogin.
                signUp(email, userId, userName, "g");
            } else {
                Toast.makeText(context, "Error in Google SignIn", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hosts call this when they are destroyed so the Google client does not stay connected.
     */
    public void disconnectGoogleClient() {
        googleLogIn.disconnectClient();
    }
}
