/*
 * Draws one cart row for the item at a fixed index in the shared mCommerceCart.cart list and
 * reports user actions to the Callback it was given. The constructor parses the item's price and
 * quantity, fills the row and computes the row's payable amount. That amount is kept for
 * getPayablePrice and also written back into the shared cart item. The quantity buttons change the
 * quantity in the shared cart item and send "update"; the wishlist and remove buttons call the
 * server and send "design" once the success dialog's callback runs. Apart from the quantity label,
 * the row does not redraw itself after a change.
 */
package com.lorvivio.mcommerce.AppComponents.Cart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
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
import com.lorvivio.mcommerce.Utils.UIWidgets;

import org.json.JSONException;

public class CartItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Receives "update" or "design"; CartFragment passes itself here.
     */
    private Callback callback;
    private Context context;
    View v;
    private TextView productTitle;
    private TextView product_sku;
    private TextView product_subtitle;
    private TextView product_price;
    private ImageView product_image;

    private TextView cal_product_price;
    private TextView cal_product_special_price;
    private TextView product_qty;

    private TextView btnIncCart;
    private TextView btnDecCart;
    private Button product_move_to_wishlist;
   private Button product_remove;
   private CartItem cartItem;
   /**
    * Parsed once in the constructor; later clicks change the shared cart item, not this field or
    * qty.
    */
   private float price;
    private int qty;
    private float payablePrice = 0;
    /**
     * Index into mCommerceCart.cart.getCartItems(). Every read and write in this class goes
     * through it, so the list must keep the same order while the row is on screen.
     */
    private int pos=0;





    public CartItemView(Context context, final int pos, boolean edit, Callback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.pos = pos;
        // Throws if pos is outside the current item list, so the cart must already be loaded.
        cartItem = mCommerceCart.cart.getCartItems().get(pos);


        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Inflated without a parent and then added as this layout's only child.
         v = mInflater.inflate(R.layout.cart_item_view,null);
        productTitle = (TextView)v.findViewById(R.id.product_title);
        product_sku = (TextView)v.findViewById(R.id.product_sku);
        product_subtitle = (TextView)v.findViewById(R.id.product_subtitle);
        product_price = (TextView)v.findViewById(R.id.product_price);
        product_image = (ImageView)v.findViewById(R.id.product_image);
        cal_product_price = (TextView)v.findViewById(R.id.cal_product_price);
        cal_product_special_price = (TextView)v.findViewById(R.id.cal_product_special_price);
        cal_product_special_price.setVisibility(INVISIBLE);
        product_qty = (TextView)v.findViewById(R.id.txtQty);
        btnIncCart = (TextView)v.findViewById(R.id.btninc_qty);
        btnDecCart = (TextView)v.findViewById(R.id.btndec_qty);
        product_move_to_wishlist = (Button)v.findViewById(R.id.product_move_to_wishlist);
        product_remove = (Button)v.findViewById(R.id.product_remove);
        product_move_to_wishlist.setOnClickListener(this);
        product_remove.setOnClickListener(this);
        btnIncCart.setOnClickListener(this);
        btnDecCart.setOnClickListener(this);

        product_subtitle.setText("");
        productTitle.setText(cartItem.getName());
        product_sku.setText("( "+cartItem.getSku().toUpperCase()+" )")  ;
        // If the price parses but the quantity does not, qty stays 0 and the price label falls
        // back to 0. For example, price "120" with quantity "two" gives 120 × 0 = 0 as the row's
        // payable amount.
        try {
            price = Float.parseFloat(cartItem.getPrice());
            qty = Integer.parseInt(cartItem.getQty());
            product_price.setText(Constants.CURRENCY_SYM +String.valueOf((int) price));
            product_qty.setText(String.valueOf(qty));
        }catch (Exception e){
            e.printStackTrace();
            product_price.setText(Constants.CURRENCY_SYM+"0");
            cal_product_special_price.setText(Constants.CURRENCY_SYM+"0");
        }


        // Read-only rows hide the quantity buttons, wishlist and remove; CartFragment always
        // passes edit as true.
        if(!edit){
            btnIncCart.setVisibility(GONE);
            btnDecCart.setVisibility(GONE);
            product_qty.setBackgroundColor(Color.TRANSPARENT);
            product_move_to_wishlist.setVisibility(GONE);
            product_remove.setVisibility(GONE);
        }

        // The image is loaded into a 100dp square; the cast requires an Activity context.
        UIWidgets.loadImageCropInside((Activity) context, cartItem.getImage(), UIWidgets.dpToPx(context, 100), UIWidgets.dpToPx(context, 100), product_image);

        calculatePrice();


        addView(v,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

    }


    /**
     * Multiplies unit price by quantity: 249.5 × 3 = 748.5, shown as 748 after the int cast. The
     * untruncated float is what CartFragment.calculate sums and what is stored on the shared cart
     * item.
     */
    private void calculatePrice() {

        payablePrice = (price*qty);


        cal_product_price.setText(Constants.CURRENCY_SYM+String.valueOf((int) payablePrice));

        mCommerceCart.cart.getCartItems().get(pos).setPaybleprice(payablePrice);

    }
    public float getPayablePrice(){
        return  payablePrice;
    }


    @Override
    public void onClick(View view) {

        // Stays false when the quantity is already at its limit or cannot be parsed, so no update
        // is sent in those cases.
        boolean changeQty =  false;

        switch (view.getId()) {
            case R.id.btninc_qty:

                try {
                    // Reads the quantity from the shared cart item, not from the qty field,
                    // because the field is set only in the constructor. Only values below 99 are
                    // raised, so 99 is the ceiling.
                    int _qty = Integer.parseInt(mCommerceCart.cart.getCartItems().get(pos).getQty()) ;
                    if(_qty<99){
                        _qty = _qty+1;
                        mCommerceCart.cart.getCartItems().get(pos).setQty(String.valueOf(_qty));
                        changeQty = true;

                    }

                }catch (Exception e){
                    e.printStackTrace();
                    // An unparseable quantity is reset to 1 in the shared item. Because changeQty
                    // stays false, neither the label nor the server sees this until a later
                    // update.
                    mCommerceCart.cart.getCartItems().get(pos).setQty(String.valueOf(1));
                }

                if(changeQty){
                    product_qty.setText(mCommerceCart.cart.getCartItems().get(pos).getQty());
                    // CartFragment answers "update" by sending all items to the server and
                    // rebuilding every row, which is how this row's total gets recomputed.
                    callback.result("update");
                }
                break;
            case R.id.btndec_qty:

                try {
                    int _qty = Integer.parseInt(mCommerceCart.cart.getCartItems().get(pos).getQty()) ;
                    // 1 is the floor: a quantity of 1 is left as it is and the item is not
                    // removed.
                    if(_qty>1){
                        _qty = _qty-1;
                        mCommerceCart.cart.getCartItems().get(pos).setQty(String.valueOf(_qty));
                        changeQty = true;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    mCommerceCart.cart.getCartItems().get(pos).setQty(String.valueOf(1));
                }

                if(changeQty){
                    product_qty.setText(mCommerceCart.cart.getCartItems().get(pos).getQty());
                    callback.result("update");
                }
                break;
            case R.id.product_move_to_wishlist:

                try {
                    // Uses the SKU and cart id captured at construction. "design" is sent only
                    // after the success dialog's callback runs, and it makes CartFragment refetch
                    // the cart. A failure shows the error and changes nothing locally.
                    new Services().moveToWishlist(context, cartItem.getSku(), cartItem.getCart_id(), new ResultCallback() {
                        @Override
                        public void success(Object object) {

                            new InfoDialog(context, "Success", context.getString(R.string.moved_cart_wishlist), true, new Callback() {
                                @Override
                                public void result(Object object) {
                                    callback.result("design");
                                }
                            }).show();
                        }

                        @Override
                        public void fail(ErrorCodes e,String error) {

                            new InfoDialog(context, "Error", error, true, new Callback() {
                                @Override
                                public void result(Object object) {

                                }
                            }).show();

                        }

                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            break;
            case R.id.product_remove:

                try {
                    // Deletes by cart id. As with the wishlist move, the row stays on screen until
                    // the success dialog's callback sends "design" and the fragment refetches.
                    new Services().deletefromCart(context,cartItem.getCart_id(), new ResultCallback() {
                        @Override
                        public void success(Object object) {


                            new InfoDialog(context, "Success", "Item Removed from Cart", true, new Callback() {
                                @Override
                                public void result(Object object) {

                                    callback.result("design");
                                }
                            }).show();


                        }

                        @Override
                        public void fail(ErrorCodes e,String error) {

                            new InfoDialog(context, "Error", error, true, new Callback() {
                                @Override
                                public void result(Object object) {

                                }
                            }).show();

                        }

                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }
}
