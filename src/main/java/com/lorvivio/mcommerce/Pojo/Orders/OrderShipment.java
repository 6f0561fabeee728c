/*
 * Parses one shipment JSON object into an OrderShipment that holds an id, a shipment number, a
 * list of waybill details (AWB_Detail) and a list of shipped items (ShipmentItem), all kept as
 * strings. Each class's build fills fields through chained setters and logs parse errors instead
 * of throwing them. All three classes implement Parcelable, and the outer writeToParcel nests both
 * lists, which are rebuilt through the inner classes' CREATOR fields. No field is normalised, so
 * missing values stay null.
 */
package com.lorvivio.mcommerce.Pojo.Orders;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderShipment implements Parcelable{
    private String id;
    private String Shipment_no;
    /**
     * Both lists start empty; build only appends to them through the getters, while the setters
     * replace them wholesale.
     */
    private List<AWB_Detail> awbList=new ArrayList<>();
    private List<ShipmentItem> shipmentItems =new ArrayList<>();

    /**
     * Both arrays are fetched before either loop runs. If either "details" or "items" is missing,
     * the exception fires first and both lists stay empty, even though id and Shipment_no are
     * already set. An element that is not an object ends its own loop, and a failure in the
     * details loop also skips the items loop.
     */
    public static OrderShipment build(JSONObject jsonObject)
    {
        OrderShipment orderShipment=new OrderShipment();
        try{
            orderShipment.setId(jsonObject.getString("id"))
                    .setShipment_no(jsonObject.getString("Shipment_no"));

            JSONArray Details=jsonObject.getJSONArray("details");
            JSONArray Items=jsonObject.getJSONArray("items");
            for (int i = 0; i < Details.length(); i++) {
                orderShipment.getAwbList().add(AWB_Detail.build(Details.getJSONObject(i)));
            }
            for (int i = 0; i < Items.length(); i++) {
                orderShipment.getShipmentItems().add(ShipmentItem.build(Items.getJSONObject(i)));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return orderShipment;
    }




    /**
     * One waybill number with a name. It is Parcelable both on its own and as an element of
     * OrderShipment's typed list.
     */
    public static class AWB_Detail implements Parcelable{
        private String awb;
        private String name;

        /**
         * A missing "awb" key skips reading "name" as well, and the caught exception leaves both
         * fields null.
         */
        public static AWB_Detail build(JSONObject jsonObject)
        {
            AWB_Detail awb_detail=new AWB_Detail();
            try{
                awb_detail.setAwb(jsonObject.getString("awb"))
                        .setName(jsonObject.getString("name"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return awb_detail;
        }

        public String getAwb() {
            return awb;
        }

        public AWB_Detail setAwb(String awb) {
            this.awb = awb;
            return this;
        }

        public String getName() {
            return name;
        }

        public AWB_Detail setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * The field order here must match the Parcel constructor below: awb, then name.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.awb);
            dest.writeString(this.name);
        }

        public AWB_Detail() {
        }

        protected AWB_Detail(Parcel in) {
            this.awb = in.readString();
            this.name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AWB_Detail> CREATOR = new Creator<AWB_Detail>() {
            @Override
            public AWB_Detail createFromParcel(Parcel source) {
                return new AWB_Detail(source);
            }

            @Override
            public AWB_Detail[] newArray(int size) {
                return new AWB_Detail[size];
            }
        };
    }



    /**
     * One shipped line item. qty and price are kept as the raw JSON strings, so callers must parse
     * them before doing arithmetic.
     */
    public static class ShipmentItem implements Parcelable{
        private String id;
        private String name;
        private String sku;
        private String qty;
        private String price;

        /**
         * Reads the five keys in order; the first missing one ends parsing and leaves that field
         * and every later one null.
         */
        public static ShipmentItem build(JSONObject jsonObject)
        {
            ShipmentItem shipmentItem=new ShipmentItem();
            try{
                shipmentItem.setId(jsonObject.getString("id"))
                        .setName(jsonObject.getString("name"))
                        .setSku(jsonObject.getString("sku"))
                        .setQty(jsonObject.getString("qty"))
                        .setPrice(jsonObject.getString("price"))
                ;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return shipmentItem;
        }


        public String getId() {
            return id;
        }

        public ShipmentItem setId(String id) {
            this.id = id;
            return this;
        }

        public String getName() {
            return name;
        }

        public ShipmentItem setName(String name) {
            this.name = name;
            return this;
        }

        public String getSku() {
            return sku;
        }

        public ShipmentItem setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public String getQty() {
            return qty;
        }

        public ShipmentItem setQty(String qty) {
            this.qty = qty;
            return this;
        }

        public String getPrice() {
            return price;
        }

        public ShipmentItem setPrice(String price) {
            this.price = price;
            return this;
        }

        /**
         * Writes id, name, sku, qty and price in exactly the order the Parcel constructor reads
         * them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.sku);
            dest.writeString(this.qty);
            dest.writeString(this.price);
        }

        public ShipmentItem() {
        }

        protected ShipmentItem(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.sku = in.readString();
            this.qty = in.readString();
            this.price = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ShipmentItem> CREATOR = new Creator<ShipmentItem>() {
            @Override
            public ShipmentItem createFromParcel(Parcel source) {
                return new ShipmentItem(source);
            }

            @Override
            public ShipmentItem[] newArray(int size) {
                return new ShipmentItem[size];
            }
        };
    }


    public String getId() {
        return id;
    }

    public OrderShipment setId(String id) {
        this.id = id;
        return this;
    }

    public String getShipment_no() {
        return Shipment_no;
    }

    /**
     * The field is named Shipment_no with a capital S, so the lower-case parameter does not shadow
     * it and no this. is needed.
     */
    public OrderShipment setShipment_no(String shipment_no) {
        Shipment_no = shipment_no;
        return this;
    }

    public List<AWB_Detail> getAwbList() {
        return awbList;
    }

    public OrderShipment setAwbList(List<AWB_Detail> awbList) {
        this.awbList = awbList;
        return this;
    }

    public List<ShipmentItem> getShipmentItems() {
        return shipmentItems;
    }

    public OrderShipment setShipmentItems(List<ShipmentItem> shipmentItems) {
        this.shipmentItems = shipmentItems;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList writes each element through its own writeToParcel. The sequence id,
     * Shipment_no, awbList, shipmentItems must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.Shipment_no);
        dest.writeTypedList(this.awbList);
        dest.writeTypedList(this.shipmentItems);
    }

    public OrderShipment() {
    }

    /**
     * createTypedArrayList rebuilds each list through the matching nested CREATOR, so the element
     * types must line up with the order written in writeToParcel.
     */
    protected OrderShipment(Parcel in) {
        this.id = in.readString();
        this.Shipment_no = in.readString();
        this.awbList = in.createTypedArrayList(AWB_Detail.CREATOR);
        this.shipmentItems = in.createTypedArrayList(ShipmentItem.CREATOR);
    }

    /**
     * Android uses this CREATOR field to rebuild OrderShipment instances, and arrays of them, from
     * a Parcel.
     */
    public static final Parcelable.Creator<OrderShipment> CREATOR = new Parcelable.Creator<OrderShipment>() {
        @Override
        public OrderShipment createFromParcel(Parcel source) {
            return new OrderShipment(source);
        }

        @Override
        public OrderShipment[] newArray(int size) {
            return new OrderShipment[size];
        }
    };
}
