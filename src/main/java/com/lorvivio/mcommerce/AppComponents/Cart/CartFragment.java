/*
 * Shows the shopping cart screen. It fetches the cart from the server, stores it in the static
 * mCommerceCart.cart, and rebuilds the whole page from that object after each fetch or update.
 * Both callService and callUpdateService end in initPage, which binds the views, restores the
 * coupon state and adds one CartItemView row per cart item; calculate then fills in the totals.
 * Each row holds this fragment as its Callback, so quantity changes, removals and wishlist moves
 * come back through result and lead to either an update request or a fresh fetch. onClick handles
 * the coupon, pincode and order buttons, and every coupon reply ends in a full reload.
 */
package com.lorvivio.mcommerce.AppComponents.Cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Cart.Cart;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment implements Callback,View.OnClickListener {
LayoutInflater inflater;
private View networkView;
/**
 * Root layout inflated in onCreateView. initPage looks up every widget from it, so the page can
 * only be built after onCreateView has run.
 */
private View v;
private LinearLayout cart_item_container;
    private LinearLayout shippingLay;
    private LinearLayout paybackLay;
    private TextView txt_payback_points;
    private TextView txtpromoresult;
    private ImageView removeCoupon;
    private TextView lblTotalItems;
    private TextView lblDiscount;
    private TextView lblSub_total;
    private TextView lblPaybackAmt;
    private TextView lblShipping;

    private TextView lbltotal;
    private TextView lbldeliverystatus;
    private TextView lblTotalPayble;





private EditText txt_payback_number;
    private EditText cart_pincode;
    private Button btn_pincode;
    private EditText cart_promoCode;
    private Button btn_apply_promocode;

    private TextView txtTotalItemsprice;
    private TextView txtDiscount;
    private TextView txtSub_total;
    private TextView txtPaybackAmt;
    private TextView txttotal;
    private TextView txtShipping;
    private TextView txttotalPayble;
    private Button btnAddmore;
    private Button btnPlaceorder;
    private Button btn_paybackApply;

@Nullable
@Override
public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    this.inflater = inflater;
    // Inflated without a parent, so the root element's layout_* attributes are not applied; the
    // view is returned for the fragment host to attach.
    v = inflater.inflate(R.layout.frag_cart1, null);
    networkView = v.findViewById(R.id.view_network_issue);



    // The widgets are not bound here. They are bound and filled only when the fetch's success
    // callback reaches initPage.
    try {
        callService();
    } catch (JSONException e) {
        e.printStackTrace();
    }
    return v;
}

    /**
     * Fetches the cart. Only when the result is a Cart instance does it replace the shared
     * mCommerceCart.cart and rebuild the page; any other success object is ignored and leaves the
     * screen as it was. A failure shows a warning whose callback finishes the host activity.
     * Called on first display, when a row reports anything other than "update", and after every
     * coupon apply or remove.
     */
    private void callService() throws JSONException {
        new Services().getCart(getActivity(), new ResultCallback() {
            @Override
            public void success(Object o) {

                    if(o instanceof Cart){
                        // Assigned before initPage because initPage, designLay, calculate and
                        // every CartItemView read the cart from this static field.
                        mCommerceCart.cart =  (Cart) o;
                        initPage();
                        // Refreshes the cart badge after the shared cart changes; the fail branch
                        // refreshes it as well.
                        UIWidgets.refreshCounter(getActivity());
                    }


            }

            @Override
            public void fail(ErrorCodes e,String error) {

                UIWidgets.refreshCounter(getActivity());
                new InfoDialog(getActivity(), "Warning", error, true, new Callback() {
                    @Override
                    public void result(Object object) {
                        getActivity().finish();
                    }
                }).show();

            }
        });
    }


    /**
     * Binds widgets, wires click listeners and renders the current mCommerceCart.cart. It runs
     * again after every fetch and every successful update, so it must not leave rows from the
     * previous pass.
     */
    private void initPage(){
        cart_item_container = (LinearLayout) v.findViewById(R.id.cart_item_container);
        shippingLay = (LinearLayout) v.findViewById(R.id.shippingLay);
        paybackLay = (LinearLayout) v.findViewById(R.id.paybackLay);
        txt_payback_points = (TextView) v.findViewById(R.id.txt_payback_points);
        txtpromoresult = (TextView) v.findViewById(R.id.txtpromoresult);
        lblTotalItems = (TextView) v.findViewById(R.id.lblTotalItems);
        lblDiscount = (TextView) v.findViewById(R.id.lblDiscount);
        lblSub_total = (TextView) v.findViewById(R.id.lblSub_total);
        lblPaybackAmt = (TextView) v.findViewById(R.id.lblPaybackAmt);
        lbltotal = (TextView) v.findViewById(R.id.lbltotal);
        lblShipping = (TextView) v.findViewById(R.id.lblShipping);
        lblTotalPayble = (TextView) v.findViewById(R.id.lblTotalPayble);
        lbldeliverystatus = (TextView) v.findViewById(R.id.lbldeliverystatus);
        removeCoupon = (ImageView)v.findViewById(R.id.remove_coupon);



        txt_payback_number = (EditText) v.findViewById(R.id.txt_payback_number);
        cart_pincode = (EditText) v.findViewById(R.id.cart_pincode);
        cart_promoCode = (EditText) v.findViewById(R.id.cart_promoCode);


        txtTotalItemsprice = (TextView) v.findViewById(R.id.txtTotalItems);
        txtDiscount = (TextView) v.findViewById(R.id.txtDiscount);
        txtSub_total = (TextView) v.findViewById(R.id.txtSub_total);
        txtPaybackAmt = (TextView) v.findViewById(R.id.txtPaybackAmt);
        txttotal = (TextView) v.findViewById(R.id.txttotal);
        txtShipping = (TextView) v.findViewById(R.id.txtShipping);
        txttotalPayble = (TextView) v.findViewById(R.id.txttotalPayble);
        btnAddmore = (Button) v.findViewById(R.id.btnAddmore);
        btnPlaceorder = (Button) v.findViewById(R.id.btnPlaceorder);
        btn_paybackApply = (Button) v.findViewById(R.id.btn_paybackApply);
        btn_pincode = (Button) v.findViewById(R.id.btn_pincode);
        btn_apply_promocode = (Button) v.findViewById(R.id.btn_apply_promocode);
        btnAddmore.setOnClickListener(this);
        btnPlaceorder.setOnClickListener(this);
        btn_paybackApply.setOnClickListener(this);
        btn_pincode.setOnClickListener(this);
        btn_apply_promocode.setOnClickListener(this);
        removeCoupon.setOnClickListener(this);

        paybackLay.setVisibility(View.GONE);

        // Clears rows from an earlier pass. Without this, each reload would append a second copy
        // of every item, and calculate would add their prices twice.
        cart_item_container.removeAllViews();

        // coupon_desc maps the message shown under the promo field to the code put back into the
        // field. Every entry overwrites the same two views, so with several entries only the last
        // one iterated stays visible. This also replaces the message that the apply-coupon
        // callback set just before its reload.
        if(mCommerceCart.cart.getCoupon_desc().size()> 0) {
            Iterator<Map.Entry<String,String>> iterator = mCommerceCart.cart.getCoupon_desc().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                txtpromoresult.setText(entry.getKey());
                cart_promoCode.setText(entry.getValue());
                if(!entry.getKey().isEmpty() && entry.getKey() !=null){
                    removeCoupon.setVisibility(View.VISIBLE);
                } }

        }
        // An empty item list shows a warning whose callback closes the activity; otherwise the
        // rows are built.
        if (mCommerceCart.cart.getCartItems().size()>0) {
            designLay();
        } else {
            new InfoDialog(getActivity(), "Warning", getString(R.string.cart_empty), true, new Callback() {
                @Override
                public void result(Object object) {
                    getActivity().finish();
                }
            }).show();

        }
    }


    /**
     * Adds one editable CartItemView per cart index, in list order, each holding this fragment as
     * its callback, then computes the totals from the rows just added. The bottom margin of 10 is
     * in pixels, because setMargins takes pixels.
     */
    private void designLay() {

        for (int i = 0; i < mCommerceCart.cart.getCartItems().size(); i++) {

            final CartItemView itemView = new CartItemView(getActivity(), i,true,CartFragment.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 10);
            cart_item_container.addView(itemView, lp);
        }
        calculate();

    }

    /**
     * Receives row events. The string "update" (in any case) sends the edited quantities to the
     * server. Any other non-null value, such as "design", refetches the cart. Null only recomputes
     * the totals from the rows already on screen.
     */
    @Override
    public void result(Object object) {


        if(object !=null){
            if(object.toString().equalsIgnoreCase("update")){
                callUpdateService();
            }else{

                try {
                    callService();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }else{
            calculate();
        }
    }

    /**
     * Sends the whole item list to the server, including quantities a row has already changed in
     * place. On success, the reply's string form is parsed as JSON into a new Cart and the page is
     * rebuilt; a JSON parse error is only logged and leaves the old rows on screen. A failure only
     * shows an error dialog, and the quantity already written into the shared cart item stays as
     * set.
     */
    private void callUpdateService() {
        try {
            new Services().updateCart(getActivity(), mCommerceCart.cart.getCartItems(), new ResultCallback() {
                @Override
                public void success(Object object) {


                    try {
                        mCommerceCart.cart = Cart.build(new JSONObject(object.toString()));
                        initPage();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void fail(ErrorCodes e,String error) {

                    new InfoDialog(getActivity(), "Error", error, true, new Callback() {
                        @Override
                        public void result(Object object) {

                        }
                    }).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums getPayablePrice of every CartItemView child (price times quantity per row) and shows
     * the sum truncated to an int: rows of 249.5 and 100.75 give 350.25, shown as 350. Subtotal,
     * discount and grand total come from the server's cart, not from this sum, so they can differ
     * from it. Both item counts are the number of rows, not the summed quantities.
     */
    private void calculate() {
        float total = 0;
        for (int i = 0; i < cart_item_container.getChildCount(); i++) {
            if(cart_item_container.getChildAt(i) instanceof CartItemView){
                total = total+ ((CartItemView)cart_item_container.getChildAt(i)).getPayablePrice();
            }

        }
        lblTotalItems.setText("Total Items ("+mCommerceCart.cart.getCartItems().size()+")");
        txtTotalItemsprice.setText(": "+Constants.CURRENCY_SYM + String.valueOf((int) total));
        lblShipping.setText("+Shipping");
        // A null or empty shipping value shows 0 instead of being passed to ChangePrice.
        txtShipping.setText(": "+Constants.CURRENCY_SYM + (mCommerceCart.cart.getShipping() !=null && !mCommerceCart.cart.getShipping().isEmpty() ? UIWidgets.ChangePrice(mCommerceCart.cart.getShipping()) : "0") );
        lbltotal.setText("Subtotal");
        txttotal.setText(": "+Constants.CURRENCY_SYM + UIWidgets.ChangePrice(mCommerceCart.cart.getSubTotal()));
        lblDiscount.setText("-Discount");
        txtDiscount.setText(": "+Constants.CURRENCY_SYM +String.valueOf((int) mCommerceCart.cart.getDiscount()));
        lblTotalPayble.setText("Total Payable ("+mCommerceCart.cart.getCartItems().size()+")");
        txttotalPayble.setText(": "+Constants.CURRENCY_SYM +UIWidgets.ChangePrice( mCommerceCart.cart.getGrandTotal()));


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnAddmore:
                // Add more only closes the host activity, which returns to whatever screen opened
                // it.
                getActivity().finish();
                break;
            case R.id.btnPlaceorder:

                placeOrder();
                break;
            case R.id.btn_apply_promocode:
                // Empty codes are ignored without a request. On success the server's message is
                // shown in green along with the remove icon; on failure the error is shown in the
                // theme color and the icon is hidden. Both paths then refetch the cart, so the
                // totals follow the server's coupon state.
                if(!cart_promoCode.getText().toString().isEmpty()){
                    try {
                        new Services().applyCoupon(getActivity(), cart_promoCode.getText().toString(), new ResultCallback() {
                            @Override
                            public void success(Object object) {
                                txtpromoresult.setTextColor(ContextCompat.getColor(getActivity(), R.color.result_green));
                                txtpromoresult.setText(object.toString());
                                txtpromoresult.setVisibility(View.VISIBLE);
                                removeCoupon.setVisibility(View.VISIBLE);

                                try {
                                    callService();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void fail(ErrorCodes e,String error) {
                                txtpromoresult.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_color));
                                txtpromoresult.setText(error);
                                removeCoupon.setVisibility(View.GONE);
                                try {
                                    callService();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case R.id.btn_pincode:
                // Checks whether the cart items can be delivered to the entered pincode. The reply
                // is only shown in a dialog and changes neither the cart nor the totals.
                if (!cart_pincode.getText().toString().isEmpty()) {
                    try {
                        new Services().check_products_servicability_cart(getActivity(),cart_pincode.getText().toString(), mCommerceCart.cart.getCartItems(), new ResultCallback() {
                            @Override
                            public void success(Object object) {
                                new InfoDialog(getActivity(), "Message", object.toString(), true, new Callback() {
                                    @Override
                                    public void result(Object object) {

                                    }
                                }).show();
                            }

                            @Override
                            public void fail(ErrorCodes e,String error) {
                                new InfoDialog(getActivity(), "Error", error, true, new Callback() {
                                    @Override
                                    public void result(Object object) {

                                    }
                                }).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Removes the code currently in the promo field. Success clears the message, the icon
            // and the field before the refetch; a failure refetches too, so either way the screen
            // follows the server's coupon state.
            case R.id.remove_coupon:
                try {
                    new Services().removeCoupon(getContext(), cart_promoCode.getText().toString(), new ResultCallback() {
                        @Override
                        public void success(Object object) {
                            removeCoupon.setVisibility(View.GONE);
                            txtpromoresult.setVisibility(View.GONE);
                            cart_promoCode.setText("");
                            try {
                                callService();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void fail(ErrorCodes e,String error) {
                            try {
                                callService();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }

    }



    /**
     * Requires a customer with a non-null id; otherwise the login dialog is shown. The cast
     * assumes the host activity is mCommerceCart, and the AddressFragment is pushed with an empty
     * bundle.
     */
    private  void placeOrder(){

        if(Constants.customer!=null && Constants.customer.getCustomer_id() !=null){

            AddressFragment fragment = new AddressFragment();
            Bundle bundle = new Bundle();

            ((mCommerceCart)getActivity()).addFragment(fragment,bundle);

        }else{
            UIWidgets.ShowLoginDialog(getActivity());
        }





    }
    /**
     * Only forwards to the superclass; the fragment handles no request codes itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
