/*
 * Shows one Buy Now cart line for the item at index pos of mCommerceBuyNow.cart.getCartItems():
 * name, SKU, unit price, quantity and a line total. The line total is written back to that cart
 * item with setPaybleprice. Unit price and quantity are parsed once in the constructor. The +/-
 * buttons edit the shared item's quantity within 1 to 99, update the quantity text, and report
 * "update" through the supplied Callback, leaving any recalculation to its owner. Move-to-wishlist
 * and remove call Services, and after the success dialog is closed they report "design" so the
 * owner can rebuild.
 */
package com.lorvivio.mcommerce.AppComponents.BuyNow;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Cart.CartItem;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;

import org.json.JSONException;

/**
 * Custom UI to display a Cart Item in cart
 */

public class BuyNowItemView extends LinearLayout implements View.OnClickListener {

    private ImageView productImage;
    private TextView productTitle;
    private TextView product_sku;
    private TextView product_subtitle;
    private TextView product_price;
    private TextView cal_product_price;
    private TextView cal_product_special_price;
    private TextView product_qty;
    private TextView btnIncCart, btnDecCart;
    private Button product_move_to_wishlist;
    private Button product_remove;

    private Context context;
    private Callback callback;

    View itemView;

    private int qty;
    private CartItem cartItem;
    private float price;

    private int pos;

    /**
     * pos indexes the shared cart item list and is reused by every later quantity change. When
     * isEditable is false, the quantity buttons, wishlist and remove controls are hidden, and the
     * quantity text loses its background.
     */
    public BuyNowItemView(final Context context, final int pos, final boolean isEditable, Callback c) {
        super(context);
        this.context = context;
        this.callback = c;
        this.pos = pos;
        cartItem = mCommerceBuyNow.cart.getCartItems().get(pos);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.cart_item_view, null);

        productImage = (ImageView) itemView.findViewById(R.id.product_image);
        productTitle = (TextView) itemView.findViewById(R.id.product_title);
        product_sku = (TextView) itemView.findViewById(R.id.product_sku);
        product_subtitle = (TextView) itemView.findViewById(R.id.product_subtitle);
        product_price = (TextView) itemView.findViewById(R.id.product_price);
        cal_product_price = (TextView) itemView.findViewById(R.id.cal_product_price);
        cal_product_special_price = (TextView)itemView.findViewById(R.id.cal_product_special_price);
        // Starts hidden, and only the parse-failure path below writes text into it.
        cal_product_special_price.setVisibility(INVISIBLE);

        product_qty = (TextView) itemView.findViewById(R.id.txtQty);
        btnIncCart = (TextView) itemView.findViewById(R.id.btninc_qty);
        btnDecCart = (TextView) itemView.findViewById(R.id.btndec_qty);

        product_move_to_wishlist = (Button) itemView.findViewById(R.id.product_move_to_wishlist);
        product_remove = (Button) itemView.findViewById(R.id.product_remove);

        product_move_to_wishlist.setOnClickListener(this);
        product_remove.setOnClickListener(this);

        btnIncCart.setOnClickListener(this);
        btnDecCart.setOnClickListener(this);

        product_subtitle.setText("");

        productTitle.setText(cartItem.getName());

        product_sku.setText("( " + cartItem.getSku().toUpperCase() + " )");


        // Price is parsed before quantity. If the price fails, both stay 0. If only the quantity
        // fails (price "12.5", qty "abc"), price stays 12.5 and qty 0, so the line total is 0.00
        // and the price text shows "0.00".
        try {
            price = Float.parseFloat(cartItem.getPrice());
            qty = Integer.parseInt(cartItem.getQty());
            product_price.setText(Constants.CURRENCY_SYM + String.valueOf(price));
            product_qty.setText(String.valueOf(qty));

        } catch (Exception e) {
            e.printStackTrace();
            product_price.setText(Constants.CURRENCY_SYM + "0.00");
            cal_product_special_price.setText(Constants.CURRENCY_SYM + "0.00");
        }


        if (!isEditable) {
            btnIncCart.setVisibility(GONE);
            btnDecCart.setVisibility(GONE);
            product_qty.setBackgroundColor(Color.TRANSPARENT);
            product_move_to_wishlist.setVisibility(GONE);
            product_remove.setVisibility(GONE);
        }

        calculatePrice();

        addView(itemView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private float payablePrice = 0.00f;

    /**
     * For example, a price of 12.5 and a quantity of 3 give 37.50, formatted to two decimals and
     * stored on the shared cart item so other code can read the line total.
     */
    private void calculatePrice() {
        payablePrice = price * qty;
        cal_product_price.setText(Constants.CURRENCY_SYM + String.format("%.2f", payablePrice));
        mCommerceBuyNow.cart.getCartItems().get(pos).setPaybleprice(payablePrice);
    }

    /**
     * Holds the value from the last calculatePrice call, which only runs in the constructor.
     */
    public float getPayablePrice() {
        return payablePrice;
    }

    /**
     * isChanged makes sure the callback only fires when the shared quantity was actually
     * rewritten.
     */
    @Override
    public void onClick(View view) {
        boolean isChanged = false;
        switch (view.getId()) {
            case R.id.btninc_qty:
                try {
                    int finalQty = Integer.parseInt(mCommerceBuyNow.cart.getCartItems().get(pos).getQty());
                    // At 99 a tap changes nothing and sends no "update".
                    if (finalQty < 99) {
                        ++finalQty;
                        mCommerceBuyNow.cart.getCartItems().get(pos).setQty(String.valueOf(finalQty));
                        isChanged = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mCommerceBuyNow.cart.getCartItems().get(pos).setQty(String.valueOf(1));
                    isChanged = true;
                }

                if (isChanged) {
                    product_qty.setText(mCommerceBuyNow.cart.getCartItems().get(pos).getQty());

                    callback.result("update");
                }
                break;
            case R.id.btndec_qty:
                try {
                    int finalQty = Integer.parseInt(mCommerceBuyNow.cart.getCartItems().get(pos).getQty());
                    // The quantity never drops below 1 here, and at 1 a tap sends no callback.
                    if (finalQty > 1) {
                        --finalQty;
                        mCommerceBuyNow.cart.getCartItems().get(pos).setQty(String.valueOf(finalQty));
                        isChanged = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mCommerceBuyNow.cart.getCartItems().get(pos).setQty(String.valueOf(1));
                    isChanged = true;
                }

                if (isChanged) {
                    product_qty.setText(mCommerceBuyNow.cart.getCartItems().get(pos).getQty());
                    callback.result("update");
                }
                break;

            case R.id.product_move_to_wishlist: {
                try {
                    // The item is identified by SKU. After the success dialog is closed, "design"
                    // asks the owner to rebuild.
                    new Services().addToWishlist(context, cartItem.getSku(), new ResultCallback() {
                        @Override
                        public void success(Object obj) {
                            new InfoDialog(context, "Success", context.getString(R.string.moved_cart_wishlist), true, new Callback() {
                                @Override
                                public void result(Object object) {
                                    callback.result("design");
                                }
                            }).show();
                        }

                        @Override
                        public void fail(ErrorCodes error, String msg) {
                            new InfoDialog(context, "Error", msg, true, new Callback() {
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
            case R.id.product_remove: {
                try {
                    // The item is removed by its cart id. The owner is told to rebuild only after
                    // the success dialog is closed, and on failure the server message is shown and
                    // nothing else changes.
                    new Services().deletefromCart(context, cartItem.getCart_id(), new ResultCallback() {
                        @Override
                        public void success(Object obj) {
                            new InfoDialog(context, "Success", "Item Removed from Cart", true, new Callback() {
                                @Override
                                public void result(Object object) {
                                    callback.result("design");
                                }
                            }).show();
                        }

                        @Override
                        public void fail(ErrorCodes error, String msg) {
                            new InfoDialog(context, "Error", msg, true, new Callback() {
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

        }
    }

}
