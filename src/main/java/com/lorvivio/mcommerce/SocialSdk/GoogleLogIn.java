package com.lorvivio.mcommerce.SocialSdk;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.lorvivio.mcommerce.NetworkController.Callback;

/**
 * Google sign-in for one activity. SignIn opens the sign-in screen for request code 9001; the host
 * passes that result to onActivityResult, which fills acct and reports Boolean.TRUE, or
 * Boolean.FALSE when the sign-in failed or was cancelled.
 */
public class GoogleLogIn {
    public static final int RC_SIGN_IN = 9001;

    private AppCompatActivity activity;
    private Callback callback;
    private GoogleSignInClient googleSignInClient;
    public GoogleSignInAccount acct;

    public GoogleLogIn(AppCompatActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        googleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public void SignIn() {
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    public void onActivityResult(Intent data) {
        try {
            acct = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            callback.result(Boolean.TRUE);
        } catch (ApiException e) {
            e.printStackTrace();
            callback.result(Boolean.FALSE);
        }
    }

    /**
     * Lets go of the client when its screen is destroyed; the client keeps no connection of its
     * own, and the signed-in account stays until MyGoogleSDk.logout.
     */
    public void disconnectClient() {
        googleSignInClient = null;
    }
}
