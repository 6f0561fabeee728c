/*
 * Holds one address as strings plus isShipping and isBilling flags. Both JSON readers go through
 * the fluent setters and end with checkValue, so most text fields end up "" instead of null. Only
 * build derives the two flags, from the default-billing and default-shipping markers. getJSON uses
 * key names of its own that differ from both input shapes. The Parcel constructor reads fields
 * back in exactly the order writeToParcel writes them.
 */
package com.lorvivio.mcommerce.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Address parsed from two JSON shapes (build and buildFromOrder), written out by getJSON, and
 * passed between components as a Parcelable.
 */
public class Address implements Parcelable{
    /**
     * Fields never set stay null; checkValue covers nine of them, but not address_id, regionId,
     * email or the three marker strings.
     */
    private String address_id, firstname, lastname, address1, address2, countryId, regionId, region, postcode, city, telephone,email, IsDefaultBilling, IsDefaultShipping, SaveInAddressBook;
    /**
     * Set only by build from the default markers, so buildFromOrder leaves both false.
     */
    private boolean isShipping, isBilling;

    public static Address build(JSONObject jsonObject){
        Address address= new Address();
        // getString throws on a missing key, and the catch then skips every setter after it in the
        // chain: if "address2" is absent, address2, countryId, region, postcode, city, telephone
        // and both markers stay null, and checkValue then turns the text fields among them into
        // "".
        try {
            address.setAddress_id(jsonObject.getString("address_id"))
                    .setFirstname(jsonObject.getString("firstname"))
                    .setLastname(jsonObject.getString("lastname"))
                    .setAddress1(jsonObject.getString("address1"))
                    .setAddress2(jsonObject.getString("address2"))
                    .setCountryId(jsonObject.getString("country_id"))
                    .setRegion(jsonObject.getString("region"))
                    .setPostcode(jsonObject.getString("postcode"))
                    .setCity(jsonObject.getString("city"))
                    .setTelephone(jsonObject.getString("telephone"))
                    .setIsDefaultBilling(jsonObject.getString("deafult_billing"))
                    .setIsDefaultShipping(jsonObject.getString("deafult_shipping"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the text "1" sets a flag; "0", a missing key or any other value leaves it false.
        if(address.getIsDefaultShipping() != null && address.getIsDefaultShipping().equalsIgnoreCase("1")){
            address.setIsShipping(true);
        }

        if(address.getIsDefaultBilling() != null && address.getIsDefaultBilling().equalsIgnoreCase("1")) {
            address.setIsBilling(true);
        }

        address.checkValue();
        return address;
    }

    /**
     * Reads an order's address, taking countryId from "country", region from "state" and postcode
     * from "pincode". It reads no address_id, regionId or default markers, so isShipping and
     * isBilling stay false.
     */
    public static Address buildFromOrder(JSONObject jsonObject){
        Address address= new Address();
        try {
            address.setFirstname(jsonObject.getString("firstname"))
                    .setLastname(jsonObject.getString("lastname"))
                    .setAddress1(jsonObject.getString("address1"))
                    .setAddress2(jsonObject.getString("address2"))
                    .setCountryId(jsonObject.getString("country"))
                    .setRegion(jsonObject.getString("state"))
                    .setPostcode(jsonObject.getString("pincode"))
                    .setCity(jsonObject.getString("city"))
                    .setTelephone(jsonObject.getString("telephone"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        address.checkValue();
        return address;
    }

    /**
     * Replaces null and the text "null" in any case with "", because Android's
     * JSONObject.getString returns "null" for a JSON null; a telephone of null in the payload ends
     * up as "".
     */
    public void checkValue(){
        if(firstname == null || firstname.equalsIgnoreCase("null"))
            firstname = "";
        if(lastname == null || lastname.equalsIgnoreCase("null"))
            lastname = "";
        if(address1 == null || address1.equalsIgnoreCase("null"))
            address1 = "";
        if(address2 == null || address2.equalsIgnoreCase("null"))
            address2 = "";
        if(countryId == null || countryId.equalsIgnoreCase("null"))
            countryId = "";
        if(region == null || region.equalsIgnoreCase("null"))
            region = "";
        if(postcode == null || postcode.equalsIgnoreCase("null"))
            postcode = "";
        if(city == null || city.equalsIgnoreCase("null"))
            city = "";
        if(telephone == null || telephone.equalsIgnoreCase("null"))
            telephone = "";

    }

    /**
     * The keys differ from what build reads, for example "countryId" against "country_id" and
     * "IsDefaultBilling" against "deafult_billing", so build would not read this output back. With
     * org.json a null value removes the key, so unset fields such as email are left out. The
     * isShipping and isBilling flags are not written.
     */
    public JSONObject getJSON(){
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("address_id", getAddress_id())
                    .put("firstname", getFirstname())
                    .put("lastname", getLastname())
                    .put("address1", getAddress1())
                    .put("address2", getAddress2())
                    .put("countryId", getCountryId())
                    .put("regionId", getRegionId())
                    .put("region", getRegion())
                    .put("postcode", getPostcode())
                    .put("city", getCity())
                    .put("telephone", getTelephone())
                    .put("email", getEmail())
                    .put("IsDefaultBilling", getIsDefaultBilling())
                    .put("IsDefaultShipping", getIsDefaultShipping())
                    .put("SaveInAddressBook",getSaveInAddressBook());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    public String getRegionId() {
        return regionId;
    }

    /**
     * Every setter returns this, so the readers above can set many fields in one chained
     * expression.
     */
    public Address setRegionId(String regionId) {
        this.regionId = regionId;
        return this;
    }

    public Address setIsShipping(boolean isShipping) {
        this.isShipping = isShipping;
        return this;
    }

    public boolean isBilling() {
        return isBilling;
    }

    public Address setIsBilling(boolean isBilling) {
        this.isBilling = isBilling;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public Address setEmail(String email) {
        this.email = email;
        return this;
    }

    public boolean isShipping() {
        return isShipping;
    }

    public String getTelephone() {
        return telephone;
    }

    public Address setTelephone(String telephone) {
        this.telephone = telephone;
        return this;
    }

    public String getAddress_id() {
        return address_id;
    }

    public Address setAddress_id(String address_id) {
        this.address_id = address_id;
        return this;
    }

    public String getFirstname() {
        return firstname;
    }

    public Address setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public String getLastname() {
        return lastname;
    }

    public Address setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    public String getAddress1() {
        return address1;
    }

    public Address setAddress1(String address1) {
        this.address1 = address1;
        return this;
    }

    public String getAddress2() {
        return address2;
    }

    public Address setAddress2(String address2) {
        this.address2 = address2;
        return this;
    }

    public String getCountryId() {
        return countryId;
    }

    public Address setCountryId(String countryId) {
        this.countryId = countryId;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public Address setRegion(String region) {
        this.region = region;
        return this;
    }

    public String getPostcode() {
        return postcode;
    }

    public Address setPostcode(String postcode) {
        this.postcode = postcode;
        return this;
    }

    public String getCity() {
        return city;
    }

    public Address setCity(String city) {
        this.city = city;
        return this;
    }

    public String getIsDefaultBilling() {
        return IsDefaultBilling;
    }

    /**
     * Stores only the raw marker; isBilling is not updated here, because build derives it.
     */
    public Address setIsDefaultBilling(String isDefaultBilling) {
        IsDefaultBilling = isDefaultBilling;
        return this;
    }

    public String getIsDefaultShipping() {
        return IsDefaultShipping;
    }

    public Address setIsDefaultShipping(String isDefaultShipping) {
        IsDefaultShipping = isDefaultShipping;
        return this;
    }

    public String getSaveInAddressBook() {
        return SaveInAddressBook;
    }

    public Address setSaveInAddressBook(String saveInAddressBook) {
        SaveInAddressBook = saveInAddressBook;
        return this;
    }

    @Override
    public int describeContents() {
        // 0 because an Address holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read these fields in this same order; a new field has to go
        // in at the same position in both.
        dest.writeString(this.address_id);
        dest.writeString(this.firstname);
        dest.writeString(this.lastname);
        dest.writeString(this.address1);
        dest.writeString(this.address2);
        dest.writeString(this.countryId);
        dest.writeString(this.regionId);
        dest.writeString(this.region);
        dest.writeString(this.postcode);
        dest.writeString(this.city);
        dest.writeString(this.telephone);
        dest.writeString(this.email);
        dest.writeString(this.IsDefaultBilling);
        dest.writeString(this.IsDefaultShipping);
        dest.writeString(this.SaveInAddressBook);
        // Each flag travels as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(isShipping ? (byte) 1 : (byte) 0);
        dest.writeByte(isBilling ? (byte) 1 : (byte) 0);
    }

    /**
     * build and buildFromOrder start from this constructor, with every field null or false.
     */
    public Address() {
    }

    protected Address(Parcel in) {
        this.address_id = in.readString();
        this.firstname = in.readString();
        this.lastname = in.readString();
        this.address1 = in.readString();
        this.address2 = in.readString();
        this.countryId = in.readString();
        this.regionId = in.readString();
        this.region = in.readString();
        this.postcode = in.readString();
        this.city = in.readString();
        this.telephone = in.readString();
        this.email = in.readString();
        this.IsDefaultBilling = in.readString();
        this.IsDefaultShipping = in.readString();
        this.SaveInAddressBook = in.readString();
        this.isShipping = in.readByte() != 0;
        this.isBilling = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild Address objects, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
