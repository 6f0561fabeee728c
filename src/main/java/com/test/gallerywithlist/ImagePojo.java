/*
 * Holds a full image URL and a thumbnail URL. It is filled from JSON or carried through a Parcel.
 */
package com.test.gallerywithlist;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ImagePojo implements Parcelable {

    private String thumb, image;

    /**
     * JSONObject.getString throws when a key is missing, and the exception is only printed. A
     * missing "image" leaves both fields null. A missing "thumb" leaves only image set. Either way
     * a non-null object is returned.
     */
    public static ImagePojo build(JSONObject jimg) {
        ImagePojo imagePojo = new ImagePojo();
        try {
            imagePojo.setImage(jimg.getString("image"))
                    .setThumb(jimg.getString("thumb"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePojo;
    }

    public String getImage() {
        return image;
    }

    public ImagePojo setImage(String image) {
        this.image = image;
        return this;
    }

    public String getThumb() {
        return thumb;
    }

    public ImagePojo setThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, image then thumb, must match the read order in the Parcel constructor.
        dest.writeString(this.image);
        dest.writeString(this.thumb);
    }

    public ImagePojo() {
    }

    protected ImagePojo(Parcel in) {
        this.image = in.readString();
        this.thumb = in.readString();
    }

    public static final Parcelable.Creator<ImagePojo> CREATOR = new Parcelable.Creator<ImagePojo>() {
        @Override
        public ImagePojo createFromParcel(Parcel source) {
            return new ImagePojo(source);
        }

        @Override
        public ImagePojo[] newArray(int size) {
            return new ImagePojo[size];
        }
    };
}
