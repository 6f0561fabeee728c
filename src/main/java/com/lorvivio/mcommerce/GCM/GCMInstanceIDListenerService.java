package com.lorvivio.mcommerce.GCM;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Forwards token refreshes to GCMRegister, which fetches the new token off the main thread.
 */
public class GCMInstanceIDListenerService extends InstanceIDListenerService{

    /**
     * Called if InstanceID token is updated.
     */

    @Override
    public void onTokenRefresh() {
        // Fetch the updated Instance ID token in GCMRegister.
        Intent intent = new Intent(this, GCMRegister.class);
        startService(intent);
    }
}
