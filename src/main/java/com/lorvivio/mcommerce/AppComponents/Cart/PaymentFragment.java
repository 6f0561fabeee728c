/*
 * Shows the order's price breakdown and starts a card-payment screen for the chosen gateway, then
 * routes the gateway's reply. onCreateView reads the billing address and placed order from the
 * arguments, fills the totals from the shared static cart and asks the server for gateway settings
 * in the background. onClick checks that those settings have arrived and that the payable amount
 * is positive. callPayu or callCitrus then builds a request model and starts the matching activity
 * with its own request code. onActivityResult parses the returned JSON and either swaps in the
 * success screen or shows the gateway's message.
 */
package com.lorvivio.mcommerce.AppComponents.Cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fs.payumoney.PayURequestModel;
import com.fs.payumoney.Utils;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.Pojo.Cart.CartItem;
import com.lorvivio.mcommerce.Pojo.Cart.CitrusRequestModel;
import com.lorvivio.mcommerce.Pojo.Cart.PlaceOrder;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView looks up every widget through it, so it must be
     * set first.
     */
    View v;
    private Button btnPayu;

    /**
     * Grand total parsed in calculate; it is the amount sent to both gateways and the value the
     * zero check in onClick tests.
     */
    private float totalpayble;

    private Button btnCitrus;
    private ImageButton btnCitrusPay;
    private Button btnPaytm;
    /**
     * Copy of the placed order's id, taken in initView; used as the Citrus merchant transaction id
     * and as PayU udf1.
     */
    private String parentOrderId;
    private TextView lblTotalItems, txtTotalItemsprice, lblDiscount, txtDiscount;
    private TextView lblSub_total, txtSub_total, lblPaybackAmt, txtPaybackAmt;
    private TextView lbltotal, txttotal, txtOrders, lblShipping, txtShipping, lblTotalPayble, txttotalPayble;
    Address billingaddress;
    PlaceOrder placeOrder;
    /**
     * Gateway settings objects, null until the gateway-detail request succeeds; onClick treats
     * null as "details not loaded yet" and shows an error dialog.
     */
    JSONObject payumoney=null, citrus=null, paytm=null;
    LinearLayout paybackLay, shippingLay;
    LayoutInflater mInflater;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frag_payment, null);
        mInflater = inflater;
        // Both arguments must be present under these exact keys, since initView and callService
        // dereference placeOrder straight away.
        billingaddress=getArguments().getParcelable("billing_address");
        placeOrder=getArguments().getParcelable("place_order");
        // initView runs before the network call, so the totals show even if the gateway request
        // fails or is slow.
        initView();
        try {
            callService();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }


    /**
     * Asks the server for gateway settings for this order id and fills payumoney and citrus when
     * the reply is a JSON object. The reply arrives later, so a button tapped before then takes
     * the error branch in onClick. A reply that is not a JSONObject leaves both fields null.
     */
    private void callService() throws JSONException {
        new Services().getGatewayDetail(getActivity(), placeOrder.getOrder_id(), new ResultCallback() {
            @Override
            public void success(Object result) {
                if (result instanceof JSONObject) {
                    JSONObject jsonObject=(JSONObject)result;
                    // optJSONObject yields null when the key is missing or holds a non-object,
                    // which keeps that gateway's button on the error path.
                    payumoney=jsonObject.optJSONObject("payumoney");
                    citrus=jsonObject.optJSONObject("citrus");
                }

            }

            @Override
            public void fail(ErrorCodes error, String message) {

            }
        });
    }


    /**
     * Binds the summary widgets and the four payment buttons to this fragment as click listener,
     * hides the payback row, shows the order id and then calls calculate, which needs the text
     * views to be bound already.
     */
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
        btnCitrusPay = (ImageButton) v.findViewById(R.id.btnCitrusPay);
        btnPaytm = (Button) v.findViewById(R.id.btnPaytm);
        btnPayu.setOnClickListener(this);
        btnCitrus.setOnClickListener(this);
        btnPaytm.setOnClickListener(this);
        btnCitrusPay.setOnClickListener(this);
        paybackLay.setVisibility(View.GONE);

        parentOrderId = placeOrder.getOrder_id();
        txtOrders.setText(placeOrder.getOrder_id());
        calculate();
    }


    /**
     * Fills the summary rows from the static cart held by mCommerceCart. The items row is the sum
     * of each item's payable price. Subtotal, shipping and grand total are the cart's own strings,
     * formatted by UIWidgets.ChangePrice.
     */
    private void calculate()
    {

        float totalAmt=0;
        for (CartItem cartItem : mCommerceCart.cart.getCartItems()) {
            // Float sum of item prices; the display below casts it to int, so a total of 199.99 is
            // shown as 199.
            totalAmt += cartItem.getPaybleprice();
        }
        lblTotalItems.setText("Total Items" + " " + "(" + mCommerceCart.cart.getCartItems().size() + ")");
        txtTotalItemsprice.setText(": " + Constants.CURRENCY_SYM + String.valueOf((int) totalAmt));
        lblShipping.setText("+Shipping");
        // An empty or null shipping string is shown as "0" rather than passed to the price
        // formatter.
        txtShipping.setText(": "+Constants.CURRENCY_SYM +((mCommerceCart.cart.getShipping() != null && !mCommerceCart.cart.getShipping().isEmpty() )? UIWidgets.ChangePrice(mCommerceCart.cart.getShipping()) : "0"));
        lbltotal.setText("Subtotal");
        txttotal.setText(": "+Constants.CURRENCY_SYM +UIWidgets.ChangePrice(mCommerceCart.cart.getSubTotal()));
        lblDiscount.setText("-Discount");
        txtDiscount.setText(": "+Constants.CURRENCY_SYM + String.valueOf((int) mCommerceCart.cart.getDiscount()));
        lblTotalPayble.setText("Total Payable" + " " + "(" + mCommerceCart.cart.getCartItems().size() + ")");
        txttotalPayble.setText(": " + Constants.CURRENCY_SYM +UIWidgets.ChangePrice(mCommerceCart.cart.getGrandTotal()));
        // Float.parseFloat throws NumberFormatException for a non-numeric grand total and
        // NullPointerException for null, so the cart must hold a numeric string here.
        totalpayble = Float.parseFloat(mCommerceCart.cart.getGrandTotal());
    }

    /**
     * Dispatches by button id. PayU and both Citrus buttons need their settings loaded and a
     * payable amount above zero, and they show a different dialog for each failed check. The Paytm
     * button only checks that its settings object is non-null.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btnPayumoney:
                if(payumoney!=null) {
                    if (totalpayble > 0) {
                        callPayu();
                    } else {
                        InfoDialog infoDialog = new InfoDialog(getActivity(), "Error", getString(R.string.cart_value_zero), true, new Callback() {
                            @Override
                            public void result(Object value) {
                            }
                        });
                        infoDialog.show();
                    }
                }
                else{
                    InfoDialog infoDialog = new InfoDialog(getActivity(), "Error", getString(R.string.payment_gateway_details_error), true, new Callback() {
                        @Override
                        public void result(Object value) {
                        }
                    });
                    infoDialog.show();

                }
                break;
            case R.id.btnCitrus:
                if(citrus!=null) {
                    if (totalpayble > 0)
                        callCitrus();
                    else {
                        InfoDialog infoDialog = new InfoDialog(getActivity(), "Error", getString(R.string.cart_value_zero), true, new Callback() {
                            @Override
                            public void result(Object value) {
                            }
                        });
                        infoDialog.show();
                    }
                }
                else{
                    InfoDialog infoDialog = new InfoDialog(getActivity(), "Error", getString(R.string.payment_gateway_details_error), true, new Callback() {
                        @Override
                        public void result(Object value) {
                        }
                    });
                    infoDialog.show();

                }
                break;
            // The image button takes the same path as the text Citrus button.
            case R.id.btnCitrusPay:
                if(citrus!=null) {
                    if (totalpayble > 0)
                        callCitrus();
                    else {
                        InfoDialog infoDialog = new InfoDialog(getActivity(), "Error", getString(R.string.cart_value_zero), true, new Callback() {
                            @Override
                            public void result(Object value) {
                            }
                        });
                        infoDialog.show();
                    }
                }
                else{
                    InfoDialog infoDialog = new InfoDialog(getActivity(), "Error", getString(R.string.payment_gateway_details_error), true, new Callback() {
                        @Override
                        public void result(Object value) {
                        }
                    });
                    infoDialog.show();

                }
                break;
            case R.id.btnPaytm:
                if(paytm!=null) {
                    callPaytm();
                }else{
                    InfoDialog infoDialog = new InfoDialog(getActivity(), "Error", getString(R.string.payment_gateway_details_error), true, new Callback() {
                        @Override
                        public void result(Object value) {
                        }
                    });
                    infoDialog.show();

                }
                break;
        }
    }

    /**
     * Copies the Citrus settings and the customer and billing details into a CitrusRequestModel,
     * then starts CitrusActivity with request code 200, which onActivityResult checks for.
     */
    private void callCitrus()
    {
        String key,access_key,signup_id,signup_secret,signin_id,signin_secret,vanity,surl,furl,curl;
        // optString returns an empty string for a missing key, so an absent setting reaches the
        // model as "" rather than null.
        key=citrus.optString("key");
        access_key=citrus.optString("access_key");
        signup_id=citrus.optString("signup-id");
        signup_secret=citrus.optString("signup-secret");
        signin_id=citrus.optString("signin-id");
        signin_secret=citrus.optString("signin-secret");
        vanity=citrus.optString("vanity");
        surl=citrus.optString("surl");
        furl=citrus.optString("furl");
        curl=citrus.optString("curl");

        // The order amount is String.valueOf(float); for example 1499.5f becomes "1499.5".
        CitrusRequestModel reqModel = new CitrusRequestModel();
        reqModel.setKey(key)
                .setAccess_key(access_key)
                .setSignup_id(signup_id)
                .setSignup_secret(signup_secret)
                .setSignin_id(signin_id)
                .setSignin_secret(signin_secret)
                .setVanity(vanity)
                .setSurl(surl)
                .setFurl(furl)
                .setCurl(curl)
                .setStgBaseUrl(citrus.optString("base_url"))
                .setMerchantTxnId(parentOrderId)
                .setDealerbillcode(placeOrder.getDealerbillcode())
                .setDealerfinancialcode(placeOrder.getDealerfinancialcode())
                .setOrderAmt(String.valueOf(totalpayble))
                .setFirstname(Constants.customer.getFirstname())
                .setLastname(Constants.customer.getLastname())
                .setEmail(Constants.customer.getEmail())
                .setTelephone(Constants.customer.getMobile())
                .setStreet(billingaddress.getAddress1())
                .setCity(billingaddress.getCity())
                .setRegion(billingaddress.getRegion())
                .setPostcode(billingaddress.getPostcode())
                .setCountry(billingaddress.getCountryId());

        Intent intent = new Intent(getActivity(), CitrusActivity.class);
        intent.putExtra("citrus_request", reqModel);
        startActivityForResult(intent, 200);
        setupCitrusConfigs(signup_id,signup_secret,signin_id,signin_secret,vanity,surl);
    }

    /**
     * Reads the PayU settings, builds a PayURequestModel and starts PayUActivity with request code
     * 100. It falls back to an error dialog when the setting check fails.
     */
    private void callPayu()
    {
        String key,salt,surl,furl;

        key=payumoney.optString("key");
        salt=payumoney.optString("salt");
        surl=payumoney.optString("surl");
        furl=payumoney.optString("furl");

        if(key!=null && salt!=null && surl!=null && furl!=null) {
            PayURequestModel reqModel = new PayURequestModel();
            // The base URL falls back to Utils.BASE_URL when the settings omit base_url. The
            // transaction id is the current time in milliseconds, so each attempt gets a new id.
            // The order id, customer id and gateway name ride along in udf1 to udf3.
            reqModel.setKey(key)
                    .setBaseurl(payumoney.optString("base_url", Utils.BASE_URL))
                    .setSalt(salt)
                    .setTxnid(String.valueOf(System.currentTimeMillis()))
                    .setAmount(String.valueOf(totalpayble))
                    .setFirstname(Constants.customer.getFirstname())
                    .setLastname(Constants.customer.getLastname())
                    .setEmail(Constants.customer.getEmail())
                    .setPhone(Constants.customer.getMobile())
                    .setProductinfo("Acme Products")
                    .setSurl(surl)
                    .setFurl(furl)
                    .setAddress1("")
                    .setAddress2("")
                    .setCity("")
                    .setCountry("")
                    .setZipcode("")
                    .setUdf1(parentOrderId)
                    .setUdf2(Constants.customer.getCustomer_id())
                    .setUdf3("payumoney")
                    .setUdf4("")
                    .setUdf5("");

            // The verification result is only written to the debug log; the activity is started
            // whatever the list holds.
            List<String> verificationErrors = PayURequestModel.verifyModel(reqModel);


            Log.d("Errors --- > ", Arrays.toString(verificationErrors.toArray()));

            Intent intent = new Intent(getActivity(), PayUActivity.class);
            intent.putExtra("pay_request", reqModel);
            startActivityForResult(intent, 100);
        }
        else {
            InfoDialog infoDialog = new InfoDialog(getActivity(), "Error", getString(R.string.payment_gateway_details_error), true, new Callback() {
                @Override
                public void result(Object value) {
                }
            });
            infoDialog.show();
        }
    }

    /**
     * Handles replies from both gateway activities. Each one puts a JSON string under the "Result"
     * extra, and status "1" (compared case-insensitively) means success. A result without extras
     * is ignored. Malformed or null JSON is caught by the broad catch, which shows the exception
     * message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==100)
        {
            if(data!=null && data.getExtras()!=null)
            {
                String result = data.getExtras().getString("Result");
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if( jsonObject.getString("status").equalsIgnoreCase("1")){
                        // On success the back stack is cleared via removePrevFragment, so Back
                        // from the success screen cannot return to this payment step.
                        PaymentSucceedFrag paymentSucceedFrag=new PaymentSucceedFrag();
                        Bundle bundle=new Bundle();
                        bundle.putString("message", jsonObject.getString("message"));
                        paymentSucceedFrag.setArguments(bundle);
                        ((mCommerceCart) getActivity()).removePrevFragment(paymentSucceedFrag, bundle);
                    }
                    else
                    {

                        InfoDialog infoDialog=new InfoDialog(getActivity(), "Transaction Status" , jsonObject.getString("message"), true, new Callback() {
                            @Override
                            public void result(Object value) {

                            }
                        });
                        infoDialog.show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    InfoDialog infoDialog=new InfoDialog(getActivity(), "Transaction Status" , e.getMessage(), true, new Callback() {
                        @Override
                        public void result(Object value) {

                        }
                    });
                    infoDialog.show();
                }
            }

        }
        // Citrus reply, request code 200, handled the same way as PayU except for the failure
        // dialog below.
        if(requestCode==200)
        {
            if(data!=null && data.getExtras()!=null)
            {
                String result = data.getExtras().getString("Result");
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if( jsonObject.getString("status").equalsIgnoreCase("1")){
                        PaymentSucceedFrag paymentSucceedFrag=new PaymentSucceedFrag();
                        Bundle bundle=new Bundle();
                        bundle.putString("message", jsonObject.getString("message"));
                        paymentSucceedFrag.setArguments(bundle);
                        ((mCommerceCart) getActivity()).removePrevFragment(paymentSucceedFrag, bundle);
                    }
                    else
                    {
                        InfoDialog infoDialog=new InfoDialog(getActivity(), "Transaction Status" , jsonObject.getString("message"), true, new Callback() {
                            @Override
                            public void result(Object value) {
                                // Back here lands in mCommerceCart.onBackPressed, which finishes
                                // the activity while this fragment is current.
                                getActivity().onBackPressed();
                            }
                        });
                        infoDialog.show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    InfoDialog infoDialog=new InfoDialog(getActivity(), "Transaction Status" , e.getMessage(), true, new Callback() {
                        @Override
                        public void result(Object value) {

                        }
                    });
                    infoDialog.show();
                }
            }
        }



    }

    private void setupCitrusConfigs(String signup_id, String signup_secret, String signin_id, String signin_secret, String vanity, String surl)
    {
    }

    private void callPaytm(){

    }
}
