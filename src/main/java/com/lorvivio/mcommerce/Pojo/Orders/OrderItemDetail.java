/*
 * Models an order's detail view: totals, a delivery address and the ordered items, all built from
 * one JSON object. build reads the scalar keys first, then the "address" object through
 * Address.buildFromOrder, then each "order_items" element through OrderItemDetailItem.build. It
 * finishes by filling blank amounts with checkValue.
 */
package com.lorvivio.mcommerce.Pojo.Orders;

import com.lorvivio.mcommerce.Pojo.Address;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderItemDetail {

    private String order_no;
    private String status;
    private String grand_total;
    private String subtotal;
    private String discount;
    private String shipping;

    private Address address;
    private List<OrderItemDetailItem> orderItemDetailItems=new ArrayList<>();

    public static OrderItemDetail build(JSONObject item){
        OrderItemDetail detail=new OrderItemDetail();
        try {
            // The first missing scalar key ends the chain and also skips the address and items, so
            // those depend on every earlier key being present.
            detail.setOrder_no(item.getString("order_no")).
                    setStatus(item.getString("status")).
                    setGrand_total(item.getString("grand_total")).
                    setSubtotal(item.getString("subtotal")).
                    setDiscount(item.getString("discount")).
                    setShipping(item.getString("shipping"));
            // A missing "address" object throws here, leaving address null and the item list
            // empty.
            detail.setAddress(Address.buildFromOrder(item.getJSONObject("address")));
            JSONArray products=item.getJSONArray("order_items");
            for (int i=0;i<products.length();i++){
                // A failing element ends the loop; items already added stay.
                detail.getOrderItemDetailItems().add(OrderItemDetailItem.build(products.getJSONObject(i)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs after the catch, so partly parsed details still get amount defaults; order_no,
        // status and address are not covered.
        detail.checkValue();
        return detail;
    }

    /**
     * Null, or the text "null" in any case, becomes "0.00" for shipping, grand_total, discount and
     * subtotal. For example, a missing "discount" key throws before discount and shipping are set,
     * so both end up "0.00".
     */
    public void checkValue() {
        if(shipping==null||shipping.equalsIgnoreCase("null")){shipping="0.00";}
        if(grand_total==null||grand_total.equalsIgnoreCase("null")){grand_total="0.00";}
        if(discount==null||discount.equalsIgnoreCase("null")){discount="0.00";}
        if(shipping==null||shipping.equalsIgnoreCase("null")){shipping="0.00";}
        if(subtotal==null||subtotal.equalsIgnoreCase("null")){subtotal="0.00";}
    }

    public Address getAddress() {
        return address;
    }

    public OrderItemDetail setAddress(Address address) {
        this.address = address;
        return this;
    }

    public String getShipping() {
        return shipping;
    }

    public OrderItemDetail setShipping(String shipping) {
        this.shipping = shipping;
        return this;
    }

    public String getDiscount() {
        return discount;
    }

    public OrderItemDetail setDiscount(String discount) {
        this.discount = discount;
        return this;
    }

    public String getOrder_no() {
        return order_no;
    }

    public OrderItemDetail setOrder_no(String order_no) {
        this.order_no = order_no;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public OrderItemDetail setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getGrand_total() {
        return grand_total;
    }

    public OrderItemDetail setGrand_total(String grand_total) {
        this.grand_total = grand_total;
        return this;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public OrderItemDetail setSubtotal(String subtotal) {
        this.subtotal = subtotal;
        return this;
    }

    /**
     * Returns the live list that build appends to.
     */
    public List<OrderItemDetailItem> getOrderItemDetailItems() {
        return orderItemDetailItems;
    }

    public OrderItemDetail setOrderItemDetailItems(List<OrderItemDetailItem> orderItemDetailItems) {
        this.orderItemDetailItems = orderItemDetailItems;
        return this;
    }

}
