/*
 * Models one order line parsed from either JSON shape and carried between Android components as a
 * Parcelable. build runs checkValue after parsing, so six text fields read as null become "".
 * buildFromList skips checkValue and also collects status entries into lifecycle through
 * OrderItemDetailItem.Status.buildFromList. The Parcel constructor and writeToParcel share one
 * order: eleven strings, then the lifecycle list.
 */
package com.lorvivio.mcommerce.Pojo.Orders;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One line of an order. build reads the detail format; buildFromList reads the list format, with shorter
 * keys and a lifecycle array.
 */
public class OrderItem implements Parcelable {
    /**
     * Filled only by buildFromList; build leaves it empty.
     */
    private List<OrderItemDetailItem.Status> lifecycle=new ArrayList<>();


    private String item_id;
    private String product_id;
    private String product_sku;
    private String product_price;
    private String product_qty;
    private String product_name;
    private String category_name;
    private String estimated_delivery;
    private String status;
    private String state;
    private String product_images;

    public OrderItem() {
    }

    /**
     * Must read in the same order writeToParcel writes. lifecycle is created before readList
     * because readList appends into an existing list; the Status class loader lets it rebuild
     * those elements.
     */
    protected OrderItem(Parcel in) {
        item_id = in.readString();
        product_id = in.readString();
        product_sku = in.readString();
        product_price = in.readString();
        product_qty = in.readString();
        product_name = in.readString();
        category_name = in.readString();
        estimated_delivery = in.readString();
        status = in.readString();
        state = in.readString();
        product_images = in.readString();
        lifecycle=new ArrayList<>();
        in.readList(lifecycle,OrderItemDetailItem.Status.class.getClassLoader());
    }

    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    public static OrderItem build(JSONObject item){
        OrderItem orderItem=new OrderItem();
        try {
            // The delivery estimate comes from the key "estimed_delivery" as spelled here. The
            // first missing key throws, leaving that field and every later one null until
            // checkValue fills some of them.
            orderItem.setItem_id(item.getString("item_id")).
                    setProduct_id(item.getString("product_id")).
                    setProduct_sku(item.getString("product_sku")).
                    setProduct_price(item.getString("product_price")).
                    setProduct_qty(item.getString("product_qty")).
                    setProduct_name(item.getString("product_name")).
                    setCategory_name(item.getString("category_name")).
                    setEstimated_delivery(item.getString("estimed_delivery")).
                    setStatus(item.getString("status")).
                    setState(item.getString("state")).
                    setProduct_images(item.getString("product_images"));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs after the catch, so it applies to partial parses too. item_id, product_id,
        // estimated_delivery, state and product_images are not covered and can still be null.
        orderItem.checkValue();
        return orderItem;
    }

    public static OrderItem buildFromList(JSONObject item){
        OrderItem orderItem=new OrderItem();
        try {
            // Maps the shorter list keys onto the same fields, e.g. "id" to item_id, "qty" to
            // product_qty and "image" to product_images. product_id, category_name,
            // estimated_delivery and state are not set on this path.
            orderItem.setItem_id(item.getString("id")).
                    setProduct_sku(item.getString("sku")).
                    setProduct_name(item.getString("name")).
                    setStatus(item.getString("status")).
                    setProduct_qty(item.getString("qty")).
                    setProduct_price(item.getString("price")).
                    setProduct_images(item.getString("image"));
            // A missing "lifecycle" array throws and leaves the list empty; a bad element stops
            // the loop and keeps the statuses before it.
            JSONArray lifecycle=item.getJSONArray("lifecycle");
            for(int i=0;i<lifecycle.length();i++){
                orderItem.getLifecycle().add(OrderItemDetailItem.Status.buildFromList(lifecycle.getJSONObject(i)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // No checkValue here, so fields whose key was missing stay null rather than "".
        return orderItem;
    }

    /**
     * Null, or "null" in any case, becomes "" for six text fields, including price and quantity,
     * unlike Order's "0.00" defaults for amounts.
     */
    public void checkValue() {
        if(product_sku==null||product_sku.equalsIgnoreCase("null")){product_sku="";}
        if(product_price==null||product_price.equalsIgnoreCase("null")){product_price="";}
        if(product_name==null||product_name.equalsIgnoreCase("null")){product_name="";}
        if(category_name==null||category_name.equalsIgnoreCase("null")){category_name="";}
        if(status==null||status.equalsIgnoreCase("null")){status="";}
        if(product_qty==null||product_qty.equalsIgnoreCase("null")){product_qty="";}
    }

    /**
     * Returns the live list that buildFromList appends to.
     */
    public List<OrderItemDetailItem.Status> getLifecycle() {
        return lifecycle;
    }

    public OrderItem setLifecycle(List<OrderItemDetailItem.Status> lifecycle) {
        this.lifecycle = lifecycle;
        return this;
    }

    public String getProduct_qty() {
        return product_qty;
    }

    public OrderItem setProduct_qty(String product_qty) {
        this.product_qty = product_qty;
        return this;
    }

    public String getItem_id() {
        return item_id;
    }

    public OrderItem setItem_id(String item_id) {
        this.item_id = item_id;
        return this;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getEstimated_delivery() {
        return estimated_delivery;
    }

    public OrderItem setEstimated_delivery(String estimated_delivery) {
        this.estimated_delivery = estimated_delivery;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public OrderItem setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getState() {
        return state;
    }

    public OrderItem setState(String state) {
        this.state = state;
        return this;
    }

    public OrderItem setProduct_id(String product_id) {
        this.product_id = product_id;
        return this;
    }

    public String getProduct_sku() {
        return product_sku;
    }

    public OrderItem setProduct_sku(String product_sku) {
        this.product_sku = product_sku;
        return this;
    }

    public String getProduct_price() {
        return product_price;
    }

    public OrderItem setProduct_price(String product_price) {
        this.product_price = product_price;
        return this;
    }

    public String getProduct_name() {
        return product_name;
    }

    public OrderItem setProduct_name(String product_name) {
        this.product_name = product_name;
        return this;
    }

    public String getCategory_name() {
        return category_name;
    }

    public OrderItem setCategory_name(String category_name) {
        this.category_name = category_name;
        return this;
    }

    public String getProduct_images() {
        return product_images;
    }

    public OrderItem setProduct_images(String product_images) {
        this.product_images = product_images;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item_id);
        dest.writeString(product_id);
        dest.writeString(product_sku);
        dest.writeString(product_price);
        dest.writeString(product_qty);
        dest.writeString(product_name);
        dest.writeString(category_name);
        dest.writeString(estimated_delivery);
        dest.writeString(status);
        dest.writeString(state);
        dest.writeString(product_images);
        dest.writeList(lifecycle);
    }
}
