/*
 * Holds a customer record's strings, which build reads from a JSON object, along with that
 * object's full text in jsonString. Unlike Address, every text field starts as "", and checkValue
 * then turns null or the text "null" into "" for the name, email, mobile, dob, fb_id and g_id
 * fields.
 */
package com.lorvivio.mcommerce.Pojo;

import org.json.JSONObject;

public class Customer {

    /**
     * Starting at "" means a key missing from the JSON leaves "" rather than null, because build's
     * chain stops at the first missing key.
     */
    private String customer_id="", firstname="", lastname="", email="", mobile="", dob="",fb_id="",g_id="", jsonString="";
    /**
     * build never sets this, so it stays false unless setIsActive is called.
     */
    private boolean isActive;

    public static Customer build(JSONObject jsonObject){
        Customer customer= new Customer();
        try {
            // Order matters here: jsonString is set only after entity_id through mobile have been
            // read, so a missing "mobile" leaves jsonString, fb_id, g_id and dob at "".
            // customer_id comes from the "entity_id" key.
            customer.setCustomer_id(jsonObject.getString("entity_id"))
                    .setFirstname(jsonObject.getString("firstname"))
                    .setLastname(jsonObject.getString("lastname"))
                    .setEmail(jsonObject.getString("email"))
                    .setMobile(jsonObject.getString("mobile"))
                    .setJsonString(jsonObject.toString())
                    .setFb_id(jsonObject.getString("fb_id"))
                    .setG_id(jsonObject.getString("g_id"))
                    .setDob(jsonObject.getString("dob"));


        } catch (Exception e) {
            // A missing key leaves the remaining fields at their defaults.
        }
        customer.checkValue();
        return customer;
    }

    /**
     * customer_id and jsonString are not normalized, so an "entity_id" that is JSON null stays as
     * the text "null".
     */
    public void checkValue(){
        if(firstname == null || firstname.equalsIgnoreCase("null"))
            firstname = "";
        if(lastname == null || lastname.equalsIgnoreCase("null"))
            lastname = "";
        if(email == null || email.equalsIgnoreCase("null"))
            email = "";
        if(mobile == null || mobile.equalsIgnoreCase("null"))
            mobile = "";
        if(dob == null || dob.equalsIgnoreCase("null"))
            dob = "";
        if(fb_id == null || fb_id.equalsIgnoreCase("null"))
            fb_id = "";
        if(g_id == null || g_id.equalsIgnoreCase("null"))
            g_id = "";
    }



    public String getDob() {
        return dob;
    }

    public Customer setDob(String dob) {
        this.dob = dob;
        return this;
    }

    public String getJsonString() {
        return jsonString;
    }

    public Customer setJsonString(String jsonString) {
        this.jsonString = jsonString;
        return this;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public Customer setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
        return this;
    }

    public String getFirstname() {
        return firstname;
    }

    public Customer setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public String getLastname() {
        return lastname;
    }

    public Customer setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public Customer setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public Customer setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getFb_id() {
        return fb_id;
    }

    public Customer setFb_id(String fb_id) {
        this.fb_id = fb_id;
        return this;
    }

    public String getG_id() {
        return g_id;
    }

    public Customer setG_id(String g_id) {
        this.g_id = g_id;
        return this;
    }

    public boolean isActive() {
        return isActive;
    }

    public Customer setIsActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }
}
