/*
 * Carries the result of placing an order: the order id, two dealer codes and the grand total.
 * build parses these from JSON, and the object can pass between Android components as a
 * Parcelable.
 */
package com.lorvivio.mcommerce.Pojo.Cart;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PlaceOrder implements Parcelable {

    private String order_id;
    private String dealerfinancialcode;
    private String dealerbillcode;
    private String grand_total;

    /**
     * Reads keys in order, and the first missing one throws. The trace is printed and the order is
     * returned with the later fields null, so a response without "dealerbillcode" also leaves
     * grand_total null.
     */
    public static PlaceOrder build(JSONObject object){
        PlaceOrder order = new PlaceOrder();
        try {
            order.setOrder_id(object.getString("order_id"))
                    .setDealerfinancialcode(object.getString("dealerfinancialcode"))
                    .setDealerbillcode(object.getString("dealerbillcode"))
                    .setGrand_total(object.getString("grand_total"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return order;
    }

    public String getOrder_id() {
        return order_id;
    }

    public PlaceOrder setOrder_id(String order_id) {
        this.order_id = order_id;
        return this;
    }

    public String getDealerfinancialcode() {
        return dealerfinancialcode;
    }

    public PlaceOrder setDealerfinancialcode(String dealerfinancialcode) {
        this.dealerfinancialcode = dealerfinancialcode;
        return this;
    }

    public String getDealerbillcode() {
        return dealerbillcode;
    }

    public PlaceOrder setDealerbillcode(String dealerbillcode) {
        this.dealerbillcode = dealerbillcode;
        return this;
    }

    public String getGrand_total() {
        return grand_total;
    }

    public PlaceOrder setGrand_total(String grand_total) {
        this.grand_total = grand_total;
        return this;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor, which reads the same four strings
     * back in the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_id);
        dest.writeString(dealerfinancialcode);
        dest.writeString(dealerbillcode);
        dest.writeString(grand_total);
    }

    public static final Parcelable.Creator<PlaceOrder> CREATOR
            = new Parcelable.Creator<PlaceOrder>() {
        public PlaceOrder createFromParcel(Parcel in) {
            return new PlaceOrder(in);
        }

        public PlaceOrder[] newArray(int size) {
            return new PlaceOrder[size];
        }
    };

    /**
     * build uses this public no-argument constructor; CREATOR uses the Parcel constructor below.
     */
    public PlaceOrder(){

    }

    protected PlaceOrder(Parcel in) {
        order_id = in.readString();
        dealerfinancialcode = in.readString();
        dealerbillcode = in.readString();
        grand_total = in.readString();
    }
}
