/*
 * Address step of the buy-now checkout: it loads the customer's saved addresses from the server,
 * lists the items and price totals, shows the first billing-flagged and first shipping-flagged
 * address, and sends the user on to payment. All data lives in static fields of the hosting
 * mCommerceBuyNow activity, which this fragment reads and refills. Every successful load runs
 * callService, initPage and designLay in that order and rebuilds the page. Address changes happen
 * in AddressListBuyNow and AddAddressDialog, whose result codes onActivityResult maps to a reload,
 * a redraw or a radio change.
 */
package com.lorvivio.mcommerce.AppComponents.BuyNow;

import android.content.Context;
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

import com.lorvivio.mcommerce.AppComponents.Cart.AddAddressDialog;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.Pojo.Cart.BuyNow;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressFragmentBuyNow extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, Callback {

    Button btnAddmore, btnProceedPay;
    TextView lblTotalItems, txtTotalItems, lblDiscount, txtDiscount, lblSub_total, txtSub_total, lblPaybackAmt, txtPaybackAmt,
            lbltotal, txttotal, lblShipping, txtShipping, lblTotalPayble, txttotalPayble, txtAddaddress;
    TextView txtChangeAddress, txtChangeBillingAddress;
    private LinearLayout paybackLay, cart_item_container, billing_address_container, shipping_address_container, shipping_address_container1, addressesLay, shippingLay;
    RadioGroup select_address_gp;
    private LayoutInflater inflater;
    private View v;
    /**
     * Gate for onCheckedChanged: while false, radio changes made by code are ignored. designLay
     * clears it and sets it again only when addresses exist, so with an empty list the radios do
     * nothing.
     */
    private boolean startResonating = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        // Load failures are drawn into networkView, so it is looked up before callService starts
        // the first request.
        v = inflater.inflate(R.layout.frag_addresses, null);
        networkView = (LinearLayout) v.findViewById(R.id.view_network_issue);

        try {
            callService();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Replaces the whole shared address list with the server's copy and rebuilds the page. On
     * failure it shows the network-issue view, whose retry action calls this method again with no
     * limit on attempts.
     */
    private void callService() throws JSONException {
        new Services().getAllAddress(getActivity(), new ResultCallback() {
            @Override
            public void success(Object value) {
                // Clearing before adding keeps a reload from appending a second copy of each
                // address.
                mCommerceBuyNow.addresses.clear();
                mCommerceBuyNow.addresses.addAll((List<Address>) value);
                initPage();
            }

            @Override
            public void fail(ErrorCodes errorCode, String errorMessage) {
                UIWidgets.showNetworkView(networkView, true, R.drawable.internet_disconnect_icon, errorMessage, new Callback() {
                    @Override
                    public void result(Object value) {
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
     * Runs after every successful load: it looks up all views again, reattaches the listeners,
     * then draws the content.
     */
    private void initPage() {
        billing_address_container = (LinearLayout) v.findViewById(R.id.billing_address_container);
        shipping_address_container = (LinearLayout) v.findViewById(R.id.shipping_address_container);
        cart_item_container = (LinearLayout) v.findViewById(R.id.cart_item_container);
        paybackLay = (LinearLayout) v.findViewById(R.id.paybackLay);
        shippingLay = (LinearLayout) v.findViewById(R.id.shippingLay);
        addressesLay = (LinearLayout) v.findViewById(R.id.addresssesLay);
        shipping_address_container1 = (LinearLayout) v.findViewById(R.id.shipping_address_container1);
        select_address_gp = (RadioGroup) v.findViewById(R.id.select_address_gp);


        btnAddmore = (Button) v.findViewById(R.id.btnAddmore);
        btnProceedPay = (Button) v.findViewById(R.id.btnProceedPay);
        lblTotalItems = (TextView) v.findViewById(R.id.lblTotalItems);
        txtTotalItems = (TextView) v.findViewById(R.id.txtTotalItems);
        lblDiscount = (TextView) v.findViewById(R.id.lblDiscount);
        txtDiscount = (TextView) v.findViewById(R.id.txtDiscount);
        lblSub_total = (TextView) v.findViewById(R.id.lblSub_total);
        txtSub_total = (TextView) v.findViewById(R.id.txtSub_total);
        lblPaybackAmt = (TextView) v.findViewById(R.id.lblPaybackAmt);
        txtPaybackAmt = (TextView) v.findViewById(R.id.txtPaybackAmt);
        lbltotal = (TextView) v.findViewById(R.id.lbltotal);
        txttotal = (TextView) v.findViewById(R.id.txttotal);
        lblShipping = (TextView) v.findViewById(R.id.lblShipping);
        txtShipping = (TextView) v.findViewById(R.id.txtShipping);
        lblTotalPayble = (TextView) v.findViewById(R.id.lblTotalPayble);
        txttotalPayble = (TextView) v.findViewById(R.id.txttotalPayble);
        txtAddaddress = (TextView) v.findViewById(R.id.txtAddaddress);

        txtChangeAddress = (TextView) v.findViewById(R.id.change_shipping_address);
        txtChangeBillingAddress = (TextView) v.findViewById(R.id.change_billing_address);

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
     * Error view with a retry action, shown by callService when loading addresses fails.
     */
    LinearLayout networkView;


    /**
     * Rebuilds the item rows, totals and address blocks from shared state. The radio default is
     * set with the listener off, and radiobtn2 is checked here when billing and shipping differ,
     * so no address screen opens during a redraw.
     */
    private void designLay() {
        startResonating = false;
        cart_item_container.removeAllViews();
        billing_address_container.removeAllViews();
        shipping_address_container.removeAllViews();

        select_address_gp.check(R.id.radiobtn1);
        // One BuyNowItemView per cart item, indexed by position, with a 10-pixel bottom margin.
        // The rows must be added before calculate, which sums the rows in this container.
        for (int i = 0; i < mCommerceBuyNow.cart.getCartItems().size(); i++) {
            final BuyNowItemView view = new BuyNowItemView(getActivity(), i, false, this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(0, 0, 0, 10);
            cart_item_container.addView(view, layoutParams);
        }

        calculate();

        //***********show the saved billing and shipping addresses
        if (mCommerceBuyNow.addresses.size() > 0) {
            addressesLay.setVisibility(View.VISIBLE);
            txtAddaddress.setVisibility(View.GONE);

            // Indexes of the first address flagged billing and the first flagged shipping, or -1
            // when there is none. Example: [A shipping, B billing] gives billing 1 and shipping 0,
            // so B is shown as billing and A in the separate shipping block with radiobtn2
            // checked.
            final int billingAddress = getBillingAddress();
            int shippingAddress = getShippingAddress();

            if (billingAddress >= 0) {
                final AddressItemViewBuyNow addressView = new AddressItemViewBuyNow(getActivity(), billingAddress, false, "");
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(0, 0, 0, 10);
                billing_address_container.addView(addressView, layoutParams);
            }

            if (shippingAddress >= 0) {
                // The same index means one address holds both roles, so the separate shipping
                // block is hidden and "same as billing" stays selected.
                if (shippingAddress == billingAddress) {
                    ((RadioButton) select_address_gp.findViewById(R.id.radiobtn1)).setChecked(true);
                    shipping_address_container1.setVisibility(View.GONE);
                } else {
                    shipping_address_container1.setVisibility(View.VISIBLE);
                    AddressItemViewBuyNow addressView = new AddressItemViewBuyNow(getActivity(), shippingAddress, false, "");
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    layoutParams.setMargins(0, 0, 0, 10);
                    shipping_address_container.addView(addressView, layoutParams);
                    select_address_gp.check(R.id.radiobtn2);
                }
            }

            //  if no billing address is shown

            if (mCommerceBuyNow.addresses.size() > 0 && billing_address_container.getChildCount() <= 0) {
                // Reached when addresses exist but none is flagged billing; even a shown shipping
                // address is hidden. The prompt text set below is what onClick compares later to
                // choose the address list over the new-address form.
                addressesLay.setVisibility(View.GONE);
                txtAddaddress.setVisibility(View.VISIBLE);
                txtAddaddress.setText(getString(R.string.selectAddress));
            }
            // Enabled only after every programmatic check above, so the next radio change is the
            // first one acted on.
            startResonating = true;
        } else {
            // No saved addresses: only the add-address prompt is shown, and the radios stay
            // disabled.
            addressesLay.setVisibility(View.GONE);
            txtAddaddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The item total is the sum of getPayablePrice over the BuyNowItemView rows, cut to an int for
     * display: rows of 199.5 and 100.75 show 300. Subtotal and grand total come from the cart's
     * strings through UIWidgets.ChangePrice, the discount is truncated like the items, and
     * shipping shows 0 when it is null or empty.
     */
    private void calculate() {
        float totalCartAmt = 0;
        for (int i = 0; i < cart_item_container.getChildCount(); i++) {
            if (cart_item_container.getChildAt(i) instanceof BuyNowItemView) {
                totalCartAmt = totalCartAmt + ((BuyNowItemView) cart_item_container.getChildAt(i)).getPayablePrice();
            }
        }
        lblTotalItems.setText("Total Items (" + mCommerceBuyNow.cart.getCartItems().size() + ")");
        txtTotalItems.setText(": " + Constants.CURRENCY_SYM + String.valueOf((int) totalCartAmt));
        lblShipping.setText("+Shipping");
        txtShipping.setText(": " + Constants.CURRENCY_SYM + ((mCommerceBuyNow.cart.getShipping() != null && !mCommerceBuyNow.cart.getShipping().isEmpty()) ? UIWidgets.ChangePrice(mCommerceBuyNow.cart.getShipping()) : "0"));
        lbltotal.setText("Subtotal");
        txttotal.setText(": " + Constants.CURRENCY_SYM + UIWidgets.ChangePrice(mCommerceBuyNow.cart.getSubTotal()));
        lblDiscount.setText("-Discount");
        txtDiscount.setText(": " + Constants.CURRENCY_SYM + String.valueOf((int) mCommerceBuyNow.cart.getDiscount()));
        lblTotalPayble.setText("Total Payable (" + mCommerceBuyNow.cart.getCartItems().size() + ")");
        txttotalPayble.setText(": " + Constants.CURRENCY_SYM + UIWidgets.ChangePrice(mCommerceBuyNow.cart.getGrandTotal()));
        // Keeps the grand total as a float in totalpayble, parsed again on every redraw.
        totalpayble = Float.parseFloat(mCommerceBuyNow.cart.getGrandTotal());
    }

    float totalpayble;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //close this screen to add more items
            case R.id.btnAddmore: {
                // Finishes the hosting activity, leaving the whole buy-now flow.
                getActivity().finish();
                break;
            }
            //action on proceedTo Pay
            case R.id.btnProceedPay: {
                proceedToPay();
                break;
            }

            case R.id.change_billing_address: {
                // Both change links open the address list with request code 100 and differ only in
                // the mode extra; onActivityResult handles the list's reply.
                Intent addressListIntent = new Intent(getActivity(), AddressListBuyNow.class);
                addressListIntent.putExtra("mode", "billing");
                startActivityForResult(addressListIntent, 100);
                break;
            }

            case R.id.change_shipping_address: {
                Intent addressListIntent = new Intent(getActivity(), AddressListBuyNow.class);
                addressListIntent.putExtra("mode", "shipping");
                startActivityForResult(addressListIntent, 100);
                break;
            }

            case R.id.txtAddaddress: {
                // The prompt text decides the action. designLay sets it to selectAddress only when
                // addresses exist but none is billing, so the list opens in billing mode. With no
                // addresses the new-address form opens with code 200 and asks for an address that
                // is both billing and shipping.
                if (txtAddaddress.getText().toString().equalsIgnoreCase(getString(R.string.selectAddress))) {
                    Intent addressListIntent = new Intent(getActivity(), AddressListBuyNow.class);
                    addressListIntent.putExtra("mode", "billing");
                    startActivityForResult(addressListIntent, 100);
                } else {
                    Intent newAddressIntent = new Intent(getActivity(), AddAddressDialog.class);
                    newAddressIntent.putExtra("isbilling", true);
                    newAddressIntent.putExtra("isshipping", true);
                    startActivityForResult(newAddressIntent, 200);
                }
                break;
            }
        }
    }

    /**
     * Needs an address flagged billing and one flagged shipping. It buys the chosen quantity of the
     * current product, then opens the payment screen for the order.
     */
    private void proceedToPay() {
        // The indexes are taken now and captured by the callback, which reads the billing address
        // at that index when the server replies.
        final int billingAddress = getBillingAddress();
        final int shippingAddress = getShippingAddress();

        if (billingAddress >= 0 && shippingAddress >= 0) {
            try {
                // The quantity comes from the first cart item only, sent with the shared product's
                // id.
                new Services().BuyNow(getActivity(), mCommerceBuyNow.product.getId(), mCommerceBuyNow.cart.getCartItems().get(0).getQty(), new ResultCallback() {
                    @Override
                    public void success(Object value) {
                        // The reply is stored as shared BuyNow state. Then the payment fragment
                        // replaces this one through the host activity, which must be an
                        // mCommerceBuyNow.
                        mCommerceBuyNow.buyNow = BuyNow.build((JSONObject) value);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("billing_address", mCommerceBuyNow.addresses.get(billingAddress));
                        ((mCommerceBuyNow) getActivity()).replaceFragment(new PaymentFragmentBuynow(), bundle);
                    }

                    @Override
                    public void fail(ErrorCodes errorCode, String errorMessage) {
                        // A server refusal is only shown; the page is left as it is.
                        new InfoDialog(getActivity(), "Error", errorMessage, true, new Callback() {
                            @Override
                            public void result(Object value) {
                            }
                        }).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Shown when either role has no flagged address; nothing is sent.
            new InfoDialog(getActivity(), "Warning", getString(R.string.address_required), true, new Callback() {
                @Override
                public void result(Object value) {

                }
            }).show();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, final int selectedId) {
        // Acts only while startResonating is true, so checks made by designLay and by the
        // suppressed branches of onActivityResult are ignored.
        RadioButton checkedRB = (RadioButton) radioGroup.findViewById(selectedId);
        if (checkedRB.isChecked() && startResonating) {
            switch (selectedId) {
                // "Same as billing": hides the separate shipping block and sends the billing id as
                // both addresses. The page reloads after the server accepts, or once its refusal is shown.
                case R.id.radiobtn1: {
                    shipping_address_container1.setVisibility(View.GONE);
                    shipping_address_container.removeAllViews();

                    // With no billing-flagged address nothing is sent, but the shipping block
                    // stays hidden.
                    Address selectedAddress = null;
                    int billingAddr = getBillingAddress();
                    if (billingAddr >= 0) {
                        selectedAddress = mCommerceBuyNow.addresses.get(billingAddr);
                    }

                    if (selectedAddress != null) {
                        try {
                            new Services().selectAddresses(getActivity(), selectedAddress.getAddress_id(), selectedAddress.getAddress_id(), new ResultCallback() {
                                @Override
                                public void success(Object value) {
                                    try {
                                        callService();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void fail(ErrorCodes errorCode, String errorMessage) {
                                    new InfoDialog(getActivity(), "Error", errorMessage, true, new Callback() {
                                        @Override
                                        public void result(Object value) {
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
                }
                case R.id.radiobtn2: {
                    // Choosing a separate shipping address opens the list in shipping mode; the
                    // chosen address is drawn when it returns.
                    Intent addressListIntent = new Intent(getActivity(), AddressListBuyNow.class);
                    addressListIntent.putExtra("mode", "shipping");
                    startActivityForResult(addressListIntent, 100);
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int returnCode, Intent intent) {
        super.onActivityResult(requestCode, returnCode, intent);
        //show the selected shipping address
        if (requestCode == 100 && returnCode == 100) {
            // Code 100 draws the first shipping-flagged address. When that address is also
            // billing, setChecked runs with the listener live; if it changes the selection, the
            // radiobtn1 branch above also sends both ids and reloads.
            shipping_address_container.removeAllViews();
            for (int i = 0; i < mCommerceBuyNow.addresses.size(); i++) {
                Address address = mCommerceBuyNow.addresses.get(i);
                if (address.isShipping()) {
                    if (address.isBilling()) {
                        ((RadioButton) select_address_gp.findViewById(R.id.radiobtn1)).setChecked(true);
                    } else {
                        shipping_address_container.setVisibility(View.VISIBLE);
                        shipping_address_container1.setVisibility(View.VISIBLE);
                        AddressItemViewBuyNow addressView = new AddressItemViewBuyNow(getActivity(), i, false, "");
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        layoutParams.setMargins(0, 0, 0, 10);
                        shipping_address_container.addView(addressView, layoutParams);
                    }
                    // Stops at the first shipping-flagged address; later ones are never drawn.
                    break;
                }
            }
        }
        //reload the addresses
        else if (requestCode == 100 && returnCode == 200) {
            try {
                callService();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //select "same as billing" without triggering the listener
        else if (requestCode == 100 && returnCode == 300) {
            startResonating = false;
            select_address_gp.check(R.id.radiobtn1);
            startResonating = true;
        }
        //redraw the shipping address without triggering the listener
        else if (requestCode == 100 && returnCode == 500) {
            startResonating = false;
            // Same search as code 100 but with the listener off; radiobtn2 is checked when the
            // shipping address differs from billing.
            shipping_address_container.removeAllViews();
            for (int i = 0; i < mCommerceBuyNow.addresses.size(); i++) {
                Address address = mCommerceBuyNow.addresses.get(i);
                if (address.isShipping()) {
                    if (address.isBilling()) {
                        select_address_gp.check(R.id.radiobtn1);
                    } else {
                        shipping_address_container.setVisibility(View.VISIBLE);
                        shipping_address_container1.setVisibility(View.VISIBLE);
                        AddressItemViewBuyNow addressView = new AddressItemViewBuyNow(getActivity(), i, false, "");
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        layoutParams.setMargins(0, 0, 0, 10);
                        shipping_address_container.addView(addressView, layoutParams);
                        select_address_gp.check(R.id.radiobtn2);
                    }
                    break;
                }
            }
            startResonating = true;
        }
        //if new Address added
        else if (requestCode == 200 && returnCode == 100) {
            try {
                callService();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the index of the first address flagged billing, or -1 when none is flagged or the
     * list is empty; callers test >= 0 before indexing.
     */
    private int getBillingAddress() {
        for (Address address : mCommerceBuyNow.addresses) {
            if (address.isBilling()) {
                return mCommerceBuyNow.addresses.indexOf(address);
            }
        }
        return -1;
    }

    /**
     * Same search as getBillingAddress but for the shipping flag. One address may hold both flags,
     * which gives both methods the same index.
     */
    private int getShippingAddress() {
        for (Address address : mCommerceBuyNow.addresses) {
            if (address.isShipping()) {
                return mCommerceBuyNow.addresses.indexOf(address);
            }
        }
        return -1;
    }

    /**
     * Callback handed to each BuyNowItemView in designLay; it takes no action.
     */
    @Override
    public void result(Object value) {

    }
}
