/*
 * Holds the merchant settings, order amount and billing details for a card payment request. It
 * signs the request and renders it as a URL-encoded parameter string. Values are filled through
 * chained setters; parameters then reads them and calls generateSignature, so key, vanity,
 * orderAmt, merchantTxnId and currency must be set before that call. The object can pass between
 * Android components as a Parcelable, with writeToParcel and the Parcel constructor moving all
 * twenty-six fields in one fixed order.
 */
package com.lorvivio.mcommerce.Pojo.Cart;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class CitrusRequestModel implements Parcelable {
    /**
     * currency and stgBaseUrl start with defaults on a new object, while an object read from a
     * Parcel takes whatever values were written.
     */
    private String key, access_key, signup_id, signup_secret, signin_id,
            signin_secret, vanity, surl, furl, curl, orderAmt, merchantTxnId, currency = "INR",stgBaseUrl = "https://citruspay.com/", prodBaseUrl = "";

    //billing details
    private String firstname;
    private String lastname;
    private String email;
    private String street;
    private String city;
    private String postcode;
    private String region;
    private String country;
    private String telephone;
    private String dealerfinancialcode;
    private String dealerbillcode;

    public CitrusRequestModel() {
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them. Adding or reordering a field
     * on only one side shifts every later value into the wrong field.
     */
    protected CitrusRequestModel(Parcel in) {
        key = in.readString();
        access_key = in.readString();
        signup_id = in.readString();
        signup_secret = in.readString();
        signin_id = in.readString();
        signin_secret = in.readString();
        vanity = in.readString();
        surl = in.readString();
        furl = in.readString();
        curl = in.readString();
        orderAmt = in.readString();
        merchantTxnId = in.readString();
        currency = in.readString();
        stgBaseUrl = in.readString();
        prodBaseUrl = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        email = in.readString();
        street = in.readString();
        city = in.readString();
        postcode = in.readString();
        region = in.readString();
        country = in.readString();
        telephone = in.readString();
        dealerfinancialcode = in.readString();
        dealerbillcode = in.readString();
    }

    /**
     * The message is vanity, orderAmt, merchantTxnId and currency joined with no separator, so
     * "shop" + "100.00" + "T1" + "INR" gives "shop100.00T1INR", and a null part appears as the
     * text "null". It is signed with HMAC-SHA1 using the key's bytes in the platform default
     * charset. The 20-byte result is hex-encoded to 40 lowercase characters. A null key throws
     * NullPointerException. Any change to the order or format of the joined values changes the
     * signature.
     */
    public String generateSignature() throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
        String combinedString = this.getVanity() + this.getOrderAmt() + this.getMerchantTxnId() + this.currency;

        Mac sha1_HMAC = Mac.getInstance("HmacSHA1");
        SecretKeySpec secret_key = new SecretKeySpec(this.getKey().getBytes(), "HmacSHA1");
        sha1_HMAC.init(secret_key);
        byte[] hex = new Hex().encode(sha1_HMAC.doFinal(combinedString.getBytes()));
        return new String(hex, "UTF-8");
    }

    public String getCurrency() {
        return currency;
    }

    public CitrusRequestModel setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getDealerfinancialcode() {
        return dealerfinancialcode;
    }

    public CitrusRequestModel setDealerfinancialcode(String dealerfinancialcode) {
        this.dealerfinancialcode = dealerfinancialcode;
        return this;
    }

    public String getDealerbillcode() {
        return dealerbillcode;
    }

    public CitrusRequestModel setDealerbillcode(String dealerbillcode) {
        this.dealerbillcode = dealerbillcode;
        return this;
    }

    /**
     * Returns the stored base with vanity appended, so setStgBaseUrl stores only the base while
     * this getter returns base plus vanity. A null vanity appends "null".
     */
    public String getStgBaseUrl() {
        return stgBaseUrl + getVanity();
    }

    public CitrusRequestModel setStgBaseUrl(String stgBaseUrl) {
        this.stgBaseUrl = stgBaseUrl;
        return this;
    }

    public String getProdBaseUrl() {
        return prodBaseUrl;
    }

    public String getMerchantTxnId() {
        return merchantTxnId;
    }

    public CitrusRequestModel setMerchantTxnId(String merchantTxnId) {
        this.merchantTxnId = merchantTxnId;
        return this;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public CitrusRequestModel setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
        return this;
    }

    public String getKey() {
        return key;
    }

    public CitrusRequestModel setKey(String key) {
        this.key = key;
        return this;
    }

    public String getAccess_key() {
        return access_key;
    }

    public CitrusRequestModel setAccess_key(String access_key) {
        this.access_key = access_key;
        return this;
    }

    public String getSignup_id() {
        return signup_id;
    }

    public CitrusRequestModel setSignup_id(String signup_id) {
        this.signup_id = signup_id;
        return this;
    }

    public String getSignup_secret() {
        return signup_secret;
    }

    public CitrusRequestModel setSignup_secret(String signup_secret) {
        this.signup_secret = signup_secret;
        return this;
    }

    public String getSignin_id() {
        return signin_id;
    }

    public CitrusRequestModel setSignin_id(String signin_id) {
        this.signin_id = signin_id;
        return this;
    }

    public String getSignin_secret() {
        return signin_secret;
    }

    public CitrusRequestModel setSignin_secret(String signin_secret) {
        this.signin_secret = signin_secret;
        return this;
    }

    public String getVanity() {
        return vanity;
    }

    public CitrusRequestModel setVanity(String vanity) {
        this.vanity = vanity;
        return this;
    }

    public String getSurl() {
        return surl;
    }

    public CitrusRequestModel setSurl(String surl) {
        this.surl = surl;
        return this;
    }

    public String getFurl() {
        return furl;
    }

    public CitrusRequestModel setFurl(String furl) {
        this.furl = furl;
        return this;
    }

    public String getCurl() {
        return curl;
    }

    public CitrusRequestModel setCurl(String curl) {
        this.curl = curl;
        return this;
    }

    public String getFirstname() {
        return firstname;
    }

    public CitrusRequestModel setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public String getLastname() {
        return lastname;
    }

    public CitrusRequestModel setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public CitrusRequestModel setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getStreet() {
        return street;
    }

    public CitrusRequestModel setStreet(String street) {
        this.street = street;
        return this;
    }

    public String getCity() {
        return city;
    }

    public CitrusRequestModel setCity(String city) {
        this.city = city;
        return this;
    }

    public String getPostcode() {
        return postcode;
    }

    public CitrusRequestModel setPostcode(String postcode) {
        this.postcode = postcode;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public CitrusRequestModel setRegion(String region) {
        this.region = region;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public CitrusRequestModel setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getTelephone() {
        return telephone;
    }

    public CitrusRequestModel setTelephone(String telephone) {
        this.telephone = telephone;
        return this;
    }

    /**
     * Builds the query string in a fixed order: transaction fields, then the signature, then
     * billing fields, then two custom name/value pairs for the dealer codes. Each value goes
     * through Uri.encode so that characters such as '&', '=' or spaces cannot break the pairs. The
     * signature is appended unencoded because hex digits need no escaping. surl is sent as both
     * returnUrl and notifyUrl. Exceptions from generateSignature pass to the caller.
     */
    public static String parameters(CitrusRequestModel citrusRequestModel) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        //get parameters for card payment in string
        StringBuilder params = new StringBuilder();

        params.append("merchantTxnId=" + Uri.encode(citrusRequestModel.getMerchantTxnId()));
        params.append("&orderAmount=" + Uri.encode(citrusRequestModel.getOrderAmt()));
        params.append("&currency=" + Uri.encode(citrusRequestModel.getCurrency()));
        params.append("&returnUrl=" + Uri.encode(citrusRequestModel.getSurl()));
        params.append("&notifyUrl=" + Uri.encode(citrusRequestModel.getSurl()));
        params.append("&secSignature=" + citrusRequestModel.generateSignature());

        params.append("&" + "firstName=" + Uri.encode(citrusRequestModel.getFirstname()));
        params.append("&" + "lastName=" + Uri.encode(citrusRequestModel.getLastname()));
        params.append("&" + "email=" + Uri.encode(citrusRequestModel.getEmail()));
        params.append("&" + "addressStreet1=" + Uri.encode(citrusRequestModel.getStreet()));
        params.append("&" + "addressCity=" + Uri.encode(citrusRequestModel.getCity()));
        params.append("&" + "addressZip=" + Uri.encode(citrusRequestModel.getPostcode()));
        params.append("&" + "addressState=" + Uri.encode(citrusRequestModel.getRegion()));
        params.append("&" + "addressCountry=" + Uri.encode(citrusRequestModel.getCountry()));
        params.append("&" + "phoneNumber=" + Uri.encode(citrusRequestModel.getTelephone()));

        // The custom parameters are indexed pairs: index 0 carries dealerbillcode and index 1
        // carries dealerfinancialcode. Each name is fixed and each value is encoded.
        params.append("&customParams[0].name=dealerbillcode");
        params.append("&customParams[0].value=" + Uri.encode(citrusRequestModel.getDealerbillcode()));
        params.append("&customParams[1].name=dealerfinancialcode");
        params.append("&customParams[1].value=" + Uri.encode(citrusRequestModel.getDealerfinancialcode()));

        return params.toString();
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same 26 strings that the Parcel constructor reads, in the same order. Null values
     * are written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(access_key);
        dest.writeString(signup_id);
        dest.writeString(signup_secret);
        dest.writeString(signin_id);
        dest.writeString(signin_secret);
        dest.writeString(vanity);
        dest.writeString(surl);
        dest.writeString(furl);
        dest.writeString(curl);
        dest.writeString(orderAmt);
        dest.writeString(merchantTxnId);
        dest.writeString(currency);
        dest.writeString(stgBaseUrl);
        dest.writeString(prodBaseUrl);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(email);
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(postcode);
        dest.writeString(region);
        dest.writeString(country);
        dest.writeString(telephone);
        dest.writeString(dealerfinancialcode);
        dest.writeString(dealerbillcode);
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor and allocate
     * typed arrays of them.
     */
    public static final Creator<CitrusRequestModel> CREATOR = new Creator<CitrusRequestModel>() {
        @Override
        public CitrusRequestModel createFromParcel(Parcel in) {
            return new CitrusRequestModel(in);
        }

        @Override
        public CitrusRequestModel[] newArray(int size) {
            return new CitrusRequestModel[size];
        }
    };
}
