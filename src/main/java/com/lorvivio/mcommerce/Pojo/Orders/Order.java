/*
 * Models an order parsed from either of two JSON shapes, with its line items and a list of
 * sub-orders, and passes it between Android components as a Parcelable. build fills the list
 * fields and totalPrice and converts "items" through OrderItem.buildFromList. buildFromDetail
 * fills the amount fields, converts "order_detail" through OrderItem.build, then normalises blanks
 * with checkValue. Parcel reading and writing handle fourteen strings and two typed lists in one
 * fixed order, so the constructor and writeToParcel must change together.
 */
package com.lorvivio.mcommerce.Pojo.Orders;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One order, or a sub-order nested in one. build reads the list format and buildFromDetail reads
 * the detail format. Both store the "order_id" key in entity_id.
 */
public class Order implements Parcelable {

    private String entity_id;
    private String created_at;
    private String grand_total;
    private String status;
    private String state;
    private String order_no;
    private String subtotal;
    private String discount_amount;
    private String shipping_amount;
    private String tax_amount;
    private String awb;
    private String is_shipment;

    /**
     * Set only by build: totalSuborders comes from "no_of_items", and totalPrice from the list
     * format's "grand_total", kept apart from the grand_total field that buildFromDetail fills.
     */
    private String totalSuborders;
    private String totalPrice;

    /**
     * Both lists start empty so the builders can append through the getters without a null check.
     */
    private List<Order> suborders=new ArrayList<>();
    private List<OrderItem> order_detail=new ArrayList<>();

    public Order() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value. Sub-orders are rebuilt recursively through Order.CREATOR.
     */
    protected Order(Parcel in) {
        entity_id = in.readString();
        created_at = in.readString();
        grand_total = in.readString();
        status = in.readString();
        state = in.readString();
        order_no = in.readString();
        subtotal = in.readString();
        discount_amount = in.readString();
        shipping_amount = in.readString();
        tax_amount = in.readString();
        awb = in.readString();
        is_shipment = in.readString();
        totalSuborders = in.readString();
        totalPrice = in.readString();
        suborders = in.createTypedArrayList(Order.CREATOR);
        order_detail = in.createTypedArrayList(OrderItem.CREATOR);
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public static Order build(JSONObject item){
        Order order=new Order();
        try {
            // A missing key throws and ends the chain, so later fields stay null and the items
            // loop is skipped. No checkValue runs on this path, so amounts it never reads, such as
            // grand_total, subtotal and tax_amount, remain null.
            order.setEntity_id(item.getString("order_id")).
                    setOrder_no(item.getString("order_no")) .
                    setCreated_at(item.getString("created_at")).
                    setTotalSuborders(item.getString("no_of_items")).
                    setStatus(item.getString("status")).
                    setIs_shipment(item.getString("is_shipment")).
                    setTotalPrice(item.getString("grand_total"));
            JSONArray itemList=item.getJSONArray("items");
            for(int i=0;i<itemList.length();i++){
                // A failing element ends the loop, keeping the items added before it.
                order.getOrder_detail().add(OrderItem.buildFromList(itemList.getJSONObject(i)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return order;
    }
    public static Order buildFromDetail(JSONObject item){
        Order order=new Order();
        try {
            order.setEntity_id(item.getString("order_id")).setGrand_total(item.getString("grand_total")).
                    setStatus(item.getString("status")).
                    setState(item.getString("state")).
                    setOrder_no(item.getString("order_no")).
                    setSubtotal(item.getString("subtotal")).
                    setDiscount_amount(item.getString("discount_amount")).
                    setShipping_amount(item.getString("shipping_amount")).
            setTax_amount(item.getString("tax_amount"));
            JSONArray itemList=item.getJSONArray("order_detail");
            for(int i=0;i<itemList.length();i++){
                order.getOrder_detail().add(OrderItem.build(itemList.getJSONObject(i)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs after the catch, so even a partly parsed order gets defaults. created_at and awb
        // are not read on this path and therefore always end up "" here.
        order.checkValue();
        return order;
    }

    /**
     * Replaces null, or the text "null" in any letter case such as "NULL", with "" for created_at
     * and awb and with "0.00" for the five amount fields. status, state, order_no and the
     * list-format fields are left as they are.
     */
    public void checkValue() {
        if(created_at==null||created_at.equalsIgnoreCase("null")){created_at="";}
        if(grand_total==null||grand_total.equalsIgnoreCase("null")){grand_total="0.00";}
        if(subtotal==null||subtotal.equalsIgnoreCase("null")){subtotal="0.00";}
        if(discount_amount==null||discount_amount.equalsIgnoreCase("null")){discount_amount="0.00";}
        if(shipping_amount==null||shipping_amount.equalsIgnoreCase("null")){shipping_amount="0.00";}
        if(tax_amount==null||tax_amount.equalsIgnoreCase("null")){tax_amount="0.00";}
        if(awb==null||awb.equalsIgnoreCase("null")){awb="";}
    }

    public String getIs_shipment() {
        return is_shipment;
    }

    public Order setIs_shipment(String is_shipment) {
        this.is_shipment = is_shipment;
        return this;
    }

    public String getTotalSuborders() {
        return totalSuborders;
    }

    public Order setTotalSuborders(String totalSuborders) {
        this.totalSuborders = totalSuborders;
        return this;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public Order setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
        return this;
    }

    public String getState() {
        return state;
    }

    public Order setState(String state) {
        this.state = state;
        return this;
    }

    public String getOrder_no() {
        return order_no;
    }

    public Order setOrder_no(String order_no) {
        this.order_no = order_no;
        return this;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public Order setSubtotal(String subtotal) {
        this.subtotal = subtotal;
        return this;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public Order setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
        return this;
    }

    public String getShipping_amount() {
        return shipping_amount;
    }

    public Order setShipping_amount(String shipping_amount) {
        this.shipping_amount = shipping_amount;
        return this;
    }

    public String getTax_amount() {
        return tax_amount;
    }

    public Order setTax_amount(String tax_amount) {
        this.tax_amount = tax_amount;
        return this;
    }

    public String getAwb() {
        return awb;
    }

    public Order setAwb(String awb) {
        this.awb = awb;
        return this;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public Order setEntity_id(String entity_id) {
        this.entity_id = entity_id;
        return this;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Order setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public String getGrand_total() {
        return grand_total;
    }

    public Order setGrand_total(String grand_total) {
        this.grand_total = grand_total;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public Order setStatus(String status) {
        this.status = status;
        return this;
    }

    public List<Order> getSuborders() {
        return suborders;
    }

    /**
     * Copies this order's created_at into every sub-order, overwriting theirs, so set created_at
     * first; a later change to created_at is not carried over. A null list throws
     * NullPointerException in the loop, after the field has already been assigned.
     */
    public Order setSuborders(List<Order> suborders) {
        this.suborders = suborders;
        for (Order o:suborders){
            o.setCreated_at(getCreated_at());
        }
        return this;
    }

    /**
     * Returns the live list that both builders append to.
     */
    public List<OrderItem> getOrder_detail() {
        return order_detail;
    }

    public Order setOrder_detail(List<OrderItem> order_detail) {
        this.order_detail = order_detail;
        return this;
    }

    /**
     * Returning 0 declares no special contents, such as file descriptors, in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entity_id);
        dest.writeString(created_at);
        dest.writeString(grand_total);
        dest.writeString(status);
        dest.writeString(state);
        dest.writeString(order_no);
        dest.writeString(subtotal);
        dest.writeString(discount_amount);
        dest.writeString(shipping_amount);
        dest.writeString(tax_amount);
        dest.writeString(awb);
        dest.writeString(is_shipment);
        dest.writeString(totalSuborders);
        dest.writeString(totalPrice);
        dest.writeTypedList(suborders);
        dest.writeTypedList(order_detail);

    }
}
