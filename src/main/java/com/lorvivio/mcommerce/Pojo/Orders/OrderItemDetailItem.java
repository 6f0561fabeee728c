/*
 * Parses one order item's JSON object into an OrderItemDetailItem that holds its product fields
 * and three lists: status-history entries (Status), waybill entries (AWB) and image strings. build
 * sets the scalar fields through chained setters and appends to the lists through their live
 * getters. It then reverses the status history and finally runs checkValues, so the empty-string
 * rules below hold only for objects made by build, not by the bare constructor. Status is
 * Parcelable and can travel in a Parcel on its own; the outer class and AWB are not Parcelable.
 */
package com.lorvivio.mcommerce.Pojo.Orders;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemDetailItem {
    private String item_id;
    private String product_id;
    private String product_sku;
    private String product_price;
    private String product_name;
    private String category_name;
    private String status;
    private List<AWB> awb = new ArrayList<>();
    /**
     * Status history; after build it runs in the reverse of the JSON array order.
     */
    private List<Status> statues = new ArrayList<>();
    private List<String> product_images = new ArrayList<>();

    /**
     * Parses in a fixed order and stops at the first failure: a missing key or a wrong type
     * throws, the catch logs it, and whatever was already set stays while the rest stays null or
     * empty. checkValues still runs afterwards, so product_sku, product_price, product_name and
     * category_name are never null on the returned object, while item_id, product_id and status
     * can be.
     */
    public static OrderItemDetailItem build(JSONObject jsonObject)
    {
        OrderItemDetailItem orderItemDetailItem=new OrderItemDetailItem();
        try {
            orderItemDetailItem
                    .setItem_id(jsonObject.getString("item_id"))
                    .setProduct_id(jsonObject.getString("product_id"))
                    .setProduct_sku(jsonObject.getString("product_sku"))
                    .setProduct_price(jsonObject.getString("product_price"))
                    .setProduct_name(jsonObject.getString("product_name"))
                    .setCategory_name(jsonObject.getString("category_name"))
                    .setStatus(jsonObject.getString("status"))
            ;
            // The key "status" is read twice: once above as a string into status, and here as an
            // array of Status objects into statues.
            JSONArray statues=jsonObject.getJSONArray("status");
            for(int i=0;i<statues.length();i++)
            {
                orderItemDetailItem.getStatues().add(Status.build(statues.getJSONObject(i)));
            }

            JSONArray images=jsonObject.getJSONArray("product_images");
            for (int i = 0; i < images.length(); i++) {
                orderItemDetailItem.getProduct_images().add(images.getString(i));
            }

            //Add AWB data
            JSONArray awb=jsonObject.optJSONArray("awb");
            // optJSONArray yields null when "awb" is absent or is not an array; the list then
            // stays empty and the parse carries on instead of aborting.
            if(awb!=null) {
                for (int j = 0; j < awb.length(); j++) {
                    orderItemDetailItem.getAwb().add(AWB.build(awb.getJSONObject(j)));
                }
            }

            // Reverses only the status history, so JSON entries [A, B, C] end up as [C, B, A].
            // Because this is the last step in the try, a failure in the image or AWB loops skips
            // it and leaves statues in JSON order.
            Collections.reverse(orderItemDetailItem.getStatues());
        } catch (Exception e) {
            e.printStackTrace();
        }
        orderItemDetailItem.checkValues();
        return orderItemDetailItem;
    }

    public String getStatus() {
        return status;
    }

    public OrderItemDetailItem setStatus(String status) {
        this.status = status;
        return this;
    }

    /**
     * Replaces null, or the literal text "null" in any letter case, with an empty string; for
     * example "NULL" becomes "". Only these four fields are covered, and item_id, product_id and
     * status are left as they are.
     */
    public void checkValues()
    {
        if(this.product_sku==null || this.product_sku.equalsIgnoreCase("null"))
            this.product_sku="";
        if(this.product_price==null || this.product_price.equalsIgnoreCase("null"))
            this.product_price="";
        if(this.product_name==null || this.product_name.equalsIgnoreCase("null"))
            this.product_name="";
        if(this.category_name==null || this.category_name.equalsIgnoreCase("null"))
            this.category_name="";
    }

    /**
     * Returns the field itself rather than a copy; build appends to the list through this getter.
     */
    public List<AWB> getAwb() {
        return awb;
    }

    public OrderItemDetailItem setAwb(List<AWB> awb) {
        this.awb = awb;
        return this;
    }

    /**
     * One waybill entry with a number and a title, built by AWB.build from an element of the "awb"
     * array.
     */
    public static class AWB
    {
        private String awb;
        private String title;

        /**
         * If "awb" is missing, the title is never read. checkValue then turns both null fields
         * into empty strings, so neither getter returns null after build.
         */
        public static AWB build(JSONObject jsonObject)
        {
            AWB awb=new AWB();
            try {
                awb.setAwb(jsonObject.getString("awb"))
                        .setTitle(jsonObject.getString("title"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            awb.checkValue();
            return awb;
        }

        public void checkValue()
        {
            if(awb==null || awb.equalsIgnoreCase("null"))
                awb="";
            if(title==null || title.equalsIgnoreCase("null"))
                title="";
        }

        public String getAwb() {
            return awb;
        }

        public AWB setAwb(String awb) {
            this.awb = awb;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public AWB setTitle(String title) {
            this.title = title;
            return this;
        }
    }


    /**
     * One status-history entry. writeToParcel and the Parcel constructor must keep the same field
     * order: status, message, date.
     */
    public static class Status implements Parcelable {
        private String status;
        private String message;
        private String date;

        /**
         * Only JSONException is caught here. checkValue then blanks message and date, but status
         * can stay null if its key is missing.
         */
        public static Status build(JSONObject jsonObject)
        {
            Status status=new Status();
            try {
                status
                        .setStatus(jsonObject.getString("status"))
                        .setMessage(jsonObject.getString("message"))
                        .setDate(jsonObject.getString("date"))
                ;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            status.checkValue();
            return status;
        }

        /**
         * Builds an entry from a different JSON shape: the "qty" value is stored in message and no
         * date is read. checkValue is not called, so date stays null and neither field is
         * normalised.
         */
        public static Status buildFromList(JSONObject jsonObject)
        {
            Status status=new Status();
            try {
                status
                        .setStatus(jsonObject.getString("status"))
                        .setMessage(jsonObject.getString("qty"))

                ;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return status;
        }

        public void checkValue()
        {
            if(this.message==null || this.message.equalsIgnoreCase("null"))
                this.message="";
            if(this.date==null || this.date.equalsIgnoreCase("null"))
                this.date="";
        }

        public String getDate() {
            return date;
        }

        public Status setDate(String date) {
            this.date = date;
            return this;
        }

        public String getStatus() {
            return status;
        }

        public Status setStatus(String status) {
            this.status = status;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public Status setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Writes the three strings in the order the Parcel constructor reads them back; changing
         * one side without the other would shift values into the wrong fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.status);
            dest.writeString(this.message);
            dest.writeString(this.date);
        }

        /**
         * No-argument constructor used by build and buildFromList. Java would not supply one
         * implicitly, because the Parcel constructor is declared.
         */
        public Status() {
        }

        protected Status(Parcel in) {
            this.status = in.readString();
            this.message = in.readString();
            this.date = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static field by the name CREATOR to rebuild Status objects from a
         * Parcel, including arrays through newArray.
         */
        public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
            @Override
            public Status createFromParcel(Parcel source) {
                return new Status(source);
            }

            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }
        };
    }

    public String getItem_id() {
        return item_id;
    }

    public OrderItemDetailItem setItem_id(String item_id) {
        this.item_id = item_id;
        return this;
    }

    public String getProduct_id() {
        return product_id;
    }

    public OrderItemDetailItem setProduct_id(String product_id) {
        this.product_id = product_id;
        return this;
    }

    public String getProduct_sku() {
        return product_sku;
    }

    public OrderItemDetailItem setProduct_sku(String product_sku) {
        this.product_sku = product_sku;
        return this;
    }

    public String getProduct_price() {
        return product_price;
    }

    public OrderItemDetailItem setProduct_price(String product_price) {
        this.product_price = product_price;
        return this;
    }

    public String getProduct_name() {
        return product_name;
    }

    public OrderItemDetailItem setProduct_name(String product_name) {
        this.product_name = product_name;
        return this;
    }

    public String getCategory_name() {
        return category_name;
    }

    public OrderItemDetailItem setCategory_name(String category_name) {
        this.category_name = category_name;
        return this;
    }

    public List<Status> getStatues() {
        return statues;
    }

    /**
     * Replaces the list wholesale; build itself never calls this and only appends through
     * getStatues.
     */
    public OrderItemDetailItem setStatues(List<Status> statues) {
        this.statues = statues;
        return this;
    }

    public List<String> getProduct_images() {
        return product_images;
    }

    public OrderItemDetailItem setProduct_images(List<String> product_images) {
        this.product_images = product_images;
        return this;
    }
}
