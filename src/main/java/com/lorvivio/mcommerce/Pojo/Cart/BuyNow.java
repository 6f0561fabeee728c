/*
 * Holds the totals of a single-product purchase read from a JSON response, with that one product
 * kept as a CartItem. build is the only code here that fills it, through chained setters that each
 * return this; the getters read back what build stored.
 */
package com.lorvivio.mcommerce.Pojo.Cart;

import org.json.JSONObject;

public class BuyNow {

    private String order_id;
    private String totalItems;
    private String totalQuantity;
    private String promotion;
    private String discount;
    private String subTotal;
    private String grandTotal;
    private String coupon_desc;
    /**
     * Only element 0 of the "Product" array is kept, and it is built with buildBuyNowItem, so its
     * image is never read.
     */
    private CartItem cartItem;

    /**
     * Parses the product first, then the string fields in chain order. getString throws when a key
     * is missing or null, the catch only prints the trace, and the object is returned anyway.
     * Fields after the failing key therefore stay null. A missing or empty "Product" array stops
     * parsing before anything is set, so every field stays null. Extra elements in the array are
     * ignored.
     */
    public static BuyNow build(JSONObject object) {
        BuyNow item = new BuyNow();

        try {
            // The product must come first here because every other setter is chained onto the
            // result of setCartItem.
            item.setCartItem(CartItem.buildBuyNowItem(object.getJSONArray("Product").getJSONObject(0)))
                    .setOrder_id(object.getString("order_id"))
                    .setTotalItems(object.getString("totalItems"))
                    .setTotalQuantity(object.getString("totalQuantity"))
                    .setPromotion(object.getString("promotion"))
                    .setDiscount(object.getString("discount"))
                    .setSubTotal(object.getString("subTotal"))
                    .setGrandTotal(object.getString("grandTotal"))
                    .setCoupon_desc(object.getString("coupon_desc"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public CartItem getCartItem() {
        return cartItem;
    }

    public BuyNow setCartItem(CartItem cartItem) {
        this.cartItem = cartItem;
        return this;
    }

    public String getOrder_id() {
        return order_id;
    }

    public BuyNow setOrder_id(String order_id) {
        this.order_id = order_id;
        return this;
    }

    public String getTotalItems() {
        return totalItems;
    }

    public BuyNow setTotalItems(String totalItems) {
        this.totalItems = totalItems;
        return this;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public BuyNow setTotalQuantity(String totalQuantity) {
        this.totalQuantity = totalQuantity;
        return this;
    }

    public String getPromotion() {
        return promotion;
    }

    public BuyNow setPromotion(String promotion) {
        this.promotion = promotion;
        return this;
    }

    public String getDiscount() {
        return discount;
    }

    public BuyNow setDiscount(String discount) {
        this.discount = discount;
        return this;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public BuyNow setSubTotal(String subTotal) {
        this.subTotal = subTotal;
        return this;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public BuyNow setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
        return this;
    }

    public String getCoupon_desc() {
        return coupon_desc;
    }

    public BuyNow setCoupon_desc(String coupon_desc) {
        this.coupon_desc = coupon_desc;
        return this;
    }
}
