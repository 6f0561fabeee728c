/*
 * Turns each incoming GCM message into visible output. onMessageReceived pulls the "message" text
 * from the payload, and sendNotification chooses where it goes: to the in-app dialog activity
 * while Constants.isAppRunning is set, otherwise to a system notification that opens
 * SplashActivity when tapped.
 */
package com.lorvivio.mcommerce.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.lorvivio.mcommerce.AppComponents.SplashActivity;
import com.lorvivio.mcommerce.FCM.NotificationMsgDialog;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.Constants;

public class MessageRecievedService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle message) {
        super.onMessageReceived(from, message);
        // getString returns null when the payload has no "message" key, and that null is passed on
        // as the dialog extra or the notification text.
        String body = message.getString("message");
        sendNotification(body);

    }

    private void sendNotification(String body) {
        // While the app is running, the message opens as an in-app dialog, as on the FCM path.
        if (Constants.isAppRunning) {
            Intent dialogIntent = new Intent(this, NotificationMsgDialog.class);
            dialogIntent.putExtra("message", body);
            // A Service has no task of its own, so starting an activity from it needs NEW_TASK.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialogIntent);
            return;
        }
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, and CLEAR_TOP brings an
        // existing SplashActivity in the task to the top, closing the activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.lorvivio_logo_small)
                .setContentTitle("Lorvivio mCommerce")
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is always 0, so each new message replaces the previous notification
        // instead of adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
