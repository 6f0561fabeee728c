/*
 * One entry in a specification group: either a full object with image, header, heading and
 * description, or a bare string stored as the image.
 */
package com.lorvivio.mcommerce.Pojo.Catalog;

import org.json.JSONObject;

public class ProductPropertyItem {

	private String image;
	private String heading;
	private String header;

	private String description;

	public static ProductPropertyItem build(JSONObject o) {
		ProductPropertyItem p = new ProductPropertyItem();
		try {
			// Keys are read in chain order, and the first missing one stops parsing. For example,
			// with no "header", image is set while header, heading and description stay null.
			p.setImage(o.getString("image")).setHeader(o.getString("header")).setHeading(o.getString("heading"))
					.setDescription(o.getString("description"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * The string goes into image alone, and the other fields stay null.
	 */
	public static ProductPropertyItem buildString(String obj) {
		ProductPropertyItem p = new ProductPropertyItem();
		try {
			p.setImage(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	public String getImage() {
		return image;
	}

	public ProductPropertyItem setImage(String image) {
		this.image = image;
		return this;
	}

	public String getHeading() {
		return heading;
	}

	public ProductPropertyItem setHeading(String heading) {
		this.heading = heading;
		return this;
	}

	public String getHeader() {
		return header;
	}

	public ProductPropertyItem setHeader(String header) {
		this.header = header;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public ProductPropertyItem setDescription(String description) {
		this.description = description;
		return this;
	}
}
