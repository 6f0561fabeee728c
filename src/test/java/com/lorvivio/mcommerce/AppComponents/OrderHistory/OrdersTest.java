/*
 * Drives the order-history screens against the in-process backend. Each test first builds data
 * over HTTP with ordersOf, which adds an address, a cart and a saved order for each sku, and
 * optionally attaches shipments with ship. It then opens "My Orders" from the account menu and
 * works the order cards, sub-orders, cancel form, shipment and tracking screens through view
 * lookups and the helpers for waiting and tapping. The fields main, customer and orders are filled
 * by openOrders and ordersOf, so those helpers must run before any helper that reads them.
 */
package com.lorvivio.mcommerce.AppComponents.OrderHistory;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.AppComponents.Notification.NotificationFrag;
import com.lorvivio.mcommerce.JobTest;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OrdersTest extends JobTest {
    private MainScreen main;
    private BackendServer.Customer customer;
    /**
     * The newest order comes first, to match the list on screen, because ordersOf inserts at index
     * 0.
     */
    private final List<BackendServer.Order> orders = new ArrayList<>();

    /** A new signed-in customer with a default address and one order per sku, each placed by saveorder from the cart. */
    private void ordersOf(String... skus) throws Exception {
        // The address is made the default for both billing and shipping, which saveorder can then
        // use for every order placed below.
        customer = signedIn();
        post("addAddress", new JSONObject().put("email", customer.email).put("firstname", "Test").put("lastname", "User").put("address1", "1 Main Road")
                .put("address2", "Fort").put("countryId", "IN").put("region", "Maharashtra").put("postcode", "400001").put("city", "Mumbai")
                .put("telephone", customer.mobile).put("IsDefaultBilling", "1").put("IsDefaultShipping", "1"));
        for (String sku : skus) {
            // Each pass puts only one sku in the cart, with qty "2", so each saved order holds
            // that single item.
            post("addCart", new JSONObject().put("email", customer.email).put("Products", new JSONArray().put(new JSONObject().put("sku", sku).put("qty", "2"))));
            // The order_id from saveorder's answer is looked up in backend.orders, so the test
            // holds the server's own object and can change its status or time directly.
            orders.add(0, backend.orders.get(post("saveorder", new JSONObject().put("customer", new JSONObject().put("email", customer.email))).getString("order_id")));
        }
    }

    private static JSONObject post(String service, JSONObject data) throws Exception {
        // The URL is backend.base plus "ServiceR/" and the service name.
        HttpURLConnection http = (HttpURLConnection) new URL(backend.base + "ServiceR/" + service).openConnection();
        // Writing to the output stream of an HttpURLConnection that allows output turns the GET
        // into a POST.
        http.setDoOutput(true);
        // The body is a form field data holding the URL-encoded JSON, for example
        // data=%7B%22email%22... for an object that starts with email.
        http.getOutputStream().write(("data=" + URLEncoder.encode(data.toString(), "UTF-8")).getBytes("UTF-8"));
        // The \A delimiter makes next() return the whole response body as one token.
        JSONObject answer = new JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // Any status other than 1 fails the test, and the failure message is the full answer.
        assertEquals(answer.toString(), 1, answer.getInt("status"));
        // Returns null when the answer carries no data object.
        return answer.optJSONObject("data");
    }

    /** A shipment of all the order's items under awb, with two tracking events. */
    private static void ship(BackendServer.Order order, String awb) throws Exception {
        BackendServer.Shipment s = new BackendServer.Shipment();
        // The shipment id is the order id prefixed with "9", so two orders never share one.
        s.id = "9" + order.id; s.awb = awb; s.courier = "BlueLine Couriers";
        s.items.addAll(order.items);
        s.events.add(new JSONObject().put("Status", "Manifested").put("time", "2026-01-02 10:00:00").put("Location", "Mumbai Hub").put("destination", "Mumbai"));
        // Events are added oldest first, Manifested on the 2nd and In Transit on the 3rd.
        s.events.add(new JSONObject().put("Status", "In Transit").put("time", "2026-01-03 11:00:00").put("Location", "Pune Sort Centre").put("destination", "Mumbai"));
        order.shipments.add(s);
    }

    /** From the app's start: the account menu's "My Orders". */
    private View openOrders() {
        main = startApp();
        click(root(main), R.id.accountBtn);
        tap(root(main), "My Orders");
        return top();
    }

    /** The view of the fragment on top of MainScreen's content. */
    private View top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private ViewGroup cards() {
        // Each order adds two children to orders_container, so card n sits at index 2n and n
        // orders give 2n children.
        return (ViewGroup) top().findViewById(R.id.orders_container);
    }

    /** Expands the n-th order card and waits for its sub-orders. */
    private View expand(int n) {
        cards().getChildAt(2 * n).findViewById(R.id.clickArea).performClick();
        // The card counts as expanded only once a shown "Sub OrderId" label appears under it.
        waitFor(() -> texts(cards().getChildAt(2 * n)).contains("Sub OrderId"));
        return cards().getChildAt(2 * n);
    }

    private void refresh() {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(top().findViewById(R.id.swipeRefresh), "mListener")).onRefresh();
    }

    private static void tap(View root, String text) {
        // Waits until a shown TextView carries exactly this text, then clicks that view and idles
        // the main looper.
        waitFor(() -> find(root, text) != null);
        find(root, text).performClick();
        idle();
    }

    private static View find(View v, String text) {
        // Only TextViews that are shown and match the whole text are returned, so a hidden menu
        // entry with the same label is skipped.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        // The search is depth first in child order, so the first match in layout order wins, and
        // null comes back when nothing matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of the shown TextViews under v, one a line. */
    private static String texts(View v) {
        // Both INVISIBLE and GONE subtrees give "", so a layout with a shown "A" and a hidden "B"
        // gives "A\n".
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Confirms the info dialog showing a message that contains text. */
    private static void confirm(String text) {
        // Matches on the text of the whole dialog window, so the dialog is found by a part of its
        // message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        // btnSubmit is the dialog's confirm button, and clicking it closes the dialog.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnSubmit);
    }

    private void waitForCards(int n) {
        // Waits for exactly 2n children, so a list that has added more pages does not pass for a
        // smaller n.
        waitFor(() -> cards() != null && cards().getChildCount() == 2 * n);
    }

    @Test
    public void theOrderListShowsTheCustomersOrdersNewestFirst() throws Exception {
        ordersOf("LED-9W", "BATTEN-20W");
        // orders.get(0) is the last order placed but gets the earlier time. The first card is
        // still expected to be that order, with 12:30 shown as 12:30 PM and 15:30 as 03:30 PM.
        orders.get(0).time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-01-02 12:30").getTime();
        orders.get(1).time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-01-02 15:30").getTime();
        openOrders();
        waitForCards(2);
        String first = texts(cards().getChildAt(0)), second = texts(cards().getChildAt(2));
        assertTrue(first, first.contains("Order Number : ORD" + orders.get(0).id) && first.contains("Placed on : 02 Jan 2026 12:30 PM"));
        assertTrue(first, first.contains("Total payable :") && first.contains("PROCESSING"));
        assertTrue(second, second.contains("Order Number : ORD" + orders.get(1).id) && second.contains("Placed on : 02 Jan 2026 03:30 PM"));
    }

    @Test
    public void aFailedListRetriesAndTheBottomFetchesTheNextPageWhileARefreshStartsOver() throws Exception {
        int pageSize = BackendServer.ORDER_PAGE_SIZE;
        // ORDER_PAGE_SIZE is a static field shared by every test, so it is restored in the finally
        // block. A size of 3 splits the 4 orders into pages of 3 and 1.
        BackendServer.ORDER_PAGE_SIZE = 3;
        try {
            ordersOf("LED-9W", "LED-12W", "BATTEN-20W", "LED-9W");
            // Customers are keyed by lower-cased email, and removing this one makes the list
            // request fail and show the retry layout.
            backend.customers.remove(customer.email.toLowerCase());
            View list = openOrders();
            waitFor(() -> list.findViewById(R.id.view_network_issue).isShown());
            assertEquals("No Orders Found", text(list, R.id.disconnected_text));
            backend.customers.put(customer.email.toLowerCase(), customer);
            // The retry works only because the customer has been put back first.
            click(list, R.id.disconnected_btn);
            waitForCards(3);

            ScrollView scroll = (ScrollView) list.findViewById(R.id.ordersScroll);
            scroll.scrollTo(0, cards().getHeight());
            // After scrollTo, the ViewTreeObserver's scroll-changed dispatch is called directly,
            // so listeners registered there see the scroll to the bottom.
            ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
            waitForCards(4);
            // orders.get(3) is the first order placed, so it is the oldest and the only order on
            // page two.
            assertTrue(texts(cards()).contains("ORD" + orders.get(3).id));

            refresh();
            // A refresh drops back to the first page of 3 cards and loses the fourth.
            waitForCards(3);
            assertFalse(texts(cards()).contains("ORD" + orders.get(3).id));
        } finally {
            BackendServer.ORDER_PAGE_SIZE = pageSize;
        }
    }

    @Test
    public void expandingAnOrderShowsItsSubOrdersAndItems() throws Exception {
        ordersOf("FAN-CL-1200-WH");
        openOrders();
        waitForCards(1);
        String card = texts(expand(0));
        BackendServer.Item item = orders.get(0).items.get(0);
        assertTrue(card, card.contains("Sub OrderId : " + orders.get(0).id));
        assertTrue(card, card.contains("View Status") && card.contains(item.product.name) && card.contains(item.status));
        // The expanded card must show the expected delivery as "3 days".
        assertTrue(card, card.contains("Expected Delivery : 3 days"));
    }

    @Test
    public void anItemIsCancelledWithAReasonAndAComment() throws Exception {
        ordersOf("LED-9W");
        openOrders();
        waitForCards(1);
        click(expand(0), R.id.btnCancel);
        View cancel = top();
        ((Spinner) cancel.findViewById(R.id.spinner_reason)).setSelection(1);
        type(cancel, R.id.comment, "Wrong colour");
        click(cancel, R.id.btnCancelOrder);
        confirm("has been cancelled");
        BackendServer.Item item = orders.get(0).items.get(0);
        assertEquals("Cancelled", item.status);
        assertEquals("Ordered by mistake: Wrong colour", item.lifecycle.get(item.lifecycle.size() - 1).getString("message"));

        // After the dialog is confirmed, the order list is on top again and can be refreshed.
        assertNotNull(top().findViewById(R.id.orders_container));
        refresh();
        waitFor(() -> texts(cards()).contains("CANCELLED"));
    }

    @Test
    public void cancellingNeedsACommentAndAnItemStillProcessing() throws Exception {
        ordersOf("LED-9W", "LED-12W");
        // orders.get(1) is the first order placed, LED-9W. Its item is set to Shipped before the
        // list loads, so its card's cancel button must be disabled.
        BackendServer.Item shipped = orders.get(1).items.get(0), item = orders.get(0).items.get(0);
        shipped.status = "Shipped";
        openOrders();
        waitForCards(2);
        assertFalse(expand(1).findViewById(R.id.btnCancel).isEnabled());

        click(expand(0), R.id.btnCancel);
        View cancel = top();
        click(cancel, R.id.btnCancelOrder);
        // An empty comment is refused on the device with the cannot_empty error, before any
        // request is sent.
        assertEquals(main.getString(R.string.cannot_empty), ((TextView) cancel.findViewById(R.id.comment)).getError().toString());
        type(cancel, R.id.comment, "Too late");
        // The status changes after the form is opened, so the server itself refuses the cancel
        // once the comment is filled in.
        item.status = "Shipped";
        click(cancel, R.id.btnCancelOrder);
        confirm("This can no longer be cancelled");
        // A refused cancel keeps the form on top, and the status stays Shipped.
        assertEquals(cancel, top());
        assertEquals("Shipped", item.status);
    }

    private View openShipments() throws Exception {
        ordersOf("LED-12W");
        ship(orders.get(0), "AWB77001");
        openOrders();
        waitForCards(1);
        // The card's track button opens the shipments of the order and its AWB, here after the one
        // shipment added by ship.
        click(cards().getChildAt(0), R.id.track);
        waitFor(() -> texts(top()).contains("AWB : AWB77001"));
        return top();
    }

    @Test
    public void theShipmentsOfAnOrderShowTheirAwbAndItems() throws Exception {
        String shipments = texts(openShipments());
        assertTrue(shipments, shipments.contains("Order Number : ORD" + orders.get(0).id));
        assertTrue(shipments, shipments.contains("Shipment Method : BlueLine Couriers"));
        assertTrue(shipments, shipments.contains("Glow LED Bulb 12W") && shipments.contains("(LED-12W)") && shipments.contains("Qty : 2"));
    }

    @Test
    public void aShipmentIsTrackedByItsAwb() throws Exception {
        // The track button inside the shipments screen opens the tracking of that AWB, whose
        // latest event is In Transit.
        click(openShipments(), R.id.track);
        waitFor(() -> texts(top()).contains("Status : In Transit"));
        String track = texts(top());
        assertTrue(track, track.contains("AWB  Number : AWB77001") && track.contains("Location : Pune Sort Centre"));
        ListView events = (ListView) top().findViewById(R.id.status_lst);
        assertEquals(2, events.getAdapter().getCount());
        // Row 1 holds the Manifested event of 2 January at Mumbai Hub, so rows run newest first,
        // and that event's status shows as "Shipped".
        assertEquals("Shipped\nMumbai Hub\n02 Jan 2026\n", texts(events.getAdapter().getView(1, null, events)));
    }

    @Test
    public void aSubOrdersStatusAndAnItemsTrackingWithTheOrderSummary() throws Exception {
        ordersOf("BATTEN-20W");
        openOrders();
        waitForCards(1);
        click(expand(0), R.id.suborder_status);
        String status = texts(top());
        assertTrue(status, status.contains("Sub OrderId : " + orders.get(0).id) && status.contains("Beam LED Batten 20W") && status.contains("AWB : "));
        // With no shipment, the AWB line is empty and the sub-order status screen offers no Track
        // button.
        assertFalse(status, status.contains("Track"));

        main.onBackPressed();
        click(cards().getChildAt(0), R.id.btnTrack);
        waitFor(() -> texts(top()).contains("Beam LED Batten 20W"));
        String track = texts(top());
        assertTrue(track, track.contains("Order ID : ORD" + orders.get(0).id) && track.contains("Current Status : PROCESSING"));
        ListView events = (ListView) top().findViewById(R.id.status_lst);
        assertTrue(texts(events.getAdapter().getView(0, null, events)).startsWith("Processing\nOrder placed\n"));
        // "Total Payable (1)" counts the order's single item, and the address from ordersOf
        // appears as name and "city - postcode".
        assertTrue(track, track.contains("Test User") && track.contains("Mumbai - 400001") && track.contains("Total Payable (1)"));
    }

    /** Runs the main looper once every request sent so far has been answered. */
    private static void answered() {
        // Same drain-then-idle wait as in the notification test: running and queued tasks must
        // both be zero before the looper runs their results.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(Constants.asynClient, "threadPool");
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        idle();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Searches every fragment the manager holds, not only the one on top, and returns the
        // first of the type or null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private int notices() {
        RecyclerView list = (RecyclerView) shown(NotificationFrag.class).getView().findViewById(R.id.notListing);
        // Gives 0 while the notification fragment has no list in its view yet.
        return list == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void screensRebuiltFromTheBackStackShowTheirContentOnce() throws Exception {
        ordersOf("BATTEN-20W");
        ship(orders.get(0), "AWB77002");
        openOrders();
        waitForCards(1);
        // The steps below stack a shipments screen, a sub-order status screen, an order tracking
        // screen and the notification list. Each later "My Orders" opens a fresh list above them.
        click(cards().getChildAt(0), R.id.track);
        waitFor(() -> texts(top()).contains("AWB : AWB77002"));
        click(root(main), R.id.accountBtn);
        tap(root(main), "My Orders");
        waitForCards(1);
        click(expand(0), R.id.suborder_status);
        click(root(main), R.id.accountBtn);
        tap(root(main), "My Orders");
        waitForCards(1);
        click(expand(0), R.id.btnTrack);
        waitFor(() -> texts(top()).contains("Beam LED Batten 20W"));
        click(root(main), R.id.notificationBtn);
        waitFor(() -> notices() > 0);
        // The row count is kept so the notification list can be compared after it is rebuilt.
        int count = notices();

        // An order whose sub-orders cannot be fetched keeps its item list, whose cancel replaces every screen.
        click(root(main), R.id.accountBtn);
        tap(root(main), "My Orders");
        waitForCards(1);
        backend.customers.remove(customer.email.toLowerCase());
        cards().getChildAt(0).findViewById(R.id.clickArea).performClick();
        // Only after the failed sub-order request is answered is the customer restored, so the
        // cancel request that follows succeeds.
        answered();
        backend.customers.put(customer.email.toLowerCase(), customer);
        click(cards().getChildAt(0), R.id.btnCancel);
        main.onBackPressed();
        idle();
        answered();
        // Extra looper time lets delayed work from the rebuilt screens run before they are
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Each rebuilt screen must show its content once: a seekbar max of 5, 2 tracking pages,
        // the same notification count and one AWB line. A text holding "AWB : AWB77002" once
        // splits into 2 parts, giving 1.
        assertEquals(5, ((SeekBar) shown(SubOrderTracking.class).getView().findViewById(R.id.comboseekbar)).getMax());
        assertEquals(2, ((ViewPager) shown(TrackOrderFrag.class).getView().findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(count, notices());
        assertEquals(1, texts(shown(OrderShipmentFrag.class).getView()).split("AWB : AWB77002").length - 1);
    }

    @Test
    public void leavingTheOrdersBeforeTheyAreShownKeepsTheAppRunning() throws Exception {
        ordersOf("LED-12W");
        openOrders();
        OrderDetailsFrag list = shown(OrderDetailsFrag.class);
        // The back press happens while the loading dialog for the list request is still showing.
        waitFor(() -> list.loadingDialog.isShowing());
        main.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shown(OrderDetailsFrag.class));
        // The dialog must be dismissed even though the fragment left before its answer arrived.
        assertFalse(list.loadingDialog.isShowing());
    }
}
