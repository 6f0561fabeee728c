/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient of Google Play Services'
 * sign-in library (not served by any registry here). The sign-in intent carries the action
 * "com.google.android.gms.auth.GOOGLE_SIGN_IN"; its answer is read by GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
