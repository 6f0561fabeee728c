/*
 * Parses a product detail JSON object into one object and carries it between Android components as
 * a Parcelable. build reads the required scalar fields first, then images, categories, variants,
 * specification properties and the govt_directive map. Last, it adds a "Name of Commodity" item to
 * the "Quick Features" properties, which must already be parsed by then. Any exception stops
 * parsing, and the object is returned as far as it was filled. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.lorvivio.mcommerce.Pojo.Catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.test.gallerywithlist.ImagePojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetail implements Parcelable {

	private String id;
	private String sku;
	private String name;
	private String type;
	private ArrayList<ImagePojo> image=new ArrayList<>();
	private boolean color;
	private String rating;
	private String review;
	private String status;
	private ArrayList<String> category=new ArrayList<>();
	private String description;
	private String price;
	private String price_pay;
	private String discounted_price;
	private String stock;
	private List<ProductProperty> properties = new ArrayList<>();
	private List<ProductMini> variants = new ArrayList<>();
	private String youtube;
	private String productMannual;
	private String inwishlist;
	/**
	 * Not read by build; it is set only through setQty, but it is still parcelled.
	 */
	private String qty;

	private String priceSaving;
	private String shippingCharges;
	/**
	 * Filled from the "govt_directive" array as key to value pairs. It is parcelled as a
	 * Serializable, so the field must stay a HashMap for the cast on read to hold.
	 */
	private HashMap<String,String> govt_directive = new HashMap<>();



	public ProductDetail() {
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them. The boolean arrives as a
	 * byte, and any nonzero value means true.
	 */
	protected ProductDetail(Parcel in) {
		id = in.readString();
		sku = in.readString();
		name = in.readString();
		type = in.readString();
		image = in.createTypedArrayList(ImagePojo.CREATOR);
		color = in.readByte() != 0;
		rating = in.readString();
		review = in.readString();
		status = in.readString();
		category = in.createStringArrayList();
		description = in.readString();
		price = in.readString();
		price_pay = in.readString();
		discounted_price = in.readString();
		stock = in.readString();
		// A fresh list is needed because readList adds into the list it is given instead of
		// returning one.
		properties = new ArrayList<>();
		in.readList(properties,ProductProperty.class.getClassLoader());
		variants = in.createTypedArrayList(ProductMini.CREATOR);
		youtube = in.readString();
		productMannual = in.readString();
		inwishlist = in.readString();
		qty = in.readString();
		priceSaving = in.readString();
		shippingCharges = in.readString();
		govt_directive=(HashMap<String, String>) in.readSerializable();
	}

	/**
	 * Exceptions are caught, and the partly filled object is returned. For example, with no
	 * "rating" key, id, sku, name, type and color are set, and every later field keeps its
	 * default: null strings and empty lists and map.
	 */
	public static ProductDetail build(JSONObject obj) {
		ProductDetail productDetail = new ProductDetail();
		try {
			// Required keys are read with getString, and the JSON names differ from the field
			// names. "price_display" goes to price, "discounted_price" to price_pay,
			// "discounted_price_display" to discounted_price, "saving_amount" to priceSaving and
			// "shipping" to shippingCharges. Only color uses optBoolean, which gives false when
			// the key is absent.
			productDetail.setId(obj.getString("id")).setSku(obj.getString("sku")).setName(obj.getString("name"))
					.setType(obj.getString("type")).setColor(obj.optBoolean("color")).setRating(obj.getString("rating"))
					.setReview(obj.getString("review")).setStatus(obj.getString("status"))
					.setDescription(obj.getString("description")).setPrice(obj.getString("price_display"))
					.setPrice_pay(obj.getString("discounted_price"))
					.setDiscounted_price(obj.getString("discounted_price_display")).setStock(obj.getString("stock"))
					.setPriceSaving(obj.getString("saving_amount"))
					.setShippingCharges(obj.getString("shipping"));
			// opt returns null for a missing key, and any value other than a JSONArray is ignored,
			// so in both cases the image list just stays empty.
			Object o = obj.opt("image");
			if (o != null) {
				if (o instanceof JSONArray) {
					JSONArray images = (JSONArray) o;
					for (int i = 0; i < images.length(); i++) {
						// The list starts empty on this new object, so adding at index i appends
						// in array order.
						productDetail.getImage().add(i, ImagePojo.build(images.getJSONObject(i)));
					}
				}
			}
			o = obj.opt("category");
			if (o != null) {
				if (o instanceof JSONArray) {
					JSONArray category = (JSONArray) o;
					for (int i = 0; i < category.length(); i++) {
						productDetail.getCategory().add(i, category.getString(i));
					}
				}
			}
			o = obj.opt("variant");
			if (o != null) {
				if (o instanceof JSONArray) {
					JSONArray variants = (JSONArray) o;
					for (int i = 0; i < variants.length(); i++)
						productDetail.getVariants().add(i, ProductMini.buildVariant(variants.getJSONObject(i)));
				}
			}

			// The value is taken as text and parsed again as a JSON array. Text that is not a
			// valid array throws, which ends the whole build early.
			String specification = obj.optString("specification");
			if (specification != null && !specification.isEmpty()) {
				JSONArray element = new JSONArray(specification);
				for (int i = 0; i < element.length(); i++) {

					ProductProperty productProperty = ProductProperty.build(element.getJSONObject(i));
					// A "Quick Features" property is inserted at the front, while the others keep
					// array order. With two such properties, the later one ends up first.
					if (productProperty.getKey().equalsIgnoreCase("Quick Features")){
						productDetail.getProperties().add(0,productProperty);
					}else {
						productDetail.getProperties().add(productProperty);
					}
				}
			}

			// optString yields an empty string for a missing key, so these three fields never stop
			// the build.
			productDetail.setYoutube(obj.optString("youtube"))
					.setProductMannual(obj.optString("product_brochure"))
					.setInwishlist(obj.optString("inwishlist"));

			// getJSONArray makes "govt_directive" required. Without it, parsing stops here, and
			// the name_of_comm step below is skipped as well.
			JSONArray directive = obj.getJSONArray("govt_directive");
			for (int i = 0; i < directive.length(); i++) {
				JSONObject object = directive.getJSONObject(i);
				// A repeated key overwrites the earlier value, and a missing "value" is stored as
				// an empty string.
				productDetail.getGovt_directive().put(object.getString("key"),object.optString("value"));
			}

			// Runs after the properties are built because it inserts into them. With no "Quick
			// Features" property the value is dropped, and with several, each one gets its own
			// item at position 0.
			if (obj.has("name_of_comm")){
				for (ProductProperty prop : productDetail.getProperties()) {
					if (prop.getKey().equalsIgnoreCase("Quick Features")){
						prop.getProductPropertyItems().add(0,new ProductPropertyItem()
								.setHeading("Name of Commodity")
								.setDescription(obj.optString("name_of_comm"))
								.setHeader("Quick Features")
						);

					}
				}
			}
		} catch (Exception e) {
			// The partial object goes back just like a complete one, so callers cannot tell from
			// the result that parsing stopped.
			e.printStackTrace();
			return productDetail;
		}

		return productDetail;

	}

	public String getPriceSaving() {
		return priceSaving;
	}

	public ProductDetail setPriceSaving(String priceSaving) {
		this.priceSaving = priceSaving;
		return this;
	}

	public String getShippingCharges() {
		return shippingCharges;
	}

	public ProductDetail setShippingCharges(String shippingCharges) {
		this.shippingCharges = shippingCharges;
		return this;
	}

	public String getPrice_pay() {
		return price_pay;
	}

	public ProductDetail setPrice_pay(String price_pay) {
		this.price_pay = price_pay;
		return this;
	}

	public String getQty() {
		return qty;
	}

	public ProductDetail setQty(String qty) {
		this.qty = qty;
		return this;
	}

	public String getInwishlist() {
		return inwishlist;
	}

	public ProductDetail setInwishlist(String inwishlist) {
		this.inwishlist = inwishlist;
		return this;
	}

	public String getYoutube() {
		return youtube;
	}

	public ProductDetail setYoutube(String youtube) {
		this.youtube = youtube;
		return this;
	}

	public String getProductMannual() {
		return productMannual;
	}

	public ProductDetail setProductMannual(String productMannual) {
		this.productMannual = productMannual;
		return this;
	}

	public List<ProductProperty> getProperties() {
		return properties;
	}

	public ProductDetail setProperties(List<ProductProperty> properties) {
		this.properties = properties;
		return this;
	}

	public String getId() {
		return id;
	}

	public ProductDetail setId(String id) {
		this.id = id;
		return this;
	}

	public String getSku() {
		return sku;
	}

	public ProductDetail setSku(String sku) {
		this.sku = sku;
		return this;
	}

	public String getName() {
		return name;
	}

	public ProductDetail setName(String name) {
		this.name = name;
		return this;
	}

	public String getType() {
		return type;
	}

	public ProductDetail setType(String type) {
		this.type = type;
		return this;
	}

	public ArrayList<ImagePojo> getImage() {
		return image;
	}

	public ProductDetail setImage(ArrayList<ImagePojo> image) {
		this.image = image;
		return this;
	}

	public boolean isColor() {
		return color;
	}

	public ProductDetail setColor(boolean color) {
		this.color = color;
		return this;
	}

	public String getRating() {
		return rating;
	}

	public ProductDetail setRating(String rating) {
		this.rating = rating;
		return this;
	}

	public String getReview() {
		return review;
	}

	public ProductDetail setReview(String review) {
		this.review = review;
		return this;
	}

	public String getStatus() {
		return status;
	}

	public ProductDetail setStatus(String status) {
		this.status = status;
		return this;
	}

	public ArrayList<String> getCategory() {
		return category;
	}

	public ProductDetail setCategory(ArrayList<String> category) {
		this.category = category;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public ProductDetail setDescription(String description) {
		this.description = description;
		return this;
	}

	public String getPrice() {
		return price;
	}

	public ProductDetail setPrice(String price) {
		this.price = price;
		return this;
	}

	public String getDiscounted_price() {
		return discounted_price;
	}

	public ProductDetail setDiscounted_price(String discounted_price) {
		this.discounted_price = discounted_price;
		return this;
	}

	public String getStock() {
		return stock;
	}

	public ProductDetail setStock(String stock) {
		this.stock = stock;
		return this;
	}

	public List<ProductMini> getVariants() {
		return variants;
	}

	public ProductDetail setVariants(List<ProductMini> variants) {
		this.variants = variants;
		return this;
	}


	public HashMap<String, String> getGovt_directive() {
		return govt_directive;
	}

	public ProductDetail setGovt_directive(HashMap<String, String> govt_directive) {
		this.govt_directive =govt_directive;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(sku);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeTypedList(image);
		dest.writeByte((byte) (color ? 1 : 0));
		dest.writeString(rating);
		dest.writeString(review);
		dest.writeString(status);
		dest.writeStringList(category);
		dest.writeString(description);
		dest.writeString(price);
		dest.writeString(price_pay);
		dest.writeString(discounted_price);
		dest.writeString(stock);
		// Written as a plain list and read back with readList using ProductProperty's class
		// loader.
		dest.writeList(properties);
		dest.writeTypedList(variants);
		dest.writeString(youtube);
		dest.writeString(productMannual);
		dest.writeString(inwishlist);
		dest.writeString(qty);
		dest.writeString(priceSaving);
		dest.writeString(shippingCharges);
		dest.writeSerializable(govt_directive);
	}

	public static final Creator<ProductDetail> CREATOR = new Creator<ProductDetail>() {
		@Override
		public ProductDetail createFromParcel(Parcel in) {
			return new ProductDetail(in);
		}

		@Override
		public ProductDetail[] newArray(int size) {
			return new ProductDetail[size];
		}
	};
}
