/*
 * Plain holder for profile strings; nothing here parses or checks them, and every field starts
 * null. Setters return this so several values can be set in one chained expression.
 */
package com.lorvivio.mcommerce.Pojo;

public class FacebookUserProfile {
    /**
     * The fields are public, so code can assign them directly without the setters; getters and
     * setters read and write these same fields.
     */
    public String _id;
    public String name;
    public String link;
    public String profilePic;
    public String gender;
    public String first_name;
    public String last_name;
    /**
     * verified is a String, not a boolean, so callers compare its text.
     */
    public String verified;


    public String getName() {
        return name;
    }

    public FacebookUserProfile setName(String name) {
        this.name = name;
        return this;
    }

    public String get_id() {
        return _id;
    }

    public FacebookUserProfile set_id(String _id) {
        this._id = _id;
        return this;
    }

    public String getLink() {
        return link;
    }

    public FacebookUserProfile setLink(String link) {
        this.link = link;
        return this;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public FacebookUserProfile setProfilePic(String profilePic) {
        this.profilePic = profilePic;
        return this;
    }

    public String getGender() {
        return gender;
    }

    public FacebookUserProfile setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public String getFirst_name() {
        return first_name;
    }

    public FacebookUserProfile setFirst_name(String first_name) {
        this.first_name = first_name;
        return this;
    }

    public String getLast_name() {
        return last_name;
    }

    public FacebookUserProfile setLast_name(String last_name) {
        this.last_name = last_name;
        return this;
    }

    public String getVerified() {
        return verified;
    }

    public FacebookUserProfile setVerified(String verified) {
        this.verified = verified;
        return this;
    }

}
