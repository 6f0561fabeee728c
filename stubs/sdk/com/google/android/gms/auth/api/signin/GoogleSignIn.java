/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn of Google Play Services' sign-in
 * library (not served by any registry here). GoogleSignInAccount and GoogleSignInOptions are the
 * real classes from play-services-base. The sign-in screen answers with a result intent whose
 * string extras "id", "email" and "displayName" describe the account; without an "id" the sign-in
 * failed. No account or key is built in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null || id.isEmpty()) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(new GoogleSignInAccount(3, id, null, data.getStringExtra("email"),
                data.getStringExtra("displayName"), null, null, 0L, null, new ArrayList<Scope>(), null, null));
    }
}
