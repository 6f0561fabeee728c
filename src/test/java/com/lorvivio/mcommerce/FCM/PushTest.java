/*
 * Covers push messaging on both the FCM and the GCM paths. A token refresh starts a register
 * service, and that service records the token in `backend.devices` with the value "Android". A
 * push shows `NotificationMsgDialog` while MainScreen is in the foreground, for
 * notification-style, GCM and data-only messages. Once MainScreen is stopped, the same pushes post
 * a notification that opens SplashActivity. The helpers build the push intents that each listener
 * service expects and feed them straight into `startCommand`.
 */
package com.lorvivio.mcommerce.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.AppComponents.SplashActivity;
import com.lorvivio.mcommerce.GCM.GCMInstanceIDListenerService;
import com.lorvivio.mcommerce.GCM.GCMRegister;
import com.lorvivio.mcommerce.JobTest;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends JobTest {

    @Test
    public void aRefreshedTokenOnEitherPathIsSavedAsADevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // `onTokenRefresh` only starts the register service, so the test captures that intent and
        // runs the service itself with `handleIntent`.
        Robolectric.buildService(FCMInstanceIDListenerService.class).create().get().onTokenRefresh();
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FCMRegister.class.getName(), register.getComponent().getClassName());
        Robolectric.buildIntentService(FCMRegister.class, register).create().handleIntent();
        // The token is read after registration so it can be used as the key in `backend.devices`.
        final String fcmToken = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> "Android".equals(backend.devices.get(fcmToken)));

        Robolectric.buildService(GCMInstanceIDListenerService.class).create().get().onTokenRefresh();
        register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMRegister.class.getName(), register.getComponent().getClassName());
        Robolectric.buildIntentService(GCMRegister.class, register).create().handleIntent();
        // The GCM token is looked up with the same sender id and "GCM" scope that registration
        // uses.
        final String gcmToken = InstanceID.getInstance(app).getToken(Constants.GCM_SENDER_ID, "GCM", null);
        waitFor(() -> "Android".equals(backend.devices.get(gcmToken)));
    }

    @Test
    public void aPushShowsTheDialogWhileTheAppRunsAndANotificationOtherwise() {
        signedIn();
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class).setup();
        // Setup plus idle leaves MainScreen resumed, which is the foreground case.
        idle();
        fcm("Sale", "Fans at 20% off");
        // Each push in the foreground starts the dialog activity, taken here as the next one after
        // MainScreen.
        NotificationMsgDialog shown = next(main.get());
        assertTrue(text(root(shown), R.id.message).contains("Fans at 20% off"));
        gcm("Your order has shipped");
        shown = next(main.get());
        assertTrue(text(root(shown), R.id.message).contains("Your order has shipped"));
        // A data-only push has a "message" extra and no `notification_*` extras, and the FCM
        // service still shows it.
        Robolectric.buildService(MessageRecievedService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGE)
                .putExtra("message", "Back in stock")).create().startCommand(0, 1); // a data-only push
        shown = next(main.get());
        assertTrue(text(root(shown), R.id.message).contains("Back in stock"));

        // Pausing and stopping MainScreen puts the app in the background, so the same pushes must
        // become notifications.
        main.pause().stop();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int push = 0; push < 2; push++) {
            if (push == 0) fcm("Sale", "Fans at 20% off");
            else gcm("Your order has shipped");
            // Both paths post with id 0. `cancelAll` after each check keeps the FCM notification
            // from being read again in the GCM round.
            Notification notification = shadowOf(manager).getNotification(0);
            assertEquals(SplashActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            manager.cancelAll();
        }
        // In the background, no push may start an activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Mimics an FCM notification message through the `notification_title` and `notification_body`
     * extras; flags are 0 and the start id is 1.
     */
    private static void fcm(String title, String body) {
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGE)
                .putExtra("notification_title", title).putExtra("notification_body", body);
        Robolectric.buildService(MessageRecievedService.class, push).create().startCommand(0, 1);
    }

    private static void gcm(String message) {
        Intent push = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("from", "sender").putExtra("message", message);
        // The full name is needed because the FCM package has its own class called
        // `MessageRecievedService`.
        Robolectric.buildService(com.lorvivio.mcommerce.GCM.MessageRecievedService.class, push).create().startCommand(0, 1);
    }
}
