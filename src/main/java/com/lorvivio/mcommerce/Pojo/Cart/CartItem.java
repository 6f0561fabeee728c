/*
 * Represents one cart line read from JSON, and turns a line back into a small JSON body of
 * quantity and SKU. build and buildBuyNowItem read the same keys, except that only build reads
 * "image". Both chain setters that return this. Neither sets paybleprice, so it stays 0 unless a
 * caller sets it.
 */
package com.lorvivio.mcommerce.Pojo.Cart;

import org.json.JSONObject;

public class CartItem {

    private String cart_id;
    private String prd_id;
    private String name;
    private String sku;
    private String qty;
    private String price;
    private String prd_subtotal;
    private String image;
    /**
     * A primitive float, so it reads 0 rather than null when unset.
     */
    private float paybleprice;

    /**
     * Keys are read in chain order, and the first missing one stops parsing. The catch prints the
     * exception and the partly filled item is returned. Because "image" comes before qty, a
     * missing "image" leaves qty, price and prd_subtotal null as well.
     */
    public static CartItem build(JSONObject object) {
        CartItem item = new CartItem();
        try {
            item.setCart_id(object.getString("cart_id"))
                    .setPrd_id(object.getString("prd_id"))
                    .setName(object.getString("name"))
                    .setSku(object.getString("sku"))
                    .setImage(object.getString("image"))
                    .setQty(object.getString("qty"))
                    .setPrice(object.getString("price"))
                    .setPrd_subtotal(object.getString("prd_subtotal"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Only qty and sku go into the object. In org.json, putting a null value removes the key, so
     * an item whose qty or sku was never parsed gives an object without that key instead of an
     * error.
     */
    public JSONObject getCartJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put("qty",getQty());
            object.put("sku",getSku());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getImage() {
        return image;
    }

    public CartItem setImage(String image) {
        this.image = image;
        return this;
    }

    public float getPaybleprice() {
        return paybleprice;
    }

    public CartItem setPaybleprice(float paybleprice) {
        this.paybleprice = paybleprice;
        return this;
    }

    public String getCart_id() {
        return cart_id;
    }

    public CartItem setCart_id(String cart_id) {
        this.cart_id = cart_id;
        return this;
    }

    public String getPrd_id() {
        return prd_id;
    }

    public CartItem setPrd_id(String prd_id) {
        this.prd_id = prd_id;
        return this;
    }

    public String getName() {
        return name;
    }

    public CartItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getSku() {
        return sku;
    }

    public CartItem setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public String getQty() {
        return qty;
    }

    public CartItem setQty(String qty) {
        this.qty = qty;
        return this;
    }

    public String getPrice() {
        return price;
    }

    public CartItem setPrice(String price) {
        this.price = price;
        return this;
    }

    public String getPrd_subtotal() {
        return prd_subtotal;
    }

    public CartItem setPrd_subtotal(String prd_subtotal) {
        this.prd_subtotal = prd_subtotal;
        return this;
    }

    /**
     * Works like build but skips "image", so the item's image stays null. A missing key leaves the
     * later fields null in the same way.
     */
    public static CartItem buildBuyNowItem(JSONObject object) {
        CartItem item = new CartItem();
        try {
            item.setCart_id(object.getString("cart_id"))
                    .setPrd_id(object.getString("prd_id"))
                    .setName(object.getString("name"))
                    .setSku(object.getString("sku"))
                    .setQty(object.getString("qty"))
                    .setPrice(object.getString("price"))
                    .setPrd_subtotal(object.getString("prd_subtotal"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

}
