/*
 * Fetches the current Firebase Instance ID token on the service's worker thread and broadcasts it
 * in-app under Constants.REGISTRATION_COMPLETE, in the "token" extra.
 */
package com.lorvivio.mcommerce.FCM;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvivio.mcommerce.Utils.Constants;

public class FCMRegister extends IntentService {

    public FCMRegister() {
        super("FCMRegister");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The token may be null when none has been generated yet; it is sent as is.
        String token = FirebaseInstanceId.getInstance().getToken();
        Intent registrationComplete = new Intent(Constants.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
