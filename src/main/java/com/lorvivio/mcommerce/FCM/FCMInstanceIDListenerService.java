package com.lorvivio.mcommerce.FCM;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Starts FCMRegister each time the instance ID token is refreshed.
 */
public class FCMInstanceIDListenerService extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {
        // Hand the refreshed token over to the registration service
        Intent intent = new Intent(this, FCMRegister.class);
        startService(intent);
    }
}
