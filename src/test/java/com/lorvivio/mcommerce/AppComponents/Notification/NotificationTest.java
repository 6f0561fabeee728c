/*
 * Checks the notification screen reached from the main screen's notification button. One test
 * checks the titles, text and elapsed-time field of the two rows that are shown, and checks that
 * opening the list records the customer as a reader of every notification with no email. The other
 * leaves the screen before the answer arrives, waits for the app's HTTP client pool to drain, and
 * checks that the app is still on another screen.
 */
package com.lorvivio.mcommerce.AppComponents.Notification;

import android.support.v7.widget.RecyclerView;

import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.JobTest;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.Constants;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotificationTest extends JobTest {

    /** The list, once the answer has put it in place of the retry layout. */
    private static RecyclerView list(MainScreen main) {
        // Goes through the fragment in content_frame, so it returns null while the list is not yet
        // part of that fragment's view.
        return (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.notListing);
    }

    @Test
    public void theNotificationsShowTheirTitlesAndAreThenRead() {
        BackendServer.Customer customer = signedIn();
        MainScreen main = startApp();
        click(root(main), R.id.notificationBtn);
        // The list is read only after both rows are bound, so the child indexes used below exist.
        waitFor(() -> list(main) != null && list(main).getChildCount() == 2);
        RecyclerView list = list(main);
        assertEquals("Summer Sale", text(list.getChildAt(0), R.id.notTitle));
        assertEquals("Up to 15% off on fans this week.", text(list.getChildAt(0), R.id.notDesp));
        assertEquals("1", text(list.getChildAt(0), R.id.notTimeElapsed));
        assertEquals("Welcome", text(list.getChildAt(1), R.id.notTitle));
        // Notifications with a null email are the ones checked, and each must now name this
        // customer in readBy.
        for (BackendServer.Notification n : backend.notifications)
            if (n.email == null) assertTrue(n.readBy.contains(customer.email));
    }

    @Test
    public void leavingBeforeTheNotificationsArriveKeepsTheAppRunning() {
        BackendServer.Customer customer = signedIn();
        MainScreen main = startApp();
        // The click and the back press both run inside a block synchronized on backend, so any
        // server code locking that same object waits until the screen has been left.
        synchronized (backend) {
            click(root(main), R.id.notificationBtn);
            main.onBackPressed();
        }
        // The request still reaches the server and marks notifications read, even though its
        // screen is gone.
        waitFor(() -> backend.notifications.stream().anyMatch(n -> n.readBy.contains(customer.email)));
        // The private threadPool of the shared async client is read by reflection, so the test can
        // wait until no request is running or queued.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(Constants.asynClient, "threadPool");
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Running the main looper delivers any late callbacks to the detached fragment, and the
        // assertion must still find another screen on top.
        idle();
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFrag);
    }
}
