/*
 * Signs the app out of Google through a client built with the same options as GoogleLogIn: default
 * sign-in plus email.
 */
package com.lorvivio.mcommerce.SocialSdk;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.lorvivio.mcommerce.AppComponents.BaseActivity;

/**
 * Google account actions outside the sign-in screen; logout signs the app's Google client out.
 */
public class MyGoogleSDk {
    private GoogleSignInClient googleSignInClient;

    public MyGoogleSDk(BaseActivity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        googleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public void logout() {
        // signOut runs asynchronously and its task is not awaited, so sign-out may finish after
        // logout returns.
        googleSignInClient.signOut();
    }
}
