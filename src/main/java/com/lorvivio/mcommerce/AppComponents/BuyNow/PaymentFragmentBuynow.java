/*
 * Shows the buy-now order summary and starts a gateway payment for it. On view creation it reads
 * the billing address argument and fills the totals from the static buyNow and cart held by
 * mCommerceBuyNow. It also fetches gateway settings asynchronously and stores the payumoney and
 * citrus entries in fields. The payumoney and citrus buttons proceed only when their settings have
 * arrived and the payable total is positive; they then build a request model and launch a payment
 * activity for a result. onActivityResult parses the returned JSON and, on status "1", shows
 * PaymentSucceedFrag through the host activity after clearing the back stack.
 */
package com.lorvivio.mcommerce.AppComponents.BuyNow;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fs.payumoney.PayURequestModel;
import com.fs.payumoney.Utils;
import com.lorvivio.mcommerce.AppComponents.Cart.CitrusActivity;
import com.lorvivio.mcommerce.AppComponents.Cart.PayUActivity;
import com.lorvivio.mcommerce.AppComponents.Cart.PaymentSucceedFrag;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.Pojo.Cart.CartItem;
import com.lorvivio.mcommerce.Pojo.Cart.CitrusRequestModel;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragmentBuynow extends Fragment implements View.OnClickListener {

    View v;
    LayoutInflater mInflater;

    LinearLayout paybackLay;

    LinearLayout shippingLay;

    private TextView txtOrders;

    private TextView lblTotalItems;

    private TextView txtTotalItemsprice;

    private TextView lblDiscount;

    private TextView txtDiscount;

    private TextView lblSub_total;

    private TextView txtSub_total;

    private TextView lblPaybackAmt;

    private TextView txtPaybackAmt;

    private TextView lblShipping;

    private TextView txtShipping;

    private TextView lbltotal;

    private TextView txttotal;

    private TextView lblTotalPayble;

    private TextView txttotalPayble;

    private Button btnPayu, btnPaytm, btnCitrus;

    Address billingaddress;

    /**
     * Grand total parsed in calculate(). It is sent as the amount to both gateways and must be
     * above zero for the payumoney and citrus buttons to proceed.
     */
    private float totalpayble;


    /**
     * Order id read from the static buyNow, or null if reading it throws. It is shown in
     * txtOrders, sent as the citrus merchant transaction id and passed as udf1 for payumoney.
     */
    private String parentOrderId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frag_payment, null);
        mInflater = inflater;
        // Requires arguments holding a "billing_address" parcelable; without an arguments bundle
        // this call throws. callCitrus later reads the street, city, region, postcode and country
        // from this address.
        billingaddress = getArguments().getParcelable("billing_address");

        // initView runs first so the buttons and totals exist before the gateway fetch returns.
        // Until the response arrives, the gateway fields are null and the buttons show the gateway
        // error dialog.
        initView();
        try {
            callService();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Gateway settings filled by the callService callback. A field stays null until the response
     * arrives, or if the response lacks that key.
     */
    JSONObject payumoney = null;
    JSONObject citrus = null;
    JSONObject paytm = null;

    private void callService() throws JSONException {
        // The response is used only if it is a JSONObject. optJSONObject returns null for a
        // missing or non-object key, which leaves that gateway unavailable. The fail callback does
        // nothing, so both fields keep their previous values.
        new Services().getGatewayDetail(getActivity(), "", new ResultCallback() {
            @Override
            public void success(Object responses) {
                if (responses instanceof JSONObject) {
                    JSONObject jo = (JSONObject) responses;
                    payumoney = jo.optJSONObject("payumoney");
                    citrus = jo.optJSONObject("citrus");
                }

            }

            @Override
            public void fail(ErrorCodes error, String message) {

            }
        });

    }

    private void initView() {
        paybackLay = (LinearLayout) v.findViewById(R.id.paybackLay);
        shippingLay = (LinearLayout) v.findViewById(R.id.shippingLay);

        lblTotalItems = (TextView) v.findViewById(R.id.lblTotalItems);
        txtTotalItemsprice = (TextView) v.findViewById(R.id.txtTotalItems);
        lblDiscount = (TextView) v.findViewById(R.id.lblDiscount);
        txtDiscount = (TextView) v.findViewById(R.id.txtDiscount);
        lblSub_total = (TextView) v.findViewById(R.id.lblSub_total);
        txtSub_total = (TextView) v.findViewById(R.id.txtSub_total);
        lblPaybackAmt = (TextView) v.findViewById(R.id.lblPaybackAmt);
        txtPaybackAmt = (TextView) v.findViewById(R.id.txtPaybackAmt);
        lbltotal = (TextView) v.findViewById(R.id.lbltotal);
        txttotal = (TextView) v.findViewById(R.id.txttotal);
        txtOrders = (TextView) v.findViewById(R.id.txtOrders);
        lblShipping = (TextView) v.findViewById(R.id.lblShipping);
        txtShipping = (TextView) v.findViewById(R.id.txtShipping);
        lblTotalPayble = (TextView) v.findViewById(R.id.lblTotalPayble);
        txttotalPayble = (TextView) v.findViewById(R.id.txttotalPayble);
        btnPayu = (Button) v.findViewById(R.id.btnPayumoney);
        btnCitrus = (Button) v.findViewById(R.id.btnCitrus);
        btnPaytm = (Button) v.findViewById(R.id.btnPaytm);


        btnPayu.setOnClickListener(this);
        btnCitrus.setOnClickListener(this);
        btnPaytm.setOnClickListener(this);

        try {

            // Wrapped in try so the rest of the view still sets up if reading the order id throws;
            // parentOrderId then stays null.
            parentOrderId = mCommerceBuyNow.buyNow.getOrder_id();
        } catch (Exception e) {
            e.printStackTrace();
        }


        paybackLay.setVisibility(View.GONE);

        txtOrders.setText(parentOrderId);

        calculate();
    }

    /**
     * Fills the summary rows from the static buyNow model and sets totalpayble. The Total Items
     * amount adds each cart item's getPaybleprice once, e.g. a single item at 499.5 shows ": "
     * plus the symbol plus "499.50". Subtotal and grand total are shown exactly as the strings the
     * model holds.
     */
    private void calculate() {
        float subtotal = 0.00f;
        for (CartItem item : mCommerceBuyNow.cart.getCartItems()) {
            subtotal = subtotal + item.getPaybleprice();
        }

        lblTotalItems.setText("Total Items (" + mCommerceBuyNow.buyNow.getTotalItems() + ")");
        txtTotalItemsprice.setText(": " + Constants.CURRENCY_SYM + String.format("%.2f", subtotal));

        lblShipping.setText("+Shipping");
        lbltotal.setText("Subtotal");
        txttotal.setText(": " + Constants.CURRENCY_SYM + mCommerceBuyNow.buyNow.getSubTotal());
        lblDiscount.setText("-Discount");

        // A null or empty discount shows 0.00. Otherwise it is parsed and formatted to two
        // decimals, so "12.5" shows as 12.50, and a non-numeric string throws
        // NumberFormatException.
        if (mCommerceBuyNow.buyNow.getDiscount() == null || mCommerceBuyNow.buyNow.getDiscount().equalsIgnoreCase("")) {
            txtDiscount.setText(": " + Constants.CURRENCY_SYM + "0.00");
        } else {
            txtDiscount.setText(": " + Constants.CURRENCY_SYM + String.format("%.2f", Float.parseFloat(mCommerceBuyNow.buyNow.getDiscount())));

        }

        lblTotalPayble.setText("Total Payable (" + mCommerceBuyNow.buyNow.getTotalItems() + ")");
        txttotalPayble.setText(": " + Constants.CURRENCY_SYM + mCommerceBuyNow.buyNow.getGrandTotal());

        // Throws if the grand total is null or not numeric. A value of 0 or less makes the
        // payumoney and citrus buttons show the cart_value_zero dialog instead of paying.
        totalpayble = Float.parseFloat(mCommerceBuyNow.buyNow.getGrandTotal());

    }

    /**
     * Each gateway button first checks that its settings were loaded, then (for payumoney and
     * citrus) that the total is positive. If a check fails, it shows an error dialog and starts
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPayumoney:
                if (payumoney != null) {
                    if (totalpayble > 0) {
                        callPayu();
                    } else {
                        new InfoDialog(getActivity(), "Error", getString(R.string.cart_value_zero), true, new Callback() {
                            @Override
                            public void result(Object responses) {

                            }
                        }).show();
                    }
                } else {
                    new InfoDialog(getActivity(), "Error", getString(R.string.payment_gateway_details_error), true, new Callback() {
                        @Override
                        public void result(Object responses) {

                        }
                    }).show();
                }
                break;
            case R.id.btnCitrus:
                if (citrus != null) {
                    if (totalpayble > 0) {
                        callCitrus();
                    } else {
                        new InfoDialog(getActivity(), "Error", getString(R.string.cart_value_zero), true, new Callback() {
                            @Override
                            public void result(Object responses) {

                            }
                        }).show();
                    }
                } else {
                    new InfoDialog(getActivity(), "Error", getString(R.string.payment_gateway_details_error), true, new Callback() {
                        @Override
                        public void result(Object responses) {

                        }
                    }).show();
                }
                break;

            case R.id.btnPaytm:
                if (paytm != null) {
                    callPaytm();
                } else {
                    new InfoDialog(getActivity(), "Error", getString(R.string.payment_gateway_details_error), true, new Callback() {
                        @Override
                        public void result(Object responses) {

                        }
                    }).show();
                }
                break;
        }
    }


    /**
     * Copies the citrus settings plus the customer and billing details into a CitrusRequestModel
     * and starts CitrusActivity with request code 200, which onActivityResult matches. optString
     * returns an empty string for absent keys, so missing settings pass through as empty values.
     */
    private void callCitrus() {
        String key = citrus.optString("key");
        String access_key = citrus.optString("access_key");
        String signup_id = citrus.optString("signup-id");
        String signup_secret = citrus.optString("signup-secret");
        String signin_id = citrus.optString("signin-id");
        String signin_secret = citrus.optString("signin-secret");
        String vanity = citrus.optString("vanity");
        String surl = citrus.optString("surl");
        String furl = citrus.optString("furl");
        String curl = citrus.optString("curl");

        CitrusRequestModel model = new CitrusRequestModel();
        model.setKey(key).setAccess_key(access_key).setSignup_id(signup_id).setSignup_secret(signup_secret).
                setSignin_id(signin_id).setSignin_secret(signin_secret).setVanity(vanity).setSurl(surl).
                setFurl(furl).setCurl(curl).setStgBaseUrl(citrus.optString("base_url")).setMerchantTxnId(parentOrderId).setOrderAmt(String.valueOf(totalpayble))
                .setFirstname(Constants.customer.getFirstname())
                .setLastname(Constants.customer.getLastname())
                .setEmail(Constants.customer.getEmail())
                .setTelephone(Constants.customer.getMobile())
                .setStreet(billingaddress.getAddress1())
                .setCity(billingaddress.getCity())
                .setRegion(billingaddress.getRegion())
                .setPostcode(billingaddress.getPostcode())
                .setCountry(billingaddress.getCountryId())
        ;

        Intent intent = new Intent(getActivity(), CitrusActivity.class);
        intent.putExtra("citrus_request", model);

        startActivityForResult(intent, 200);
        setupCitrusConfigs(signup_id, signup_secret, signin_id, signin_secret, vanity, surl);

    }

    private void setupCitrusConfigs(String signup_id, String signup_secret, String signin_id, String signin_secret, String vanity, String surl) {
    }

    /**
     * Builds a PayURequestModel from the payumoney settings and the static customer, then starts
     * PayUActivity with request code 100. The transaction id is the current time in milliseconds.
     * The order id travels in udf1, the customer id in udf2 and the gateway name in udf3, while
     * the address fields are sent empty.
     */
    private void callPayu() {
        String key = payumoney.optString("key");
        String salt = payumoney.optString("salt");
        String surl = payumoney.optString("surl");
        String furl = payumoney.optString("furl");
        if (key == null || salt == null || surl == null || furl == null) {
            new InfoDialog(getActivity(), "Error", getString(R.string.payment_gateway_details_error), true, new Callback() {
                @Override
                public void result(Object responses) {

                }
            }).show();
            return;
        }
        // base_url falls back to Utils.BASE_URL when the settings omit it; the amount is the float
        // total as text, e.g. 500.0 becomes "500.0".
        PayURequestModel model = new PayURequestModel().setKey(key).setSalt(salt).setBaseurl(payumoney.optString("base_url", Utils.BASE_URL))
                .setTxnid(String.valueOf(System.currentTimeMillis())).setAmount(String.valueOf(totalpayble))
                .setFirstname(Constants.customer.getFirstname()).setLastname(Constants.customer.getLastname())
                .setEmail(Constants.customer.getEmail()).setPhone(Constants.customer.getMobile())
                .setProductinfo("FS Products").setSurl(surl).setFurl(furl).setAddress1("")
                .setAddress2("").setCity("").setCountry("").setZipcode("").setUdf1(parentOrderId).setUdf2(Constants.customer.getCustomer_id()).setUdf3("payumoney")
                .setUdf4("").setUdf5("");
        PayURequestModel.verifyModel(model);
        Intent intent = new Intent(getActivity(), PayUActivity.class);
        intent.putExtra("pay_request", model);
        startActivityForResult(intent, 100);

    }

    private void callPaytm() {

    }

    /**
     * Both request codes expect a "Result" extra holding JSON with "status" and "message". Status
     * "1", compared ignoring case, replaces the stack with PaymentSucceedFrag carrying the
     * message, and any other status shows the message in a dialog. Unparseable JSON or a missing
     * key lands in the catch, which shows the exception message.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent result) {
        super.onActivityResult(requestCode, responseCode, result);
        if (requestCode == 100 && result != null && result.getExtras() != null) {
            String resultOfPayment = result.getExtras().getString("Result");
            try {
                JSONObject jo = new JSONObject(resultOfPayment);
                if (jo.getString("status").equalsIgnoreCase("1")) {

                    PaymentSucceedFrag paymentSucceedFrag = new PaymentSucceedFrag();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", jo.getString("message"));
                    // removePrevFragment sets the same bundle again as the fragment's arguments
                    // before showing it.
                    paymentSucceedFrag.setArguments(bundle);
                    ((mCommerceBuyNow) getActivity()).removePrevFragment(paymentSucceedFrag, bundle);
                } else {
                    new InfoDialog(getActivity(), "Transaction Status", jo.getString("message"), true, new Callback() {
                        @Override
                        public void result(Object responses) {

                        }
                    }).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new InfoDialog(getActivity(), "Transaction Status", e.getMessage(), true, new Callback() {
                    @Override
                    public void result(Object responses) {

                    }
                }).show();
            }
        }
        // Citrus result, handled the same way as code 100, except that dismissing a failure dialog
        // also triggers back navigation.
        if (requestCode == 200 && result != null && result.getExtras() != null) {
            String resultOfPayment = result.getExtras().getString("Result");
            try {
                JSONObject jo = new JSONObject(resultOfPayment);
                if (jo.getString("status").equalsIgnoreCase("1")) {
                    PaymentSucceedFrag paymentSucceedFrag = new PaymentSucceedFrag();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", jo.getString("message"));
                    paymentSucceedFrag.setArguments(bundle);
                    ((mCommerceBuyNow) getActivity()).removePrevFragment(paymentSucceedFrag, bundle);
                } else {
                    new InfoDialog(getActivity(), "Transaction Status", jo.getString("message"), true, new Callback() {
                        @Override
                        public void result(Object responses) {
                            // Runs the activity's back handling after a failed citrus payment,
                            // leaving the payment screen.
                            getActivity().onBackPressed();
                        }
                    }).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new InfoDialog(getActivity(), "Transaction Status", e.getMessage(), true, new Callback() {
                    @Override
                    public void result(Object responses) {

                    }
                }).show();
            }
        }
    }
}
