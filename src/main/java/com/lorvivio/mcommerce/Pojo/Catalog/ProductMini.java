/*
 * Compact product record, built from several JSON shapes or from a ProductDetail and passed
 * between Android components as a Parcelable. Each builder catches its own exceptions and returns
 * whatever fields were set before the failure. toJSON reduces an item to its sku and qty.
 * writeToParcel and the Parcel constructor share one field order.
 */
package com.lorvivio.mcommerce.Pojo.Catalog;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ProductMini implements Parcelable {

	private String id;
	private String sku;
	private String name;
	private String image;
	private String rating;
	private String review;
	private String inwishlist;
	private String qty;
	private String price;
	private String price_pay;
	private String discounted_price;
	private String short_description;
	private String imageURL;


	/**
	 * Reads each key with getString in chain order, so the first missing key ends parsing. For
	 * example, with no "rating", the rating, review, inwishlist, prices and description fields
	 * stay null. "price_display" fills price, "final_price" fills price_pay and
	 * "final_price_display" fills discounted_price. imageURL and qty are not set here.
	 */
	public static ProductMini build(JSONObject obj) {
		ProductMini m = new ProductMini();
		try {
			m.setId(obj.getString("entity_id")).setSku(obj.getString("sku")).setName(obj.getString("name"))
					.setImage(obj.getString("image_url")).setRating(obj.getString("rating")).setReview(obj.getString("review"))
					.setInwishlist(obj.getString("inwishlist")).setPrice(obj.getString("price_display"))
					.setPrice_pay(obj.getString("final_price")).setDiscounted_price(obj.getString("final_price_display"))
					.setShort_description(obj.getString("description"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return m;

	}

	/**
	 * Copies the fields the two types share. image takes the thumb of the first ProductDetail
	 * image, or an empty string when there is none, and the detail's full description becomes
	 * short_description. qty is not copied.
	 */
	public static ProductMini build(ProductDetail obj) {
		ProductMini m = new ProductMini();
		try {
			m.setId(obj.getId()).setSku(obj.getSku()).setName(obj.getName())
					.setImage((obj.getImage().size()>0?obj.getImage().get(0).getThumb():"")).setRating(obj.getRating()).setReview(obj.getReview())
					.setInwishlist(obj.getInwishlist()).setPrice(obj.getPrice())
					.setPrice_pay(obj.getPrice_pay()).setDiscounted_price(obj.getDiscounted_price())
					.setShort_description(obj.getDescription());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return m;

	}

	/**
	 * Sets only id, name, sku, image and price. price uses optString, so a missing "price_display"
	 * gives an empty string instead of stopping the parse.
	 */
	public static ProductMini buildVariant(JSONObject obj) {
		ProductMini m = new ProductMini();
		try {
			m.setId(obj.getString("id")).setName(obj.getString("name")).setSku(obj.getString("sku"))
					.setImage(obj.getString("image")).setPrice(obj.optString("price_display"));

		} catch (Exception e){
			e.printStackTrace();
		}

		return m;
	}

	/**
	 * org.json's put removes a key whose value is null, so an item with no sku or qty yields an
	 * object without that key. The exception path returns an empty object.
	 */
	public JSONObject toJSON() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("sku",getSku());
			obj.put("qty",getQty());
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	public String getPrice_pay() {
		return price_pay;
	}

	public ProductMini setPrice_pay(String price_pay) {
		this.price_pay = price_pay;
		return this;
	}


	public String getId() {
		return id;
	}

	public ProductMini setId(String id) {
		this.id = id;
		return this;
	}

	public String getSku() {
		return sku;
	}

	public ProductMini setSku(String sku) {
		this.sku = sku;
		return this;
	}

	public String getName() {
		return name;
	}

	public ProductMini setName(String name) {
		this.name = name;
		return this;
	}

	public String getImage() {
		return image;
	}

	public ProductMini setImage(String image) {
		this.image = image;
		return this;
	}

	public String getRating() {
		return rating;
	}

	public ProductMini setRating(String rating) {
		this.rating = rating;
		return this;
	}

	public String getReview() {
		return review;
	}

	public ProductMini setReview(String review) {
		this.review = review;
		return this;
	}

	public String getInwishlist() {
		return inwishlist;
	}

	public ProductMini setInwishlist(String inwishlist) {
		this.inwishlist = inwishlist;
		return this;
	}

	public String getQty() {
		return qty;
	}

	public ProductMini setQty(String qty) {
		this.qty = qty;
		return this;
	}

	public String getPrice() {
		return price;
	}

	public ProductMini setPrice(String price) {
		this.price = price;
		return this;
	}

	public String getDiscounted_price() {
		return discounted_price;
	}

	public ProductMini setDiscounted_price(String discounted_price) {
		this.discounted_price = discounted_price;
		return this;
	}

	public String getShort_description() {
		return short_description;
	}

	public ProductMini setShort_description(String short_description) {
		this.short_description = short_description;
		return this;
	}

	public String getImageURL() {
		return imageURL;
	}

	public ProductMini setImageURL(String imageURL) {
		this.imageURL = imageURL;
		return this;
	}

	/**
	 * Fills the instance passed in and returns that same instance. "image_url" goes to both image
	 * and imageURL, while rating, review, price_pay and short_description keep whatever values p
	 * already had.
	 */
	public static ProductMini buildHomeProducts(ProductMini p, JSONObject obj) {
		try {
			p.setId(obj.getString("entity_id")).setName(obj.getString("name"))
					.setImageURL(obj.getString("image_url")).setImage(obj.getString("image_url"))
					.setPrice(obj.getString("price_display")).setDiscounted_price(obj.getString("final_price_display"))
					.setInwishlist(obj.getString("inwishlist")).setSku(obj.getString("sku"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	public ProductMini() {
	}

	/**
	 * Reads thirteen strings in the same order writeToParcel writes them, so the two must change
	 * together.
	 */
	protected ProductMini(Parcel in) {
		id = in.readString();
		sku = in.readString();
		name = in.readString();
		image = in.readString();
		rating = in.readString();
		review = in.readString();
		inwishlist = in.readString();
		qty = in.readString();
		price = in.readString();
		price_pay = in.readString();
		discounted_price = in.readString();
		short_description = in.readString();
		imageURL = in.readString();
	}

	public static final Creator<ProductMini> CREATOR = new Creator<ProductMini>() {
		@Override
		public ProductMini createFromParcel(Parcel in) {
			return new ProductMini(in);
		}

		@Override
		public ProductMini[] newArray(int size) {
			return new ProductMini[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor; a new field has to be added at the same
	 * position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(sku);
		dest.writeString(name);
		dest.writeString(image);
		dest.writeString(rating);
		dest.writeString(review);
		dest.writeString(inwishlist);
		dest.writeString(qty);
		dest.writeString(price);
		dest.writeString(price_pay);
		dest.writeString(discounted_price);
		dest.writeString(short_description);
		dest.writeString(imageURL);
	}
}
