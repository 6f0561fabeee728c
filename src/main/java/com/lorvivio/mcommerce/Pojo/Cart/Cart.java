/*
 * Parses a cart response into totals, a list of CartItem and a map of coupon texts, or makes an
 * empty cart when there is none. build fills a new Cart through chained setters and direct field
 * access. getCartItems hands out the live list, so callers that change it change the cart.
 */
package com.lorvivio.mcommerce.Pojo.Cart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cart {

    /**
     * Starts at "0", but build replaces it with what optString returns, which is an empty string
     * when the key is absent.
     */
    private String shipping = "0";

    private String subTotal;

    private String grandTotal;

    private String orderIds;

    private String promotion;

    private List<CartItem> cartItems = new ArrayList<>();

    private float discount;

    /**
     * Maps each coupon description to its code, so a repeated description keeps only the last code
     * read.
     */
    private Map<String, String> coupon_desc = new HashMap<String, String>();

    /**
     * Steps run in order and stop at the first JSONException, which is printed and swallowed. A
     * missing "subTotal" leaves grandTotal, products, discount and coupons unset, while a failure
     * inside the product loop keeps the items already added. getDouble accepts a number or a
     * numeric string for discount, and the value is narrowed to float, so 19.99 becomes the
     * nearest float.
     */
    public static Cart build(JSONObject object) {
        Cart item = new Cart();

        try {
            item.setShipping(object.optString("shipping"))
                    .setSubTotal(object.getString("subTotal"))
                    .setGrandTotal(object.getString("grandTotal"));

            JSONArray cartArray = object.getJSONArray("Product");
            double discount = object.getDouble("discount");
            JSONArray coupon = object.optJSONArray("coupon_desc");

            item.getCartItems().clear();
            for (int i = 0; i < cartArray.length(); i++) {
                item.cartItems.add(CartItem.build(cartArray.getJSONObject(i)));
            }

            item.setDiscount((float) discount);

            // Coupons are optional: optJSONArray gives null when the key is absent, and the map is
            // then left empty.
            if (coupon != null) {
                for (int i = 0; i < coupon.length(); i++) {
                    item.coupon_desc.put(coupon.getJSONObject(i).getString("desc"), coupon.getJSONObject(i).getString("code"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Sets promotion and orderIds to empty strings and discount to 0. subTotal and grandTotal stay
     * null, shipping keeps "0", and the item list and coupon map start empty.
     */
    public static Cart buildEmptyCart() {
        Cart item = new Cart();
        item.setPromotion("")
                .setOrderIds("")
                .setDiscount(0);
        return item;
    }

    public String getShipping() {
        return shipping;
    }

    public Cart setShipping(String shipping) {
        this.shipping = shipping;
        return this;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public Cart setSubTotal(String subTotal) {
        this.subTotal = subTotal;
        return this;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public Cart setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
        return this;
    }

    public String getOrderIds() {
        return orderIds;
    }

    public Cart setOrderIds(String orderIds) {
        this.orderIds = orderIds;
        return this;
    }

    public List<CartItem> getCartItems() {
        return cartItems;
    }

    public Cart setCartItems(List<CartItem> cartItems) {
        this.cartItems = cartItems;
        return this;
    }

    public String getPromotion() {
        return promotion;
    }

    public Cart setPromotion(String promotion) {
        this.promotion = promotion;
        return this;
    }

    public float getDiscount() {
        return discount;
    }

    public Cart setDiscount(float discount) {
        this.discount = discount;
        return this;
    }

    public Map<String, String> getCoupon_desc() {
        return coupon_desc;
    }

    public Cart setCoupon_desc(Map<String, String> coupon_desc) {
        this.coupon_desc = coupon_desc;
        return this;
    }

}
