/*
 * Checks the cart and notification badges on the main screen against backend data. The test seeds
 * one cart line and reads the two badges once both become visible. It then opens the notification
 * list and asks for the counters again, and expects the notification badge to be hidden while the
 * cart badge keeps its value.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens;

import android.view.View;

import com.lorvivio.mcommerce.JobTest;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import org.junit.Test;

import java.util.ArrayList;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

public class CountersTest extends JobTest {

    @Test
    public void theBadgesShowTheCartLinesAndTheUnreadNotifications() {
        BackendServer.Customer customer = signedIn();
        BackendServer.CartLine line = new BackendServer.CartLine();
        // The quantity is 3, but the badge asserted below reads "1", so it counts cart lines
        // rather than units.
        line.id = "c" + customer.id; line.product = backend.products.get("105"); line.qty = 3;
        backend.carts.put(customer.email, new ArrayList<>(java.util.Collections.singletonList(line)));
        MainScreen main = startApp();
        View cart = root(main).findViewById(R.id.cartCount), notifications = root(main).findViewById(R.id.notificationCount);
        waitFor(() -> cart.getVisibility() == View.VISIBLE && notifications.getVisibility() == View.VISIBLE);
        assertEquals("1", text(root(main), R.id.cartCount));
        assertEquals("2", text(root(main), R.id.notificationCount));

        // Read in the notification list, they no longer count once another screen asks for the counters.
        click(root(main), R.id.notificationBtn);
        waitFor(() -> root(main).findViewById(R.id.notListing) != null && root(main).findViewById(R.id.notListing).isShown());
        // The counters are fetched again from here, after the open list has marked the
        // notifications read.
        UIWidgets.refreshCounter(main);
        waitFor(() -> notifications.getVisibility() == View.GONE);
        // Reading notifications must leave the cart badge at its one line.
        assertEquals("1", text(root(main), R.id.cartCount));
    }
}
