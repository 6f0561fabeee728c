/*
 * Robolectric tests of buying one product now: from home to the product's detail, quantity two,
 * the address page, the payment page, the gateway screens and their answer, checked against the
 * in-process BackendServer's orders. customer signs in a new customer with or without an address,
 * buyTwo drives the app to the address page, paymentScreen moves on to payment, pay plays the
 * gateway screen's browser over HTTP and hands its result back, and said reads the message dialog
 * showing. Tests that change backend state (stock, an HTTP context) undo it in finally blocks,
 * since the backend is shared by later tests.
 */
package com.lorvivio.mcommerce.AppComponents.BuyNow;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fs.payumoney.PayURequestModel;
import com.lorvivio.mcommerce.JobTest;
import com.lorvivio.mcommerce.Pojo.Cart.CitrusRequestModel;
import com.lorvivio.mcommerce.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyNowTest extends JobTest {

    /** A fresh signed-in customer, with one default billing and shipping address when asked. */
    static BackendServer.Customer customer(boolean withAddress) {
        BackendServer.Customer c = signedIn();
        BackendServer.Address a = new BackendServer.Address();
        // System.nanoTime() gives each call its own address id; the address is built every time
        // but stored only when withAddress is true.
        a.id = "A" + System.nanoTime(); a.email = c.email; a.firstname = c.firstname; a.lastname = c.lastname; a.address1 = "1 Main Road"; a.address2 = "";
        a.region = "Maharashtra"; a.postcode = "400001"; a.city = "Mumbai"; a.telephone = c.mobile; a.billing = a.shipping = true; a.country = "IN";
        if (withAddress) backend.addresses.put(a.id, a);
        return c;
    }

    static BackendServer.Order order(BackendServer.Customer c) {
        BackendServer.Order o = null;
        // Keeps the last matching order the map yields, or null when the customer has none.
        for (BackendServer.Order x : backend.orders.values()) if (x.email.equals(c.email)) o = x;
        return o;
    }

    static View productTile(View v) {
        // Returns the first item of the first RecyclerView, depth-first, that holds a product-name
        // view; null until home's list has loaded, which buyTwo waits on.
        if (v instanceof RecyclerView && v.findViewById(R.id.txt_product_name) != null) return ((RecyclerView) v).getChildAt(0);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = productTile(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /** From home, opens the first product, sets the quantity to two and buys it now: the address page. */
    static mCommerceBuyNow buyTwo() {
        Activity main = startApp();
        waitFor(() -> productTile(root(main)) != null);
        productTile(root(main)).performClick();
        waitFor(() -> root(main).findViewById(R.id.btnBuyNow) != null);
        // One press on increment takes the quantity to the two the tests check.
        click(root(main), R.id.btninc_qty);
        click(root(main), R.id.btnBuyNow);
        mCommerceBuyNow buy = next(main);
        // The address page fills its item container asynchronously, so it counts as shown only
        // once the container has a child.
        waitFor(() -> ((ViewGroup) root(buy).findViewById(R.id.cart_item_container)).getChildCount() > 0);
        return buy;
    }

    static PaymentFragmentBuynow paymentScreen(mCommerceBuyNow buy) {
        click(root(buy), R.id.btnProceedPay);
        // The fragment swap is asynchronous, and the payment screen is usable only after its
        // payumoney field is set.
        waitFor(() -> buy.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PaymentFragmentBuynow);
        PaymentFragmentBuynow p = (PaymentFragmentBuynow) buy.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        waitFor(() -> p.payumoney != null);
        return p;
    }

    /**
     * Runs the gateway screen the payment screen opened and plays its browser: posts the form to the
     * gateway, follows its redirect and shows the page reached; then hands the answer back.
     */
    static void pay(mCommerceBuyNow buy, ShadowActivity.IntentForResult started, String url, String form) throws Exception {
        // Starts the gateway activity from the intent the payment screen started for a result.
        Activity payment = start(started.intent);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed so that the Location header can be read, loaded on its own
        // and passed to the page client as the page reached.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes());
        String to = c.getHeaderField("Location");
        new URL(to).openStream().close();
        WebView web = (WebView) ((ViewGroup) root(payment).findViewById(android.R.id.content)).getChildAt(0);
        // The page client is told the redirect target started loading, and the gateway screen's
        // result code and intent are then read from its shadow.
        shadowOf(web).getWebViewClient().onPageStarted(web, to, null);
        shadowOf(buy).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    /** Title and message of the message dialog showing now. */
    static String said() {
        // Waits until the latest dialog is showing and has its title view; the message is the
        // first child of the dialog body.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        return text(d.getWindow().getDecorView(), R.id.dialog_title) + ": " + ((TextView) ((ViewGroup) d.findViewById(R.id.dialog_body)).getChildAt(0)).getText();
    }

    @Test
    public void buyingTwoUnitsPlacesAnOrderAndPayUAnswersUnpaid() throws Exception {
        BackendServer.Customer c = customer(true);
        mCommerceBuyNow buy = buyTwo();
        BackendServer.Product p = backend.products.get(mCommerceBuyNow.product.getId());
        // The address page formats the total with no decimals and the payment page with two, e.g.
        // a final price of 100 shows ": ₹200" here and ": ₹200.00" on the payment page.
        assertEquals(String.format(": \u20b9%.0f", 2 * p.finalPrice), text(root(buy), R.id.txttotalPayble));

        PaymentFragmentBuynow payment = paymentScreen(buy);
        // Proceeding to payment has created the order, with the product and the quantity of two.
        BackendServer.Order o = order(c);
        assertEquals(p, o.items.get(0).product);
        assertEquals(2, o.items.get(0).qty);
        assertEquals(o.id, text(payment.getView(), R.id.txtOrders));
        assertEquals(String.format(": \u20b9%.2f", 2 * p.finalPrice), text(payment.getView(), R.id.txtTotalItems));

        click(payment.getView(), R.id.btnPayumoney);
        ShadowActivity.IntentForResult started = shadowOf(buy).getNextStartedActivityForResult();
        PayURequestModel model = started.intent.getParcelableExtra("pay_request");
        // The form posted to the gateway's base URL is the request model's parameters as
        // PayURequestModel.parameters builds them.
        pay(buy, started, model.getBaseurl(), PayURequestModel.parameters(model));
        assertEquals("Transaction Status: Transaction declined by the bank", said());
        // The declined answer must also be stored on the order as failed.
        assertEquals("failed", o.payment);
    }

    @Test
    public void citrusAnsweringPaidOpensTheSuccessPage() throws Exception {
        BackendServer.Customer c = customer(true);
        mCommerceBuyNow buy = buyTwo();
        click(paymentScreen(buy).getView(), R.id.btnCitrus);
        ShadowActivity.IntentForResult started = shadowOf(buy).getNextStartedActivityForResult();
        CitrusRequestModel model = started.intent.getParcelableExtra("citrus_request");
        // Only the path of the staging URL is needed, to mount this test's handler at it on the
        // backend's HTTP server.
        String page = new URL(model.getStgBaseUrl()).getPath();
        // This test's own gateway page, which takes the money.
        backend.http.createContext(page, ex -> {
            // Redirects with 303 to the model's success URL with TxStatus=SUCCESS and the merchant
            // transaction id; a length of -1 sends no body.
            ex.getResponseHeaders().set("Location", model.getSurl() + "?TxStatus=SUCCESS&TxId=" + model.getMerchantTxnId());
            ex.sendResponseHeaders(303, -1);
            ex.close();
        });
        try {
            pay(buy, started, model.getStgBaseUrl(), CitrusRequestModel.parameters(model));
        } finally {
            // Removed in finally so later tests never meet this handler.
            backend.http.removeContext(page);
        }
        waitFor(() -> root(buy).findViewById(R.id.successMsg) != null);
        assertEquals("Payment successful", text(root(buy), R.id.successMsg));
        assertEquals("paid", order(c).payment);
    }

    @Test
    public void buyingNeedsAnAddressAndTheStock() {
        // Without an address, proceeding shows a warning and creates no order; OK then closes the
        // dialog.
        BackendServer.Customer c = customer(false);
        click(root(buyTwo()), R.id.btnProceedPay);
        assertEquals("Warning: Please add an address first.", said());
        assertNull(order(c));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnSubmit);

        // A second signed-in customer, this time with an address; buyTwo starts the app again.
        customer(true);
        mCommerceBuyNow buy = buyTwo();
        BackendServer.Product p = backend.products.get(mCommerceBuyNow.product.getId());
        int stock = p.stock;
        // Stock 1 is below the quantity of two; the real value is restored in finally because the
        // product object is shared by later tests.
        p.stock = 1;
        try {
            click(root(buy), R.id.btnProceedPay);
            assertEquals("Information: Only 1 of " + p.name + " available", said());
        } finally {
            p.stock = stock;
        }
    }

    @Test
    public void theShippingChoiceShowsWhatTheServerHolds() {
        BackendServer.Customer c = customer(true);
        // home is the customer's only stored address; office is added as the shipping address and
        // home keeps billing only.
        BackendServer.Address home = backend.addresses.values().stream().filter(a -> a.email.equals(c.email)).findFirst().get(), office = new BackendServer.Address();
        office.id = "B" + System.nanoTime(); office.email = c.email; office.firstname = c.firstname; office.lastname = c.lastname; office.address1 = "2 Office Road"; office.address2 = "";
        office.region = "Maharashtra"; office.postcode = "400001"; office.city = "Mumbai"; office.telephone = c.mobile; office.country = "IN"; office.shipping = true;
        home.shipping = false;
        backend.addresses.put(office.id, office);
        mCommerceBuyNow buy = buyTwo();
        click(root(buy), R.id.change_shipping_address);
        ShadowActivity.IntentForResult started = shadowOf(buy).getNextStartedActivityForResult();
        // Starts the address list and leaves it with back, without choosing, then hands its result
        // to the buy screen.
        Activity list = start(started.intent);
        list.onBackPressed();
        shadowOf(buy).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Runs the main looper's pending work so the result has been handled before the radio
        // button is read.
        idle();
        assertTrue(((RadioButton) root(buy).findViewById(R.id.radiobtn2)).isChecked());
        // With the billing address gone, choosing to ship to it is refused, and after OK the
        // shipping container still shows the office address.
        backend.addresses.remove(home.id); // deleted on another device
        click(root(buy), R.id.radiobtn1);
        assertEquals("Information: Address not found", said());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnSubmit);
        waitFor(() -> ((ViewGroup) root(buy).findViewById(R.id.shipping_address_container)).getChildCount() > 0);
        assertEquals("2 Office Road", text(root(buy).findViewById(R.id.shipping_address_container), R.id.customer_address1));
    }
}
