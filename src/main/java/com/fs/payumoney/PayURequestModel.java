/*
 * Holds the fields of one payment-gateway request and turns them into a URL-encoded form body with
 * a SHA-512 hash field. A caller fills the model through chained setters, can run verifyModel to
 * collect readable error messages, then calls parameters to get the query string. The no-argument
 * constructor seeds the key, salt and base URL from Utils constants. The model is Parcelable, so
 * it can travel between Android components: writeToParcel and the Parcel constructor must read and
 * write the same fields in the same order.
 */
package com.fs.payumoney;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/***
 * <p>
 * Purpose :- Java class used during payumoney integration
 */

public class PayURequestModel implements Parcelable {


    /**
     * Required by Parcelable: the platform uses this factory to rebuild instances, and arrays of
     * them, from a Parcel.
     */
    public static final Creator<PayURequestModel> CREATOR = new Creator<PayURequestModel>() {
        @Override
        public PayURequestModel createFromParcel(Parcel in) {
            return new PayURequestModel(in);
        }

        @Override
        public PayURequestModel[] newArray(int size) {
            return new PayURequestModel[size];
        }
    };
    /**
     * As per the  Payumoney Payment Integration
     */
    private String dealerfinancialcode, dealerbillcode, merchant_id, state;
    /**
     * The salt goes into the hash input in parameters but is never sent as its own query field.
     */
    private String salt;
    /**
     * service_provider starts as a fixed default and keeps it unless setService_provider overrides
     * it or a Parcel supplies another value.
     */
    private String firstname, email, phone, amount, productinfo, furl, surl, key, service_provider = "payu_paisa";
    /**
     * The udf fields default to empty strings so the hash input and query string get empty slots
     * rather than "null" when they are not set.
     */
    private String zipcode, country, city, address2, address1, lastname, udf1 = "", udf2 = "", udf3 = "", udf4 = "", udf5 = "";
    private String txnid, baseurl, hash;


    /**
     * Seeds the base URL, merchant key and salt from Utils constants; the Parcel constructor skips
     * this and takes every value from the Parcel instead.
     */
    public PayURequestModel() {

        setBaseurl(Utils.BASE_URL);
        setKey(Utils.MERCHENT_KEY);
        setSalt(Utils.SALT);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel has no field names, so
     * any change in one list must be made in the other, or values land in the wrong fields.
     */
    protected PayURequestModel(Parcel in) {
        txnid = in.readString();
        key = in.readString();
        amount = in.readString();
        productinfo = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        zipcode = in.readString();
        email = in.readString();
        phone = in.readString();
        baseurl = in.readString();
        surl = in.readString();
        furl = in.readString();
        hash = in.readString();
        service_provider = in.readString();
        merchant_id = in.readString();
        salt = in.readString();
        udf1 = in.readString();
        udf2 = in.readString();
        udf3 = in.readString();
        udf4 = in.readString();
        udf5 = in.readString();
        dealerfinancialcode = in.readString();
        dealerbillcode = in.readString();
    }

    /**
     * Builds the form body: each value is passed through Uri.encode and prefixed with its name,
     * and the hash is computed from the raw, unencoded values.
     */
    public static String parameters(PayURequestModel payURequestModel) {

        // Pipe-joined hash input: key|txnid|amount|productinfo|firstname|email|udf1..udf5, then
        // six pipes and the salt. With empty udfs this gives, e.g., K|T|10.00|P|F|E|||||||||||S,
        // that is 11 pipes between email and salt. A null field would enter this string as the
        // text "null".
        String hashSequence = payURequestModel.getKey() + "|" + payURequestModel.getTxnid() + "|" + payURequestModel.getAmount() + "|" + payURequestModel.getProductinfo() + "|" + payURequestModel.getFirstname() + "|" + payURequestModel.getEmail() + "|" + payURequestModel.getUdf1() + "|" + payURequestModel.getUdf2() + "|" + payURequestModel.getUdf3() + "|" + payURequestModel.getUdf4() + "|" + payURequestModel.getUdf5() + "||||||" + payURequestModel.getSalt();

        String key = "key=" + Uri.encode(payURequestModel.getKey());
        String txnid = "&txnid=" + Uri.encode(payURequestModel.getTxnid());
        String amount = "&amount=" + Uri.encode(payURequestModel.getAmount());
        String productinfo = "&productinfo=" + Uri.encode(payURequestModel.getProductinfo());
        String firstname = "&firstname=" + Uri.encode(payURequestModel.getFirstname());
        String lastname = "&lastname=" + Uri.encode(payURequestModel.getLastname());
        String zipcode = "&zipcode=" + Uri.encode(payURequestModel.getZipcode());
        String email = "&email=" + Uri.encode(payURequestModel.getEmail());
        String phone = "&phone=" + Uri.encode(payURequestModel.getPhone());
        String surl = "&surl=" + Uri.encode(payURequestModel.getSurl());
        String furl = "&furl=" + Uri.encode(payURequestModel.getFurl());
        // The hash is appended as returned by Utils.hashCal, without Uri.encode.
        String hash = "&hash=" + Utils.hashCal("SHA-512", hashSequence);
        String service_provider = "&service_provider=" + Uri.encode(payURequestModel.getService_provider());

        String address1 = "&address1=" + Uri.encode(payURequestModel.getAddress1());
        String address2 = "&address2=" + Uri.encode(payURequestModel.getAddress2());
        String city = "&city=" + Uri.encode(payURequestModel.getCity());
        String state = "&state=" + Uri.encode(payURequestModel.getState());
        String country = "&country=" + Uri.encode(payURequestModel.getCountry());

        String udf1 = "&udf1=" + Uri.encode(payURequestModel.getUdf1());
        String udf2 = "&udf2=" + Uri.encode(payURequestModel.getUdf2());
        String udf3 = "&udf3=" + Uri.encode(payURequestModel.getUdf3());
        String udf4 = "&udf4=" + Uri.encode(payURequestModel.getUdf4());
        String udf5 = "&udf5=" + Uri.encode(payURequestModel.getUdf5());

        // Fixed Pg=CC pair, added whatever the model holds.
        String payNow = "&Pg=CC";
        // Field order in the body: key first, then the rest joined with '&'. Lastname, zipcode,
        // address and udf fields are included even when empty.
        return key + txnid + amount + productinfo + firstname + lastname + zipcode + email + phone + surl + furl + hash + service_provider + payNow + address1 + address2 + city + state + country + udf1 + udf2 + udf3 + udf4 + udf5;
    }

    /**
     * Returns every failing check rather than stopping at the first one, so an empty list means
     * the model passed. Key, product, phone, salt, email, first name and amount are dereferenced
     * directly and must be non-null. Lastname, address, city, country and zipcode are checked only
     * when non-null and non-blank. State is not checked.
     */
    public static List<String> verifyModel(PayURequestModel payURequestModel) {
        List<String> errorList = new ArrayList<>();
        if (payURequestModel.getKey().trim().isEmpty())
            errorList.add("Invalid Key");

        if (payURequestModel.getProductinfo().trim().isEmpty())
            errorList.add("Invalid Product");

        // After trimming, the phone must be 5 to 15 digits: "98765" passes, while "+919876543210"
        // fails because of the plus sign.
        if (payURequestModel.getPhone().trim().isEmpty() || !payURequestModel.getPhone().trim().matches("[0-9]{5,15}"))
            errorList.add("Invalid Phone number");

        if (payURequestModel.getSalt().trim().isEmpty())
            errorList.add("Invalid Credentials");

        if (payURequestModel.getEmail().trim().isEmpty() || !payURequestModel.getEmail().trim().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
            errorList.add("Invalid Email Address");

        // Letters only, so a name with a space such as "Mary Ann" is rejected.
        if (payURequestModel.getFirstname().trim().isEmpty() || !payURequestModel.getFirstname().trim().matches("[a-zA-Z]+"))
            errorList.add("Invalid Payee Name");

        // Digits with at most one dot and at least one digit after it: "10", "10.50" and ".5"
        // pass, while "10." and "-5" fail.
        if (payURequestModel.getAmount().trim().isEmpty() || !payURequestModel.getAmount().trim().matches("[0-9]*\\.?[0-9]+"))
            errorList.add("Invalid Amount");

        // Each optional field below is validated only when present, so null or blank values add no
        // error.
        if (payURequestModel.getLastname() != null && !payURequestModel.getLastname().trim().isEmpty() && !payURequestModel.getLastname().trim().matches("[a-zA-Z]+"))
            errorList.add("Invalid LastName");

        if (payURequestModel.getAddress1() != null && !payURequestModel.getAddress1().trim().isEmpty() && !payURequestModel.getAddress1().trim().matches("[a-zA-Z0-9@\\-_./\\s]+"))
            errorList.add("Invalid Address1");

        if (payURequestModel.getAddress2() != null && !payURequestModel.getAddress2().trim().isEmpty() && !payURequestModel.getAddress2().trim().matches("[a-zA-Z0-9@\\-_./\\s]+"))
            errorList.add("Invalid Address2");

        if (payURequestModel.getCity() != null && !payURequestModel.getCity().trim().isEmpty() && !payURequestModel.getCity().trim().matches("[a-zA-Z0-9@\\-_./\\s]+"))
            errorList.add("Invalid City");

        if (payURequestModel.getCountry() != null && !payURequestModel.getCountry().trim().isEmpty() && !payURequestModel.getCountry().trim().matches("[a-zA-Z0-9@\\-_./\\s]+"))
            errorList.add("Invalid Country");

        // Zipcode must be digits only when given: "560001" passes, "560 001" fails.
        if (payURequestModel.getZipcode() != null && !payURequestModel.getZipcode().trim().isEmpty() && !payURequestModel.getZipcode().trim().matches("[0-9]+"))
            errorList.add("Invalid Zipcode");


        return errorList;
    }

    public String getState() {
        return state;
    }

    /**
     * Every setter returns this, so a request can be built in one chained expression.
     */
    public PayURequestModel setState(String state) {
        this.state = state;
        return this;
    }

    public String getDealerfinancialcode() {
        return dealerfinancialcode;
    }

    public PayURequestModel setDealerfinancialcode(String dealerfinancialcode) {
        this.dealerfinancialcode = dealerfinancialcode;
        return this;
    }

    public String getDealerbillcode() {
        return dealerbillcode;
    }

    public PayURequestModel setDealerbillcode(String dealerbillcode) {
        this.dealerbillcode = dealerbillcode;
        return this;
    }

    public String getLastname() {
        return lastname;
    }

    public PayURequestModel setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    public String getAddress1() {
        return address1;
    }

    public PayURequestModel setAddress1(String address1) {
        this.address1 = address1;
        return this;
    }

    public String getAddress2() {
        return address2;
    }

    public PayURequestModel setAddress2(String address2) {
        this.address2 = address2;
        return this;
    }

    public String getCity() {
        return city;
    }

    public PayURequestModel setCity(String city) {
        this.city = city;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public PayURequestModel setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getZipcode() {
        return zipcode;
    }

    public PayURequestModel setZipcode(String zipcode) {
        this.zipcode = zipcode;
        return this;
    }

    public String getBaseurl() {
        return baseurl;
    }

    public PayURequestModel setBaseurl(String baseurl) {
        this.baseurl = baseurl;
        return this;
    }

    public String getSalt() {
        return salt;
    }

    /**
     * Replaces the salt set by the constructor; verifyModel reports a blank salt as "Invalid
     * Credentials".
     */
    public PayURequestModel setSalt(String salt) {
        this.salt = salt;
        return this;
    }

    public String getTxnid() {
        return txnid;
    }

    /**
     * The transaction id is sent and hashed as given; nothing here generates or checks it.
     */
    public PayURequestModel setTxnid(String txnid) {
        this.txnid = txnid;
        return this;
    }

    public String getKey() {
        return key;
    }

    public PayURequestModel setKey(String key) {
        this.key = key;
        return this;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Amount is a string and goes into both the hash and the query string unchanged, so its exact
     * text, such as "10.00" versus "10", changes the hash.
     */
    public PayURequestModel setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public String getProductinfo() {
        return productinfo;
    }

    public PayURequestModel setProductinfo(String productinfo) {
        this.productinfo = productinfo;
        return this;
    }

    public String getFirstname() {
        return firstname;
    }

    public PayURequestModel setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public PayURequestModel setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public PayURequestModel setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getSurl() {
        return surl;
    }

    public PayURequestModel setSurl(String surl) {
        this.surl = surl;
        return this;
    }

    public String getFurl() {
        return furl;
    }

    public PayURequestModel setFurl(String furl) {
        this.furl = furl;
        return this;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Sets only the stored field; parameters computes its own hash from the current values.
     */
    public PayURequestModel setHash(String hash) {
        this.hash = hash;
        return this;
    }

    public String getService_provider() {
        return service_provider;
    }

    public PayURequestModel setService_provider(String service_provider) {
        this.service_provider = service_provider;
        return this;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public PayURequestModel setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
        return this;
    }

    public String getUdf1() {
        return udf1;
    }

    public PayURequestModel setUdf1(String udf1) {
        this.udf1 = udf1;
        return this;
    }

    public String getUdf2() {
        return udf2;
    }

    public PayURequestModel setUdf2(String udf2) {
        this.udf2 = udf2;
        return this;
    }

    public String getUdf3() {
        return udf3;
    }

    public PayURequestModel setUdf3(String udf3) {
        this.udf3 = udf3;
        return this;
    }

    public String getUdf4() {
        return udf4;
    }

    public PayURequestModel setUdf4(String udf4) {
        this.udf4 = udf4;
        return this;
    }

    public String getUdf5() {
        return udf5;
    }

    public PayURequestModel setUdf5(String udf5) {
        this.udf5 = udf5;
        return this;
    }

    /**
     * Returning 0 declares that the parcelled form contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 28 string fields, including the salt, in the order the Parcel constructor reads
     * them; Parcel.writeString also accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(txnid);
        dest.writeString(key);
        dest.writeString(amount);
        dest.writeString(productinfo);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(zipcode);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(baseurl);
        dest.writeString(surl);
        dest.writeString(furl);
        dest.writeString(hash);
        dest.writeString(service_provider);
        dest.writeString(merchant_id);
        dest.writeString(salt);
        dest.writeString(udf1);
        dest.writeString(udf2);
        dest.writeString(udf3);
        dest.writeString(udf4);
        dest.writeString(udf5);
        dest.writeString(dealerfinancialcode);
        dest.writeString(dealerbillcode);
    }
}
