/*
 * Fetches a GCM token on an IntentService worker thread and hands it to the rest of the app as a
 * local broadcast. The service runs whenever an Intent starts it, such as the one the
 * token-refresh listener sends. onHandleIntent gets the token for the sender ID in Constants, and
 * SendDeviceId broadcasts it under the REGISTRATION_COMPLETE action with the extra "token".
 */
package com.lorvivio.mcommerce.GCM;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.lorvivio.mcommerce.Utils.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GCMRegister extends IntentService {

    public GCMRegister() {
        super("GCMRegister");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            // getToken blocks on the network, which is allowed here because onHandleIntent runs
            // off the main thread; an IOException skips the broadcast, so receivers get nothing
            // from this attempt.
            String token = instanceID.getToken(Constants.GCM_SENDER_ID, "GCM", null);
            SendDeviceId(token);

        } catch (IOException e) {

            e.printStackTrace();
        }
    }


    private static void writeOnFile(Context context, String token) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "gcm-file.txt");
        if (!file.exists()) {
            file.createNewFile();
        }
        FileWriter writer = new FileWriter(file);
        writer.write(token);
        writer.close();
    }

    private void SendDeviceId(String device_id) {
        Intent registrationComplete = new Intent(Constants.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", device_id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }
}
