/*
 * Holds one catalog category and the products listed under it. build and buildWithProducts fill it
 * from JSON through the chaining setters, each of which returns the same instance, and
 * buildWithProducts also appends ProductMini entries made by ProductMini.buildHomeProducts. The
 * object travels between Android components as a Parcelable, so writeToParcel and the Parcel
 * constructor must handle the same fields in the same order.
 */
package com.lorvivio.mcommerce.Pojo.Catalog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category implements Parcelable {

private String catId;
private String catTitle;
private List<Category> childCategories = new ArrayList<>();
private List<String> catImages;
private String relPath;
private List<ProductMini> productMinis = new ArrayList<>();
/**
 * Not written to the parcel, so a copy rebuilt from a Parcel always starts unselected, whatever
 * the sender held.
 */
private boolean isSelected = false;
private String mainCategoryType;
private String categoryImage;


public Category() {}

/**
 * Reads fields in exactly the order writeToParcel writes them; changing one without the other
 * shifts every later value. A list written as null comes back as null, not as the empty list the
 * field initializer gave.
 */
protected Category(Parcel in) {
    catId = in.readString();
    catTitle = in.readString();
    catImages = in.createStringArrayList();
    relPath = in.readString();
    childCategories = in.createTypedArrayList(Category.CREATOR);
    productMinis = in.createTypedArrayList(ProductMini.CREATOR);
    mainCategoryType = in.readString();
    categoryImage = in.readString();
}



public String getCategoryImage() {
    return categoryImage;
}

public Category setCategoryImage(String categoryImage) {
    this.categoryImage = categoryImage;
    return this;
}

public String getMainCategoryType() {
    return mainCategoryType;
}

public Category setMainCategoryType(String mainCategoryType) {
    this.mainCategoryType = mainCategoryType;
    return this;
}

public String getCatId() {
    return catId;
}

public Category setCatId(String catId) {
    this.catId = catId;
    return this;
}

public String getCatTitle() {
    return catTitle;
}

public Category setCatTitle(String catTitle) {
    this.catTitle = catTitle;
    return this;
}

public List<Category> getChildCategories() {
    return childCategories;
}

public Category setChildCategories(List<Category> childCategories) {
    this.childCategories = childCategories;
    return this;
}

public List<String> getCatImages() {
    return catImages;
}

public Category setCatImages(List<String> catImages) {
    this.catImages = catImages;
    return this;
}

public String getRelPath() {
    return relPath;
}

public Category setRelPath(String relPath) {
    this.relPath = relPath;
    return this;
}

public List<ProductMini> getProductMinis() {
    return productMinis;
}

public Category setProductMinis(List<ProductMini> productMinis) {
    this.productMinis = productMinis;
    return this;
}

public boolean isSelected() {
    return isSelected;
}

public Category setSelected(boolean selected) {
    isSelected = selected;
    return this;
}

/**
 * Uses getString, so a missing "name", "image" or "entity_id" throws a JSONException to the
 * caller. Fields set before the failing key stay changed on c: for example, a missing "image"
 * leaves the new title already in place while the id keeps its old value.
 */
public static Category build(Category c, JSONObject o) throws Exception {
    return c.setCatTitle(o.getString("name"))
            .setCategoryImage(o.getString("image"))
            .setCatId(o.getString("entity_id"));
}

public static Category buildWithProducts(Category c, JSONObject o) throws Exception {
    c = c.setCatTitle(o.getString("name"))
            .setCategoryImage(o.getString("image")).setCatId(o.getString("entity_id"));

    // Appends to the current list instead of replacing it, so calling this twice on the same
    // Category duplicates its products. A missing "child" array throws after the title, image and
    // id are already set.
    JSONArray productMinis = o.getJSONArray("child");
    for (int i = 0; i < productMinis.length(); i++) {
        c.getProductMinis().add(ProductMini.buildHomeProducts(new ProductMini(), productMinis.getJSONObject(i)));
    }


    return c;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(catId);
    dest.writeString(catTitle);
    dest.writeStringList(catImages);
    dest.writeString(relPath);
    dest.writeTypedList(childCategories);
    dest.writeTypedList(productMinis);
    dest.writeString(mainCategoryType);
    dest.writeString(categoryImage);
}

public static final Creator<Category> CREATOR = new Creator<Category>() {
    @Override
    public Category createFromParcel(Parcel in) {
        return new Category(in);
    }

    @Override
    public Category[] newArray(int size) {
        return new Category[size];
    }
};
}
