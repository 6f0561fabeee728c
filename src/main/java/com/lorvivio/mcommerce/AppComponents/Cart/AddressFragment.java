/*
 * Shows the checkout review screen. It loads the customer's saved addresses from the server into
 * the shared mCommerceCart.addresses list, then draws one CartItemView per cart item, the price
 * summary, and the current billing and shipping addresses. The radio group sets how shipping is
 * chosen: radiobtn1 tells the server to use the billing address id for both roles, and radiobtn2
 * sends the user to AddressList to pick a separate address. Results from AddressList and
 * AddAddressDialog come back through onActivityResult, and most of them trigger a fresh address
 * load, which redraws the whole page. Proceeding places the order and hands the billing address
 * and the PlaceOrder result to PaymentFragment. The gateway methods build a request model from a
 * gateway JSON object, the placed order and the billing address.
 */
package com.lorvivio.mcommerce.AppComponents.Cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fs.payumoney.PayURequestModel;
import com.fs.payumoney.Utils;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.Pojo.Cart.CitrusRequestModel;
import com.lorvivio.mcommerce.Pojo.Cart.PlaceOrder;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, radio-change and Callback listener. Its Callback result is empty, so
 * CartItemView instances that report back through it cause nothing here.
 */
public class AddressFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, Callback {
    LinearLayout networkView;
    private View rootView;
    private Button btnAddmore, btnProceedPay;
    private LinearLayout billing_address_container, shipping_address_container, cart_item_container, paybackLay, shippingLay,addressesLay,shipping_address_container1;
    private RadioGroup select_address_gp;
    private TextView txtChangeAddress, txtChangeBillingAddress, txtTotalItems, txttotal, txtDiscount, txtSub_total, txtPaybackAmt, txtShipping,txtAddaddress;
    private TextView lblTotalItems, lbltotal, txttotalPayble, lblDiscount, lblSub_total, lblPaybackAmt, lblShipping, lblTotalPayble;
    private LayoutInflater inflater;
    /**
     * Gates onCheckedChanged. It stays false while designLay checks radio buttons in code, so
     * those changes don't send a selection to the server or open AddressList. designLay sets it to
     * true only after the address views are drawn, so it stays false when there are no addresses.
     */
    private boolean startResonating = false;
    /**
     * Gateway settings taken from the getGatewayDetails response. The field is null until that
     * call succeeds, and the proceed methods show an error dialog while it is null.
     */
    private JSONObject citrus = null;
    private JSONObject payu=null;
    /**
     * Set only when placeOrder succeeds. The gateway builders read the order id and dealer codes
     * from it, so they need it to be set first.
     */
    private PlaceOrder placeOrder;
    /**
     * The grand total parsed in calculate. Both proceed methods refuse to continue when it is zero
     * or negative.
     */
    private float totalpayble;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.frag_addresses, null);
        networkView = rootView.findViewById(R.id.view_network_issue);
        try {
            // Each view field other than networkView stays null until the address load succeeds
            // and initPage runs. No click or radio listener is attached before then, so none of
            // the handlers can run early.
            callService();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Replaces the shared address list with the server result and rebuilds the page from it. On
     * failure it shows the network-issue view, whose retry callback calls this method again. There
     * is no limit on retries.
     */
    private void callService() throws JSONException {
        new Services().getAllAddress(getActivity(), new ResultCallback() {
            @Override
            public void success(Object result) {
                // Clearing first keeps repeated loads, such as a retry or a reload after an
                // address change, from duplicating entries in the shared list.
                mCommerceCart.addresses.clear();
                mCommerceCart.addresses.addAll((List<Address>) result);
                initPage();
            }

            @Override
            public void fail(ErrorCodes errorCode, String message) {
                UIWidgets.showNetworkView(networkView, true, R.drawable.internet_disconnect_icon, message,new Callback() {
                    @Override
                    public void result(Object data) {
                        try {
                            callService();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    /**
     * Looks up every widget and attaches listeners, then draws the page. Because it runs after
     * every successful load, the lookups and listeners are simply set again each time.
     */
    private void initPage() {
        billing_address_container = rootView.findViewById(R.id.billing_address_container);
        shipping_address_container = rootView.findViewById(R.id.shipping_address_container);
        cart_item_container = rootView.findViewById(R.id.cart_item_container);
        paybackLay = rootView.findViewById(R.id.paybackLay);
        shippingLay = rootView.findViewById(R.id.shippingLay);
        addressesLay=rootView.findViewById(R.id.addresssesLay);
        shipping_address_container1=rootView.findViewById(R.id.shipping_address_container1);
        select_address_gp = rootView.findViewById(R.id.select_address_gp);
        btnAddmore = rootView.findViewById(R.id.btnAddmore);
        btnProceedPay = rootView.findViewById(R.id.btnProceedPay);
        lblTotalItems = rootView.findViewById(R.id.lblTotalItems);
        txtTotalItems = rootView.findViewById(R.id.txtTotalItems);
        lblDiscount = rootView.findViewById(R.id.lblDiscount);
        txtDiscount = rootView.findViewById(R.id.txtDiscount);
        lblSub_total = rootView.findViewById(R.id.lblSub_total);
        txtSub_total = rootView.findViewById(R.id.txtSub_total);
        lblPaybackAmt = rootView.findViewById(R.id.lblPaybackAmt);
        txtPaybackAmt = rootView.findViewById(R.id.txtPaybackAmt);
        lbltotal = rootView.findViewById(R.id.lbltotal);
        txttotal = rootView.findViewById(R.id.txttotal);
        lblShipping = rootView.findViewById(R.id.lblShipping);
        txtShipping = rootView.findViewById(R.id.txtShipping);
        lblTotalPayble = rootView.findViewById(R.id.lblTotalPayble);
        txttotalPayble = rootView.findViewById(R.id.txttotalPayble);
        txtAddaddress=rootView.findViewById(R.id.txtAddaddress);
        txtChangeAddress=rootView.findViewById(R.id.change_shipping_address);
        txtChangeBillingAddress=rootView.findViewById(R.id.change_billing_address);
        // The payback row is always hidden, so its labels are found but never filled.
        paybackLay.setVisibility(View.GONE);

        btnAddmore.setOnClickListener(this);
        btnProceedPay.setOnClickListener(this);
        txtAddaddress.setOnClickListener(this);
        txtChangeAddress.setOnClickListener(this);
        txtChangeBillingAddress.setOnClickListener(this);
        select_address_gp.setOnCheckedChangeListener(this);
        designLay();
    }

    /**
     * Rebuilds the cart items, price summary and address blocks from the shared cart and address
     * lists. It clears each container first, so it can run any number of times without stacking
     * views.
     */
    private void designLay() {
        // The check below and the later checks run with the gate off, so drawing the page never
        // counts as a user choice.
        startResonating = false;
        cart_item_container.removeAllViews();
        billing_address_container.removeAllViews();
        shipping_address_container.removeAllViews();
        // Defaults to using the billing address for shipping. This is switched to radiobtn2
        // further down only when a different address is flagged for shipping.
        select_address_gp.check(R.id.radiobtn1);
        LinearLayout.LayoutParams lp = null;

        for (int i = 0; i < mCommerceCart.cart.getCartItems().size(); i++) {
            // Each item view gets its position in the cart list and this fragment as its callback.
            CartItemView cartItemView = new CartItemView(getActivity(), i, false, this);
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 10);
            cart_item_container.addView(cartItemView, lp);

        }

        // Must run after the item views are added, because the item total is summed from those
        // child views.
        calculate();
        if (mCommerceCart.addresses.size() > 0) {
            addressesLay.setVisibility(View.VISIBLE);
            txtAddaddress.setVisibility(View.GONE);
            // Both values are positions in the shared list, or -1 when no address carries that
            // flag.
            int findBilling = getBillingAddress();
            int findShipping = getShippingAddress();

            if (findBilling >= 0) {
                AddressItemView billingaddressItemView = new AddressItemView(getActivity(), findBilling, false, "");
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 10);
                billing_address_container.addView(billingaddressItemView, lp);
            }

            if (findShipping >= 0) {
                // If the same index is returned, one address serves both roles, so the separate
                // shipping block stays hidden. For example, with addresses [A(billing, shipping),
                // B], both lookups return 0 and radiobtn1 stays checked.
                if (findShipping == findBilling) {
                    RadioButton rb1 = select_address_gp.findViewById(R.id.radiobtn1);
                    rb1.setChecked(true);
                    shipping_address_container1.setVisibility(View.GONE);
                } else {
                    shipping_address_container1.setVisibility(View.VISIBLE);
                    AddressItemView shippingaddressItemView = new AddressItemView(getActivity(), findShipping, false, "");
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, 0, 10);
                    shipping_address_container.addView(shippingaddressItemView, lp);
                    select_address_gp.check(R.id.radiobtn2);
                }
            }

            // Some addresses exist but none is flagged for billing. The address block is hidden,
            // and the add prompt is relabelled with selectAddress. onClick compares that text to
            // decide whether to open AddressList or AddAddressDialog.
            if (mCommerceCart.addresses.size() > 0 && billing_address_container.getChildCount() <= 0) {
                addressesLay.setVisibility(View.GONE);
                txtAddaddress.setVisibility(View.VISIBLE);
                txtAddaddress.setText(getString(R.string.selectAddress));
            }
            // Only from here on do radio changes count as user choices.
            startResonating = true;
        }else {
            addressesLay.setVisibility(View.GONE);
            txtAddaddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The "Total Items" line is the sum of each CartItemView's payable price, truncated to an int.
     * For example, 199.5 plus 100.75 gives 300.25, which is shown as 300. The other lines come
     * from the values stored on the cart.
     */
    private void calculate() {
        float total = 0;

        for (int i = 0; i < cart_item_container.getChildCount(); i++) {
            if (cart_item_container.getChildAt(i) instanceof CartItemView) {
                CartItemView cartItemView = (CartItemView) cart_item_container.getChildAt(i);
                total = total + cartItemView.getPayablePrice();
            }
        }

        lblTotalItems.setText("Total Items (" + mCommerceCart.cart.getCartItems().size() + ")");
        txtTotalItems.setText(": " + Constants.CURRENCY_SYM + String.valueOf((int) total));
        lblShipping.setText("+Shipping");
        // Shows "0" when the cart's shipping value is null or empty; otherwise it shows the value
        // as ChangePrice formats it.
        txtShipping.setText(": " + Constants.CURRENCY_SYM + ((mCommerceCart.cart.getShipping() != null && !mCommerceCart.cart.getShipping().isEmpty()) ? UIWidgets.ChangePrice(mCommerceCart.cart.getShipping()) : "0"));
        lbltotal.setText("Subtotal");
        txttotal.setText(": " + Constants.CURRENCY_SYM + UIWidgets.ChangePrice(mCommerceCart.cart.getSubTotal()));
        lblDiscount.setText("-Discount");
        // The discount is truncated to an int before display, as the item total is.
        txtDiscount.setText(": " + Constants.CURRENCY_SYM + String.valueOf((int) mCommerceCart.cart.getDiscount()));
        lblTotalPayble.setText("Total Payable (" + mCommerceCart.cart.getCartItems().size() + ")");
        txttotalPayble.setText(": " + Constants.CURRENCY_SYM + UIWidgets.ChangePrice(mCommerceCart.cart.getGrandTotal()));
        // Float.parseFloat throws if the grand total string is null or not numeric, so the cart
        // must hold a plain number here.
        this.totalpayble=Float.parseFloat(mCommerceCart.cart.getGrandTotal());
    }


    /**
     * Empty on purpose for item-view callbacks: nothing on this screen reacts to them.
     */
    @Override
    public void result(Object data) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddmore:
                // Closes the host activity, returning the user to the previous screen to add more
                // items.
                getActivity().finish();
                break;
            case R.id.btnProceedPay:
                proceedToPay();
                break;
            case R.id.change_billing_address:
                Intent act=new Intent(getActivity(), AddressList.class);
                act.putExtra("mode","billing");
                // Both change links open AddressList under request code 100. The "mode" extra
                // tells that screen which role is being changed.
                startActivityForResult(act,100);
                break;
            case R.id.change_shipping_address:
                Intent intent = new Intent(getActivity(), AddressList.class);
                intent.putExtra("mode", "shipping");
                startActivityForResult(intent, 100);
                break;
            case R.id.txtAddaddress:
                // The label reads selectAddress only when addresses exist but none is billing. In
                // that case the user picks from the list; otherwise there are no addresses, and
                // AddAddressDialog opens under request code 200 with the new address flagged for
                // both roles.
                if (txtAddaddress.getText().toString().equalsIgnoreCase(getString(R.string.selectAddress))){
                    Intent billingList = new Intent(getActivity(), AddressList.class);
                    billingList.putExtra("mode","billing");
                    startActivityForResult(billingList, 100);
                }else {
                    Intent addBillingAddress = new Intent(getActivity(), AddAddressDialog.class);
                    addBillingAddress.putExtra("isbilling", true);
                    addBillingAddress.putExtra("isshipping", true);
                    startActivityForResult(addBillingAddress, 200);
                }

                break;
        }
    }

    /**
     * Needs both a billing-flagged and a shipping-flagged address before calling the server;
     * otherwise it only shows the address_required warning.
     */
    private void proceedToPay() {

        int findBilling = getBillingAddress();
        int findShipping = getShippingAddress();
        if (findBilling>=0 && findShipping >= 0) {
            try {
                new Services().placeOrder(getActivity(), new ResultCallback() {
                    @Override
                    public void success(Object result) {
                        if (result instanceof PlaceOrder) {
                            placeOrder = (PlaceOrder) result;

                            // Stores the new order id on the shared cart before leaving this
                            // screen.
                            mCommerceCart.cart.setOrderIds(placeOrder.getOrder_id());
                            Bundle bundle = new Bundle();
                            // Looks up the billing address again in the shared list at the moment
                            // the response arrives, rather than reusing the index found before the
                            // call.
                            bundle.putParcelable("billing_address", mCommerceCart.addresses.get(getBillingAddress()));
                            bundle.putParcelable("place_order", placeOrder);
                            ((mCommerceCart) getActivity()).replaceFragment(new PaymentFragment(), bundle);
                            UIWidgets.refreshCounter(getActivity());
                        }

                    }

                    @Override
                    public void fail(ErrorCodes errorCode, String message) {
                        // On failure it refreshes the counter and shows an error, and closing that
                        // dialog finishes the host activity.
                        UIWidgets.refreshCounter(getActivity());
                        InfoDialog dialog = new InfoDialog(getActivity(), "Error", message, true, new Callback() {
                            @Override
                            public void result(Object data) {
                                getActivity().finish();
                            }
                        });
                        dialog.show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException while building the request only refreshes the counter. No dialog
                // is shown.
                UIWidgets.refreshCounter(getActivity());
            }
        } else {
            InfoDialog dialog = new InfoDialog(getActivity(), "Warning", getString(R.string.address_required), true, new Callback() {
                @Override
                public void result(Object data) {
                }
            });
            dialog.show();
        }
    }

    /**
     * Acts only on a checked button and only while startResonating is true, so changes made in
     * code during designLay or the 300 result are ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
        if (radioButton.isChecked() && startResonating) {
            switch (checkedId) {
                // Hides the separate shipping block and sends the billing address id as both the
                // billing and the shipping id. Success and failure both end in a reload, so the
                // page is redrawn from the server's state either way.
                case R.id.radiobtn1:
                    shipping_address_container1.setVisibility(View.GONE);
                    shipping_address_container.removeAllViews();
                    int the_billing_address = getBillingAddress();
                    Address mAddress = null;
                    // Guards against -1 when no address is flagged for billing. In that case no
                    // request is sent.
                    if (the_billing_address >= 0)
                        mAddress = (mCommerceCart.addresses.get(the_billing_address));

                    if (mAddress != null) {
                        try {
                            new Services().selectAddresses(getActivity(), mAddress.getAddress_id(), mAddress.getAddress_id() , new ResultCallback() {
                                @Override
                                public void success(Object result) {
                                    try {
                                        callService();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void fail(ErrorCodes errorCode, String message) {
                                    new InfoDialog(getActivity(), "Error", message, true, new Callback() {
                                        @Override
                                        public void result(Object data) {
                                            try {
                                                callService();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).show();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.radiobtn2:

                    // Sends nothing to the server. The pick from AddressList is handled in
                    // onActivityResult under request code 100.
                    Intent intent = new Intent(getActivity(), AddressList.class);
                    intent.putExtra("mode", "shipping");
                    startActivityForResult(intent, 100);
                    break;
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws only the shipping block, from the local list and without a reload. It stops at
        // the first address flagged for shipping. If that address is also billing, it checks
        // radiobtn1, which, when it changes the checked button, runs the radiobtn1 path of
        // onCheckedChanged because the gate is open. If no address is flagged for shipping, the
        // block stays empty.
        if (requestCode == 100 && resultCode == 100) {
            shipping_address_container.removeAllViews();
            LinearLayout.LayoutParams lp = null;
            for (int i = 0; i < mCommerceCart.addresses.size(); i++) {

                Address mAddress = mCommerceCart.addresses.get(i);
                if (mAddress.isShipping()) {
                    if (mAddress.isBilling()) {
                        RadioButton rb1 = select_address_gp.findViewById(R.id.radiobtn1);
                        rb1.setChecked(true);
                    } else {
                        shipping_address_container.setVisibility(View.VISIBLE);
                        shipping_address_container1.setVisibility(View.VISIBLE);
                        AddressItemView shippingaddressItemView = new AddressItemView(getActivity(), i, false, "");
                        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 0, 10);
                        shipping_address_container.addView(shippingaddressItemView, lp);
                    }
                    return;
                }
            }

        } else if (requestCode == 100 && resultCode == 200) {
            try {
                callService();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 100 && resultCode == 300)
        {
            // Returns the group to radiobtn1 with the gate closed, so the view reverts without a
            // server call or a new AddressList screen, then reopens the gate.
            startResonating = false;
            select_address_gp.check(R.id.radiobtn1);
            startResonating = true;
        } else if (requestCode == 100 && resultCode == 500) {
            // nothing to refresh
        }else if (requestCode==200 && resultCode==100){
            // After AddAddressDialog returns 100, the address list is reloaded and the page
            // redrawn.
            try {
                callService();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the position of the first address flagged for billing. It returns -1 when the list
     * is empty or no entry has the flag; callers check this before using the index, except the
     * gateway builders.
     */
    private int getBillingAddress() {
        Address the_address = null;
        for (Address address : mCommerceCart.addresses) {
            if (address.isBilling()) {
                the_address = address;
                break;
            }
        }

        if (the_address != null)
            return mCommerceCart.addresses.indexOf(the_address);

        return -1;
    }

    /**
     * The same lookup as the billing one, applied to the shipping flag.
     */
    private int getShippingAddress() {
        Address the_address = null;
        for (Address address : mCommerceCart.addresses) {
            if (address.isShipping()) {
                the_address = address;
                break;
            }
        }
        if (the_address != null)
            return mCommerceCart.addresses.indexOf(the_address);

        return -1;
    }

    /**
     * Fetches the gateway settings for an order and keeps the "citrus" and "payu" objects.
     * optJSONObject leaves a field null when its key is missing or not an object. It then
     * continues with proceedToPayU. A failure shows a dialog that finishes the host activity, and
     * a JSONException is only printed.
     */
    private void getGatewayDetails(String order_id) {
        try {
            new Services().getGatewayDetail(getActivity(), order_id, new ResultCallback() {
                @Override
                public void success(Object result) {
                    if (result instanceof JSONObject) {
                        JSONObject resultObj = (JSONObject) result;
                        citrus = resultObj.optJSONObject("citrus");
                        payu = resultObj.optJSONObject("payu");
                        proceedToPayU();
                    }
                }

                @Override
                public void fail(ErrorCodes errorCode, String message) {
                    InfoDialog dialog = new InfoDialog(getActivity(), "Error", message, true, new Callback() {
                        @Override
                        public void result(Object data) {
                            getActivity().finish();
                        }
                    });
                    dialog.show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls callCitrus only when the citrus settings are present and the payable total is above
     * zero. Each other case shows its own error dialog.
     */
    private void proceedToCitrus() {
        if (citrus != null)
        {
            if (totalpayble>0f)
            {
                callCitrus();
            }
            else
            {
                InfoDialog dialog = new InfoDialog(getActivity(), "Error", getString(R.string.cart_value_zero ), true, new Callback() {
                    @Override
                    public void result(Object data) {

                    }
                });
                dialog.show();
            }

        }
        else {
            InfoDialog dialog = new InfoDialog(getActivity(), "Error", getString(R.string.payment_gateway_details_error), true, new Callback() {
                @Override
                public void result(Object data) {

                }
            });
            dialog.show();
        }
    }

    /**
     * optString returns "" for a missing key, so absent settings become empty strings rather than
     * errors.
     */
    private void callCitrus() {
        String key, access_key, signup_id, signup_secret, signin_id, signin_secret, vanity, surl, furl, curl;
        try {
            key = citrus.optString("key");
            access_key = citrus.optString("access_key");
            signup_id = citrus.optString("signup-id");
            signup_secret = citrus.optString("signup-secret");
            signin_id = citrus.optString("signin-id");
            signin_secret = citrus.optString("signin-secret");
            vanity = citrus.optString("vanity");
            surl = citrus.optString("surl");
            furl = citrus.optString("furl");
            curl = citrus.optString("curl");

            // Any exception while building the request ends in the catch block's "Cannot place
            // order" dialog. One example is get(-1) when no address is flagged billing.
            Address b_address = mCommerceCart.addresses.get(getBillingAddress());

            CitrusRequestModel citrusRequestModel = new CitrusRequestModel();
            // The amount uses String.valueOf on the float, so a total of 1499.5 is sent as
            // "1499.5". The order id becomes the merchant transaction id.
            citrusRequestModel.setKey(key)
                    .setAccess_key(access_key)
                    .setSignup_id(signup_id)
                    .setSignup_secret(signup_secret)
                    .setSignin_id(signin_id)
                    .setSignin_secret(signin_secret)
                    .setVanity(vanity)
                    .setSurl(surl)
                    .setFurl(furl)
                    .setCurl(curl)
                    .setMerchantTxnId(placeOrder.getOrder_id())
                    .setDealerbillcode(placeOrder.getDealerbillcode())
                    .setDealerfinancialcode(placeOrder.getDealerfinancialcode())
                    .setOrderAmt(String.valueOf(totalpayble))
                    .setFirstname(Constants.customer.getFirstname())
                    .setLastname(Constants.customer.getLastname())
                    .setEmail(Constants.customer.getEmail())
                    .setTelephone(Constants.customer.getMobile())
                    .setStreet(b_address.getAddress1())
                    .setCity(b_address.getCity())
                    .setRegion(b_address.getRegion())
                    .setPostcode(b_address.getPostcode())
                    .setCountry(b_address.getCountryId());


            Intent citrus = new Intent(getActivity(), CitrusActivity.class);
            citrus.putExtra("citrus_request", citrusRequestModel);
            startActivityForResult(citrus, 200);
            // The host activity is finished right after CitrusActivity is launched, so the
            // checkout screen is removed behind it.
            getActivity().finish();
        } catch (Exception e) {
            InfoDialog dialog = new InfoDialog(getActivity(), "Error", "Cannot place order", true, new Callback() {
                @Override
                public void result(Object data) {

                }
            });
            dialog.show();
        }
    }

    /**
     * Uses the same checks as proceedToCitrus, but for the payu settings, and calls callPayu when
     * both checks pass.
     */
    private void proceedToPayU() {
        if (payu != null)
        {
            if (totalpayble>0f)
            {
                callPayu();
            }
            else
            {
                InfoDialog dialog = new InfoDialog(getActivity(), "Error", getString(R.string.cart_value_zero ), true, new Callback() {
                    @Override
                    public void result(Object data) {

                    }
                });
                dialog.show();
            }

        }
        else {
            InfoDialog dialog = new InfoDialog(getActivity(), "Error", getString(R.string.payment_gateway_details_error), true, new Callback() {
                @Override
                public void result(Object data) {

                }
            });
            dialog.show();
        }
    }

    private void callPayu() {
        String key, access_key, signup_id, signup_secret, signin_id, signin_secret, vanity, surl, furl, curl, base_url,hash_key;
        try {
            key = payu.optString("key");
            access_key = payu.optString("access_key");
            signup_id = payu.optString("signup-id");
            signup_secret = payu.optString("signup-secret");
            signin_id = payu.optString("signin-id");
            signin_secret = payu.optString("signin-secret");
            vanity = payu.optString("vanity");
            surl = payu.optString("surl");
            furl = payu.optString("furl");
            // base_url falls back to Utils.BASE_URL when the settings omit it. All other missing
            // keys become empty strings.
            base_url = payu.optString("base_url", Utils.BASE_URL);
            curl = payu.optString("curl");
            hash_key=payu.optString("hash_key");
            Address b_address = mCommerceCart.addresses.get(getBillingAddress());

            PayURequestModel payURequestModel = new PayURequestModel();
            // access_key is passed as the salt and hash_key as the hash. The amount is formatted
            // with Locale.US and two decimals, so 1499.5 becomes "1499.50" with a dot separator
            // whatever the device locale. udf1 and udf2 carry the dealer financial and bill codes.
            payURequestModel.setBaseurl(base_url)
                    .setKey(key)
                    .setTxnid(placeOrder.getOrder_id())
                    .setSalt(access_key)
                    .setHash(hash_key)
                    .setAmount(String.format(Locale.US, "%.2f",totalpayble ))
                    .setFirstname(Constants.customer.getFirstname())
                    .setLastname(Constants.customer.getLastname())
                    .setEmail(Constants.customer.getEmail())
                    .setPhone(Constants.customer.getMobile())
                    .setProductinfo("Product Information")
                    .setSurl(surl)
                    .setFurl(furl)
                    .setAddress1(b_address.getAddress1())
                    .setAddress2(b_address.getAddress2())
                    .setCity(b_address.getCity())
                    .setCountry(b_address.getCountryId())
                    .setState(b_address.getRegion())
                    .setZipcode(b_address.getPostcode())
                    .setUdf1(placeOrder.getDealerfinancialcode())
                    .setUdf2(placeOrder.getDealerbillcode())
                    .setUdf3("")
                    .setUdf4("")
                    .setUdf5("mobile");

            Intent intent = new Intent(getActivity(), PayUActivity.class);
            intent.putExtra("payu_request", payURequestModel);
            startActivityForResult(intent, 100);
            // As in callCitrus, the host activity finishes immediately after the payment screen is
            // launched under request code 100.
            getActivity().finish();
        } catch (Exception e) {
            InfoDialog dialog = new InfoDialog(getActivity(), "Error", "Cannot place order", true, new Callback() {
                @Override
                public void result(Object data) {

                }
            });
            dialog.show();
        }
    }

}
