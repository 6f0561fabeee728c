/*
 * Turns each incoming push message into either an in-app dialog or a system notification.
 * onMessageReceived takes the text from the notification payload, or from the data map when there
 * is none. sendNotification then checks the shared Constants.isAppRunning flag. While the flag is
 * set, the dialog activity is launched directly; otherwise a notification that opens the splash
 * screen is posted.
 */
package com.lorvivio.mcommerce.FCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvivio.mcommerce.AppComponents.SplashActivity;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.Constants;

public class MessageRecievedService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Title and body come from remoteMessage.getNotification(); a data-only push carries its
        // text under "message", as on the GCM path, and has no title.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String message = notification != null ? notification.getBody() : remoteMessage.getData().get("message");
        String title = notification != null ? notification.getTitle() : null;
        sendNotification(message, title);
    }

    private void sendNotification(String message, String title) {
        // The app name is the heading, the push title (empty if absent) the main text, and the
        // message the subtext. Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(MessageRecievedService.this)
                        .setSmallIcon(R.drawable.app_icon_)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(title != null ? title : "")
                        .setSubText(message)
                        .setAutoCancel(true);

        if (Constants.isAppRunning) {
            Intent dialogIntent = new Intent(this, NotificationMsgDialog.class);
            dialogIntent.putExtra("message", message);
            dialogIntent.putExtra("title", title);
            // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK. The builder is not
            // used on this branch, so nothing appears in the notification shade.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialogIntent);
        } else {
            Intent intent = new Intent(this, SplashActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder.setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed ID of 0 means each new notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }
}
