/*
 * Plain data record for a product or one of its variants: id, name, image source, udf, a selection
 * flag and an optional nested list of variants. Setters return the item itself so calls can be
 * chained. It implements Parcelable so lists can travel as Intent extras, with variants written
 * recursively through the same CREATOR. build fills only id, name and image from JSON; udf and
 * variants stay null.
 */
package com.dorvatec.arlib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class Item implements Parcelable {
    private String id;
    private String name;
    private String image;
    private String udf;
    private boolean isSelected;
    private ArrayList<Item> variants;

    public Item() {

    }

    public Item(String id, String name, String image, String udf) {
        setId(id).setName(name).setImage(image).setUdf(udf);
    }

    /**
     * getString throws on a missing key, and the exception is only printed, so fields before the
     * failing key are kept and later ones stay null. For example, a missing "name" gives an item
     * with id set and name and image null.
     */
    public static Item build(JSONObject object) {
        Item item = new Item();
        try {
            item.setId(object.getString("id")).setName(object.getString("name")).setImage(object.getString("image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public Item setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public ArrayList<Item> getVariants() {
        return variants;
    }

    public Item setVariants(ArrayList<Item> variants) {
        this.variants = variants;
        return this;
    }

    public String getId() {
        return id;
    }

    public Item setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Item setName(String name) {
        this.name = name;
        return this;
    }

    public String getImage() {
        return image;
    }

    public Item setImage(String image) {
        this.image = image;
        return this;
    }

    public String getUdf() {
        return udf;
    }

    public Item setUdf(String udf) {
        this.udf = udf;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (id, udf, name, image, variants, selection flag) must match the Parcel
     * constructor exactly, or fields are read back shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.udf);
        dest.writeString(this.name);
        dest.writeString(this.image);
        // A null list is written as a marker that createTypedArrayList reads back as null, so an
        // item without variants keeps null after parceling.
        dest.writeTypedList(this.variants);
        // The selection flag travels as one byte, so the highlight chosen by the sender survives
        // into the receiving screen.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected Item(Parcel in) {
        this.id = in.readString();
        this.udf = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.variants = in.createTypedArrayList(Item.CREATOR);
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Required by Parcelable for reading Items back from a Parcel; the constructor also passes it
     * to createTypedArrayList to rebuild nested variants.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
