/*
 * Robolectric tests of the cart activity and its three pages (cart, addresses, payment): lines,
 * quantities, removing, the wishlist, coupons, delivery pincodes, choosing, adding and editing
 * addresses with an OTP, paying through PayU and Citrus, and the success page. The helpers seed
 * the in-process BackendServer (cart, address), move through the pages (openCart, checkout, pay),
 * read what they show (page, lines, line1, message, answer) and play the other screens (opened,
 * back, choose, browse, sms). Most checks compare the UI with backend state afterwards. Tests that
 * change backend handlers or data restore them in finally blocks, since the backend is shared by
 * later tests.
 */
package com.lorvivio.mcommerce.AppComponents.Cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fs.payumoney.PayURequestModel;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.AppComponents.Dialogs.LoadingDialog;
import com.lorvivio.mcommerce.AppComponents.Dialogs.OTPDialog;
import com.lorvivio.mcommerce.AppComponents.OrderHistory.OrderDetailsFrag;
import com.lorvivio.mcommerce.JobTest;
import com.lorvivio.mcommerce.Pojo.Customer;
import com.lorvivio.mcommerce.Pojo.Cart.CitrusRequestModel;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.UIWidgets;
import com.android.internal.telephony.GsmAlphabet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends JobTest {
    /**
     * Counter shared by cart and address so that every seeded cart line and address gets its own
     * "T" id, e.g. a first cart line T1 followed by an address T2.
     */
    private static int ids;

    /** Cart lines of one of each product, as addCart leaves them in the backend. */
    private static void cart(BackendServer.Customer c, String... products) {
        // Each product id adds one line of quantity 1; computeIfAbsent creates the customer's list
        // on the first line, and a repeated id adds a second, separate line.
        for (String id : products) {
            BackendServer.CartLine l = new BackendServer.CartLine();
            l.id = "T" + ++ids;
            l.product = backend.products.get(id);
            l.qty = 1;
            // The id must be in backend.products, otherwise the line's product is null.
            backend.carts.computeIfAbsent(c.email, k -> new ArrayList<>()).add(l);
        }
    }

    /**
     * The address is stored right away and returned, so a test's later field changes act on the
     * same object the backend holds.
     */
    private static BackendServer.Address address(BackendServer.Customer c, String line, boolean billing, boolean shipping) {
        BackendServer.Address a = new BackendServer.Address();
        a.id = "T" + ++ids;
        a.email = c.email; a.firstname = c.firstname; a.lastname = c.lastname; a.address1 = line; a.address2 = "";
        a.country = "India"; a.region = "Maharashtra"; a.postcode = "400001"; a.city = "Mumbai"; a.telephone = c.mobile;
        a.billing = billing; a.shipping = shipping;
        backend.addresses.put(a.id, a);
        return a;
    }

    /** The cart opened from home's toolbar cart icon, once it shows its lines. */
    private static mCommerceCart openCart(int lines) {
        MainScreen main = startApp();
        click(root(main), R.id.cartBtn);
        mCommerceCart cart = next(main);
        // The cart page loads its lines asynchronously; the wait ends when the container has
        // exactly the given number.
        waitFor(() -> lines(cart).getChildCount() == lines);
        return cart;
    }

    /** The view of the cart activity's current page (cart, addresses, payment). */
    private static View page(mCommerceCart cart) {
        return cart.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static ViewGroup lines(mCommerceCart cart) {
        return page(cart).findViewById(R.id.cart_item_container);
    }

    /** The first line of the address the address page shows in this container, or "". */
    private static String line1(mCommerceCart cart, int container) {
        // Looks up the first-line view inside the given container; "" while that container shows
        // no address.
        View v = page(cart).findViewById(container).findViewById(R.id.customer_address1);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private static Dialog message() {
        // Returns the first showing InfoDialog among the shown dialogs, so loading and OTP dialogs
        // are ignored; null when there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof InfoDialog && d.isShowing()) return d;
        return null;
    }

    /** Runs the action, waits for the message dialog it brings, presses OK and returns "title: message". */
    private static String answer(Runnable action) {
        // An empty Runnable waits for a dialog that follows the last action on its own, as the
        // empty-cart warning does.
        action.run();
        waitFor(() -> message() != null);
        View v = message().getWindow().getDecorView();
        // Read before OK is pressed, since pressing it dismisses the dialog.
        String s = text(v, R.id.dialog_title) + ": " + ((TextView) ((ViewGroup) v.findViewById(R.id.dialog_body)).getChildAt(0)).getText();
        click(v, R.id.btnSubmit);
        return s;
    }

    /** Places the order from the cart: the address page, once it has its addresses. */
    private static void checkout(mCommerceCart cart) {
        click(page(cart), R.id.btnPlaceorder);
        // The address page loads its addresses and totals asynchronously, so it counts as ready
        // only when the proceed button exists and the total is not empty.
        waitFor(() -> page(cart).findViewById(R.id.btnProceedPay) != null && !text(page(cart), R.id.txttotalPayble).isEmpty());
    }

    /** Starts the screen the activity opened for a result. */
    private static <T extends Activity> T opened(Activity from, Intent[] intent) {
        // Saves the started intent in intent[0] so the caller can later pass it to back when
        // handing the result over.
        intent[0] = shadowOf(from).getNextStartedActivity();
        return start(intent[0]);
    }

    /** Hands the finished screen's result back to the one that opened it. */
    private static void back(Activity to, Intent intent, Activity from) {
        // The opened screen must already have finished itself; idle runs the handling of its
        // result.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** In the address list, ticks the address with this first line and saves the choice. */
    private static void choose(AddressList list, String line) {
        // Waits for the row, ticks it, saves the choice and waits until the list closes itself.
        waitFor(() -> row(list, line) != null);
        click(row(list, line), R.id.address_sel);
        click(root(list), R.id.save_continue);
        waitFor(list::isFinishing);
    }

    /**
     * Scans only the rows the ListView has laid out, so a row that has not been scrolled into view
     * is not found.
     */
    private static View row(AddressList list, String line) {
        ViewGroup rows = list.findViewById(R.id.lstaddresses);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i), R.id.customer_address1).equals(line)) return rows.getChildAt(i);
        return null;
    }

    private static View otp() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OTPDialog);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Proceeds from the address page to the payment page, once it has the gateway settings. */
    private static void pay(mCommerceCart cart) {
        // The payment page is usable only once its citrus field is set.
        click(page(cart), R.id.btnProceedPay);
        waitFor(() -> cart.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PaymentFragment
                && ((PaymentFragment) cart.getSupportFragmentManager().findFragmentById(R.id.content_frame)).citrus != null);
    }

    /**
     * Plays the browser of the payment screen: posts its form to the gateway page, follows the
     * page's redirect and tells the screen's page client where it ended up.
     */
    private static void browse(PayUActivity screen, String url, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        http.setInstanceFollowRedirects(true); // product detail turns following off for the whole process
        // The form goes out as UTF-8; getResponseCode then makes the request and follows any
        // redirect.
        http.getOutputStream().write(form.getBytes("UTF-8"));
        http.getResponseCode();
        // After following redirects, getURL gives the final page, which the screen's page client
        // is told started loading.
        shadowOf(screen.webView).getWebViewClient().onPageStarted(screen.webView, http.getURL().toString(), null);
        idle();
    }

    /** Opens the add-address form from the address page, once its countries are in (India chosen). */
    private static AddAddressDialog addressForm(mCommerceCart cart, Intent[] intent) {
        // India selected in the country spinner means the form's countries have loaded.
        click(page(cart), R.id.txtAddaddress);
        AddAddressDialog form = opened(cart, intent);
        waitFor(() -> "India".equals(((Spinner) form.findViewById(R.id.spinner_country)).getSelectedItem()));
        return form;
    }

    /** Moves the focus out of a form field, as the user does by going to the next one. */
    private static void leave(View form, int id) {
        // Focus moves to the field and then to the email field, so the field loses focus and its
        // focus handlers run; passing txtEmail itself would move nothing.
        form.findViewById(id).requestFocus();
        form.findViewById(R.id.txtEmail).requestFocus();
        idle();
    }

    @Test
    public void viewCartFromTheToolbar() {
        BackendServer.Customer c = signedIn();
        cart(c, "101", "105");
        mCommerceCart cart = openCart(2);
        assertEquals("Glow LED Bulb 9W", text(lines(cart).getChildAt(1), R.id.product_title));
        // Product 101 at 2799 and 105 at 149 give 2799 + 149 = 2948.
        assertEquals(": \u20b92948", text(page(cart), R.id.txttotal));
    }

    @Test
    public void changeAQuantity() {
        BackendServer.Customer c = signedIn();
        cart(c, "105", "107");
        mCommerceCart cart = openCart(2);
        // Product 105 goes to quantity 2, so its line shows 2 × 149 = 298 and the total becomes
        // 298 + 399 for product 107 = 697.
        click(lines(cart).getChildAt(0), R.id.btninc_qty);
        waitFor(() -> text(page(cart), R.id.txttotal).equals(": \u20b9697"));
        assertEquals("\u20b9298", text(lines(cart).getChildAt(0), R.id.cal_product_price));
        assertEquals(2, backend.carts.get(c.email).get(0).qty);
    }

    @Test
    public void removeAnItem() {
        BackendServer.Customer c = signedIn();
        cart(c, "105", "107");
        mCommerceCart cart = openCart(2);
        assertEquals("Success: Item Removed from Cart", answer(() -> click(lines(cart).getChildAt(0), R.id.product_remove)));
        waitFor(() -> lines(cart).getChildCount() == 1);
        assertEquals("Beam LED Batten 20W", text(lines(cart).getChildAt(0), R.id.product_title));
        // The remaining line is product 107, and the backend cart holds only that line.
        assertEquals("107", backend.carts.get(c.email).get(0).product.id);
        assertEquals(1, backend.carts.get(c.email).size());
    }

    @Test
    public void moveAnItemToTheWishlist() {
        BackendServer.Customer c = signedIn();
        cart(c, "105", "107");
        mCommerceCart cart = openCart(2);
        assertEquals("Success: Product moved from your cart to your wishlist.", answer(() -> click(lines(cart).getChildAt(0), R.id.product_move_to_wishlist)));
        waitFor(() -> lines(cart).getChildCount() == 1);
        assertEquals("Beam LED Batten 20W", text(lines(cart).getChildAt(0), R.id.product_title));
        assertEquals(1, backend.carts.get(c.email).size());
        // The wishlist holds the moved product by the code LED-9W, not by its id 105.
        assertTrue(backend.wishlists.get(c.email).contains("LED-9W"));
    }

    @Test
    public void applyAndRemoveACoupon() {
        BackendServer.Customer c = signedIn();
        cart(c, "101");
        mCommerceCart cart = openCart(1);
        type(page(cart), R.id.cart_promoCode, "SAVE10");
        click(page(cart), R.id.btn_apply_promocode);
        // 10% of 2799 is 279.9, which the page shows as ₹279.
        waitFor(() -> text(page(cart), R.id.txtDiscount).equals(": \u20b9279"));
        assertEquals("10% off on orders above \u20b9500", text(page(cart), R.id.txtpromoresult));
        assertEquals("SAVE10", backend.cartCoupons.get(c.email));
        click(page(cart), R.id.remove_coupon);
        waitFor(() -> text(page(cart), R.id.txtDiscount).equals(": \u20b90"));
        // Removing the coupon zeroes the discount, hides the remove button and clears the coupon
        // in the backend.
        assertEquals(View.GONE, page(cart).findViewById(R.id.remove_coupon).getVisibility());
        assertNull(backend.cartCoupons.get(c.email));
    }

    @Test
    public void cartRulesAndServerRefusals() {
        BackendServer.Customer c = signedIn();
        cart(c, "105");
        mCommerceCart cart = openCart(1);
        click(lines(cart).getChildAt(0), R.id.btndec_qty); // already 1: nothing is sent
        type(page(cart), R.id.cart_promoCode, "SAVE10");
        click(page(cart), R.id.btn_apply_promocode);
        // Product 105 alone is a cart of 149, below the coupon's 500, so the coupon is refused and
        // nothing is stored.
        waitFor(() -> text(page(cart), R.id.txtpromoresult).equals("Coupon SAVE10 needs a cart value of at least \u20b9500"));
        assertNull(backend.cartCoupons.get(c.email));
        type(page(cart), R.id.cart_pincode, "700001");
        assertEquals("Information: Sorry, we do not deliver to Kolkata yet", answer(() -> click(page(cart), R.id.btn_pincode)));
        // Still 1: the earlier decrement at quantity 1 sent nothing to the backend.
        assertEquals(1, backend.carts.get(c.email).get(0).qty);
        // Removing the only line shows its own message first; the empty-cart warning follows
        // without any further action and closes the cart.
        answer(() -> click(lines(cart).getChildAt(0), R.id.product_remove));
        assertEquals("Warning: Your cart is empty.", answer(() -> { }));
        assertTrue(cart.isFinishing());
    }

    /** Runs the steps while the backend answers this service with the given envelope. */
    private static void answering(String service, String envelope, Runnable steps) {
        // Adds a handler for the service's path on the backend's HTTP server that always returns
        // the envelope, and removes it in finally, so later requests go back to the other contexts
        // matching the path.
        backend.http.createContext("/ServiceR/" + service, ex -> {
            byte[] body = envelope.getBytes("UTF-8");
            // The body's byte length is sent up front, so the response has a fixed length.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        try {
            steps.run();
        } finally {
            backend.http.removeContext("/ServiceR/" + service);
        }
    }

    @Test
    public void anEmptyCartSentAsNullAndAnOrderAnswerThatIsNoOrderStillReachTheUser() {
        BackendServer.Customer c = signedIn();
        // An envelope with status 1 but data null must still be shown as an empty cart, and the
        // cart must close.
        answering("getCart", "{\"status\":1,\"data\":null,\"message\":\"\"}", () -> {
            MainScreen main = startApp();
            click(root(main), R.id.cartBtn);
            mCommerceCart cart = next(main);
            assertEquals("Warning: Your cart is empty.", answer(() -> { }));
            assertTrue(cart.isFinishing());
        });
        cart(c, "101");
        address(c, "1 Home Street", true, true);
        mCommerceCart cart = openCart(1);
        checkout(cart);
        // Here data is a plain string where an order is expected, and the user is told the answer
        // could not be read.
        answering("saveorder", "{\"status\":1,\"data\":\"Order placed\",\"message\":\"\"}", () ->
                assertEquals("Information: Could not read the server's answer", answer(() -> click(page(cart), R.id.btnProceedPay))));
    }

    @Test
    public void chooseBillingAndShippingAddresses() {
        BackendServer.Customer c = signedIn();
        cart(c, "101");
        // home is both billing and shipping; office is neither until chosen below.
        BackendServer.Address home = address(c, "1 Home Street", true, true), office = address(c, "2 Office Road", false, false);
        mCommerceCart cart = openCart(1);
        checkout(cart);
        assertEquals("1 Home Street", line1(cart, R.id.billing_address_container));
        Intent[] i = new Intent[1];
        click(page(cart), R.id.change_billing_address);
        AddressList list = opened(cart, i);
        choose(list, "2 Office Road");
        back(cart, i[0], list);
        waitFor(() -> line1(cart, R.id.billing_address_container).equals("2 Office Road"));
        // The second radio button opens the address list again, this time for the shipping
        // address.
        click(page(cart), R.id.radiobtn2);
        list = opened(cart, i);
        choose(list, "1 Home Street");
        back(cart, i[0], list);
        assertEquals("1 Home Street", line1(cart, R.id.shipping_address_container));
        // Each choice is written to the backend: office became billing, which took billing from
        // home, and home stayed shipping.
        assertTrue(office.billing && !office.shipping && home.shipping && !home.billing);
    }

    @Test
    public void aRefusedSameAsBillingIsShownAndTheShippingAddressStays() {
        BackendServer.Customer c = signedIn();
        cart(c, "101");
        // home is billing only and the second address is shipping only, so the shipping container
        // starts on the office.
        BackendServer.Address home = address(c, "1 Home Street", true, false);
        address(c, "2 Office Road", false, true);
        mCommerceCart cart = openCart(1);
        checkout(cart);
        assertEquals("2 Office Road", line1(cart, R.id.shipping_address_container));
        backend.addresses.remove(home.id); // deleted on another device
        // The first radio button asks to ship to the billing address, which is gone, so the server
        // refuses and the shipping address stays.
        assertEquals("Information: Address not found", answer(() -> click(page(cart), R.id.radiobtn1)));
        waitFor(() -> line1(cart, R.id.shipping_address_container).equals("2 Office Road"));
    }

    @Test
    public void addAnAddressConfirmedByOtp() {
        BackendServer.Customer c = signedIn();
        cart(c, "101");
        mCommerceCart cart = openCart(1);
        checkout(cart);
        Intent[] i = new Intent[1];
        AddAddressDialog form = addressForm(cart, i);
        View f = root(form);
        type(f, R.id.txtMobileNo, c.mobile);
        type(f, R.id.txtAddress1, "5 Park Lane");
        type(f, R.id.txtPincode, "560001");
        // Leaving the pincode looks it up and fills city and state.
        leave(f, R.id.txtPincode);
        waitFor(() -> text(f, R.id.txtCity).equals("Bengaluru"));
        assertEquals("Karnataka", ((Spinner) f.findViewById(R.id.spinner_state)).getSelectedItem());
        click(f, R.id.btnSubmit);
        View otp = otp();
        // The backend's OTP for the mobile number is typed, as the user would from the SMS.
        type(otp, R.id.txtotp, backend.otps.get(c.mobile));
        assertEquals("Success: Address saved", answer(() -> click(otp, R.id.btnSubmit)));
        back(cart, i[0], form);
        waitFor(() -> line1(cart, R.id.billing_address_container).equals("5 Park Lane"));
        BackendServer.Address a = backend.addresses.values().stream().filter(x -> x.email.equals(c.email)).findFirst().get();
        // The customer's first address is stored with the country India, the looked-up region and
        // city, and as both billing and shipping.
        assertEquals("India Karnataka 560001 Bengaluru true true", a.country + " " + a.region + " " + a.postcode + " " + a.city + " " + a.billing + " " + a.shipping);
    }

    @Test
    public void editAndDeleteAnAddress() {
        BackendServer.Customer c = signedIn();
        cart(c, "101");
        address(c, "1 Home Street", true, true);
        BackendServer.Address office = address(c, "2 Office Road", false, false);
        mCommerceCart cart = openCart(1);
        checkout(cart);
        Intent[] i = new Intent[1], e = new Intent[1];
        click(page(cart), R.id.change_billing_address);
        AddressList list = opened(cart, i);
        waitFor(() -> row(list, "2 Office Road") != null);
        click(row(list, "2 Office Road"), R.id.address_edit);
        AddAddressDialog form = opened(list, e);
        View f = root(form);
        // The edit form is ready only once its state spinner has an adapter.
        waitFor(() -> ((Spinner) f.findViewById(R.id.spinner_state)).getAdapter() != null);
        assertEquals("India", ((Spinner) f.findViewById(R.id.spinner_country)).getSelectedItem());
        assertEquals("Maharashtra", ((Spinner) f.findViewById(R.id.spinner_state)).getSelectedItem());
        type(f, R.id.txtAddress1, "3 New Office Road");
        // Saving an edit shows "Address saved." with a full stop, unlike adding, which the OTP
        // flow ends with "Address saved".
        assertEquals("Success: Address saved.", answer(() -> click(f, R.id.btnSubmit)));
        back(list, e[0], form);
        waitFor(() -> row(list, "3 New Office Road") != null);
        // The edit changed the backend's own address object and kept its country, city and
        // pincode.
        assertEquals("3 New Office Road India Mumbai 400001", office.address1 + " " + office.country + " " + office.city + " " + office.postcode);
        click(row(list, "3 New Office Road"), R.id.address_del);
        waitFor(() -> ((ViewGroup) list.findViewById(R.id.lstaddresses)).getChildCount() == 0);
        // Deleting from the list removes the address from the backend.
        assertFalse(backend.addresses.containsKey(office.id));
    }

    @Test
    public void editingKeepsTheSavedCountryCityAndPincode() {
        BackendServer.Customer c = signedIn();
        cart(c, "101");
        address(c, "0 Main Road", true, true);
        // This address stores the country as "IN" rather than "India"; the form must still show
        // India.
        address(c, "1 Home Street", false, false).country = "IN";
        BackendServer.Address lake = address(c, "2 Lake Side", false, false);
        // A non-Indian address whose city and pincode the form must keep as saved.
        lake.country = "Nepal"; lake.city = "Kathmandu"; lake.postcode = "44600";
        mCommerceCart cart = openCart(1);
        checkout(cart);
        Intent[] i = new Intent[1], e = new Intent[1];
        click(page(cart), R.id.change_billing_address);
        AddressList list = opened(cart, i);
        for (String line : new String[]{"1 Home Street", "2 Lake Side"}) {
            ((ListView) list.findViewById(R.id.lstaddresses)).setSelection(line.startsWith("1") ? 0 : 1); // scrolled to, as the user does
            waitFor(() -> row(list, line) != null);
            click(row(list, line), R.id.address_edit);
            View f = root(opened(list, e));
            waitFor(() -> ((Spinner) f.findViewById(R.id.spinner_country)).getAdapter() != null);
            // Runs the pending work after the country adapter is set, so any later change to the
            // selection would be seen.
            idle();
            String saved = line.startsWith("1") ? "India Mumbai 400001" : "Nepal Kathmandu 44600";
            assertEquals(saved, ((Spinner) f.findViewById(R.id.spinner_country)).getSelectedItem() + " " + text(f, R.id.txtCity) + " " + text(f, R.id.txtPincode));
        }
    }

    @Test
    public void theFormFindsIndiaWhereverTheServerListsIt() throws Exception {
        BackendServer.Customer c = signedIn();
        cart(c, "101");
        mCommerceCart cart = openCart(1);
        checkout(cart);
        // put returns the collection itself here, so the chained calls swap the entries at 102 and
        // 103; finally swaps them back.
        Object india = backend.countries.get(103);
        backend.countries.put(103, backend.countries.get(102)).put(102, india); // the server lists India one place earlier
        try {
            View f = root(addressForm(cart, new Intent[1]));
            type(f, R.id.txtPincode, "560001");
            leave(f, R.id.txtPincode);
            waitFor(() -> text(f, R.id.txtCity).equals("Bengaluru"));
            idle();
            // The country spinner must still land on India, and the pincode stay as typed.
            assertEquals("India 560001", ((Spinner) f.findViewById(R.id.spinner_country)).getSelectedItem() + " " + text(f, R.id.txtPincode));
        } finally {
            backend.countries.put(102, backend.countries.get(103)).put(103, india);
        }
    }

    @Test
    public void placeTheOrderAndPayUnpaid() throws Exception {
        BackendServer.Customer c = signedIn();
        cart(c, "101");
        address(c, "1 Home Street", true, true);
        mCommerceCart cart = openCart(1);
        checkout(cart);
        // Proceeding creates the order whose id the payment page shows.
        pay(cart);
        BackendServer.Order o = backend.orders.get(text(page(cart), R.id.txtOrders));
        // The order belongs to the customer with a grand total of 2799.0, and false means the
        // backend cart is now empty.
        assertEquals(c.email + " 2799.0 false", o.email + " " + o.grandTotal() + " " + !backend.carts.getOrDefault(c.email, new ArrayList<>()).isEmpty());
        click(page(cart), R.id.btnPayumoney);
        Intent[] i = new Intent[1];
        PayUActivity payu = opened(cart, i);
        PayURequestModel m = i[0].getParcelableExtra("pay_request");
        browse(payu, m.getBaseurl(), PayURequestModel.parameters(m));
        // The declined answer's dialog comes from handing the result back, so back runs inside
        // answer.
        assertEquals("Transaction Status: Transaction declined by the bank", answer(() -> back(cart, i[0], payu)));
        assertEquals("failed", o.payment);
    }

    @Test
    public void citrusEndsUnpaidInTheTransactionStatusToo() throws Exception {
        BackendServer.Customer c = signedIn();
        cart(c, "105", "107");
        address(c, "1 Home Street", true, true);
        mCommerceCart cart = openCart(2);
        checkout(cart);
        pay(cart);
        click(page(cart), R.id.btnCitrus);
        // Choosing Citrus leaves the cart open; it closes only after the declined answer below.
        assertFalse(cart.isFinishing());
        Intent[] i = new Intent[1];
        CitrusActivity citrus = opened(cart, i);
        CitrusRequestModel m = i[0].getParcelableExtra("citrus_request");
        browse(citrus, m.getStgBaseUrl(), CitrusRequestModel.parameters(m));
        assertEquals("Transaction Status: Transaction declined by the bank", answer(() -> back(cart, i[0], citrus)));
        // The Citrus merchant transaction id is the order's id in the backend.
        assertEquals("failed", backend.orders.get(m.getMerchantTxnId()).payment);
        assertTrue(cart.isFinishing());
    }

    @Test
    public void aPaidAnswerReachesTheSuccessScreenAndItsOrderList() throws Exception {
        BackendServer.Customer c = signedIn();
        cart(c, "101");
        address(c, "1 Home Street", true, true);
        mCommerceCart cart = openCart(1);
        checkout(cart);
        pay(cart);
        String order = text(page(cart), R.id.txtOrders);
        // The backend's PayU gateway handler is replaced by one that redirects with 303 to the
        // success URL for this order, and in finally the backend's own handle is put back.
        backend.http.removeContext("/gateway/payu");
        backend.http.createContext("/gateway/payu", ex -> {
            ex.getResponseHeaders().set("Location", backend.base + "payment/success?txnid=" + order + "&status=success");
            ex.sendResponseHeaders(303, -1);
            ex.close();
        });
        Intent[] i = new Intent[1];
        PayUActivity payu;
        try {
            click(page(cart), R.id.btnPayumoney);
            payu = opened(cart, i);
            PayURequestModel m = i[0].getParcelableExtra("pay_request");
            browse(payu, m.getBaseurl(), PayURequestModel.parameters(m));
        } finally {
            backend.http.removeContext("/gateway/payu");
            backend.http.createContext("/gateway/payu", backend::handle);
        }
        // payu is assigned inside try; if that block fails, finally rethrows, so this line runs
        // only with payu set.
        back(cart, i[0], payu);
        assertEquals("Payment successful", text(page(cart), R.id.successMsg));
        assertEquals("paid", backend.orders.get(order).payment);
        click(page(cart), R.id.btnOrders);
        MainScreen main = next(cart);
        // The orders button opens the main screen with operation open_orders, which shows the
        // order details page.
        assertEquals("open_orders", main.getIntent().getStringExtra("operation"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OrderDetailsFrag);
    }

    /** A field of a posted form, read as the gateway reads it. */
    private static String field(String form, String name) throws Exception {
        // Splits the form on "&" and URL-decodes the value of the first field with exactly this
        // name, e.g. "email=a%2Bb" gives "a+b"; null when the field is absent.
        for (String p : form.split("&")) if (p.startsWith(name + "=")) return URLDecoder.decode(p.substring(name.length() + 1), "UTF-8");
        return null;
    }

    @Test
    public void theGatewaysReadTheDetailsAsEntered() throws Exception {
        // The e-mail contains "+" and the address "&" and ",", characters with a meaning in a form
        // body, so the check is that both gateways receive them back unchanged. The app gets this
        // customer through UIWidgets.SaveCustomer instead of signedIn.
        BackendServer.Customer c = backend.newCustomer("asha+shop" + System.nanoTime() + "@example.com", "Asha", "Rao", "9812345678");
        UIWidgets.SaveCustomer(RuntimeEnvironment.getApplication(), Customer.build(BackendServer.customerJson(c)));
        cart(c, "101");
        address(c, "Flat 4 & 5, Hill Road", true, true);
        mCommerceCart cart = openCart(1);
        checkout(cart);
        pay(cart);
        click(page(cart), R.id.btnPayumoney);
        // Both request models are taken from the started intents without running either gateway
        // screen.
        PayURequestModel p = shadowOf(cart).getNextStartedActivity().getParcelableExtra("pay_request");
        click(page(cart), R.id.btnCitrus);
        CitrusRequestModel m = shadowOf(cart).getNextStartedActivity().getParcelableExtra("citrus_request");
        String form = CitrusRequestModel.parameters(m);
        assertEquals(c.email + " " + c.email + " Flat 4 & 5, Hill Road", field(PayURequestModel.parameters(p), "email") + " " + field(form, "email") + " " + field(form, "addressStreet1"));
    }

    @Test
    public void theAddressFormsRules() throws Exception {
        BackendServer.Customer c = signedIn();
        cart(c, "101");
        mCommerceCart cart = openCart(1);
        checkout(cart);
        // Without any address, proceeding to pay is refused before the form is opened.
        assertEquals("Warning: Please add an address first.", answer(() -> click(page(cart), R.id.btnProceedPay)));
        Intent[] i = new Intent[1];
        AddAddressDialog form = addressForm(cart, i);
        View f = root(form);
        type(f, R.id.txtMobileNo, c.mobile);
        type(f, R.id.txtCity, "Mumbai");
        type(f, R.id.txtPincode, "400001");
        click(f, R.id.btnSubmit);
        // Submitting with the first address line empty marks that field with an error and goes no
        // further.
        assertEquals("This field cannot be empty", ((TextView) f.findViewById(R.id.txtAddress1)).getError().toString());
        type(f, R.id.txtAddress1, "7 Hill Road");
        click(f, R.id.btnSubmit);
        View otp = otp();
        type(otp, R.id.txtotp, "0000");
        click(otp, R.id.btnSubmit);
        assertEquals("Wrong OTP. Retry!", ShadowToast.getTextOfLatestToast());
        // Swaps the code between 1234 and 4321, so the new code always differs from the old one.
        backend.otps.put(c.mobile, backend.otps.get(c.mobile).equals("1234") ? "4321" : "1234"); // the service issues a new code
        click(otp, R.id.btnResendOtp);
        // The resend shows a loading dialog; the new code is sent only after it has closed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
        // An SMS from Constants.SMS_SENDER carrying the new code must fill the OTP field by
        // itself.
        RuntimeEnvironment.getApplication().sendBroadcast(sms(Constants.SMS_SENDER, "Your code is " + backend.otps.get(c.mobile) + ". Valid for 10 minutes."));
        idle();
        assertEquals(backend.otps.get(c.mobile), text(otp, R.id.txtotp));
        assertEquals("Success: Address saved", answer(() -> click(otp, R.id.btnSubmit)));
        // After the OTP the new address is stored for the customer as billing.
        assertTrue(backend.addresses.values().stream().anyMatch(a -> a.email.equals(c.email) && a.address1.equals("7 Hill Road") && a.billing));
    }

    @Test
    public void theFormFillsFromAPincodeAMobileNumberAndAPlaceSearch() {
        BackendServer.Customer c = signedIn();
        cart(c, "101");
        mCommerceCart cart = openCart(1);
        checkout(cart);
        AddAddressDialog form = addressForm(cart, new Intent[1]);
        View f = root(form);
        type(f, R.id.txtPincode, "999999");
        leave(f, R.id.txtPincode);
        // An unknown pincode shows a toast and empties the field.
        waitFor(() -> "Pincode not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(f, R.id.txtPincode));
        type(f, R.id.txtMobileNo, "9876543210");
        leave(f, R.id.txtMobileNo);
        // Leaving the mobile number looks it up and fills pincode, e-mail, city and state.
        waitFor(() -> text(f, R.id.txtPincode).equals("400001"));
        assertEquals("asha@example.com Mumbai Maharashtra", text(f, R.id.txtEmail) + " " + text(f, R.id.txtCity) + " " + text(f, R.id.txtState));
        click(f, R.id.frame_layout);
        Intent search = shadowOf(form).getNextStartedActivity();
        assertEquals(PlaceAutocomplete.ACTION_AUTOCOMPLETE, search.getAction());
        shadowOf(form).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE_ID, "ChIJ-cp-delhi"));
        waitFor(() -> text(f, R.id.txtPincode).equals("110001"));
        assertEquals("Connaught Place, New Delhi | New Delhi | Delhi", text(f, R.id.txtAddress2) + " | " + text(f, R.id.txtCity) + " | " + text(f, R.id.txtState));
    }

    /** An SMS as the phone hands it to the app: SMS_RECEIVED with one 3GPP PDU. */
    private static Intent sms(String from, String body) throws Exception {
        // stringToGsm7BitPacked packs each string into GSM 7-bit form behind one leading byte.
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(from), text = GsmAlphabet.stringToGsm7BitPacked(body);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The third byte is computed from the packed sender's leading byte, e.g. 8 gives (8 * 7 +
        // 3) / 4 = 14; that leading byte is then skipped when the sender is copied, while the body
        // keeps its own.
        pdu.write(new byte[]{0, 4, (byte) ((address[0] * 7 + 3) / 4), (byte) 0xD0}, 0, 4);
        pdu.write(address, 1, address.length - 1);
        pdu.write(new byte[]{0, 0, 0x52, 0x10, 0x10, 0, 0, 0, 0}, 0, 9);
        pdu.write(text, 0, text.length);
        // The PDU goes in the "pdus" extra as an Object[] holding one byte[].
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()});
    }

}
