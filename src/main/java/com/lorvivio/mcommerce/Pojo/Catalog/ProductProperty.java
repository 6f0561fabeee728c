/*
 * One named specification group with a display type and its list of items, parsed from an object
 * whose "value" holds "type" and "items". Each item may be an object or a plain string and becomes
 * a ProductPropertyItem. Errors are caught, and the partly filled property is returned.
 */
package com.lorvivio.mcommerce.Pojo.Catalog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductProperty {

	private String key;
	private String type;
	private List<ProductPropertyItem> productPropertyItems = new ArrayList<>();

	public static ProductProperty build(JSONObject obj) {
		ProductProperty p = new ProductProperty();
		try {
			// A missing "value" leaves the key set, type null and no items.
			p.setKey(obj.getString("key")).setType(obj.getJSONObject("value").getString("type"));
			JSONArray productPropertyItems = obj.getJSONObject("value").getJSONArray("items");

			for (int i = 0; i < productPropertyItems.length(); i++) {
				Object o = productPropertyItems.get(i);
				if (o instanceof JSONObject) {
					p.getProductPropertyItems().add(ProductPropertyItem.build(productPropertyItems.getJSONObject(i)));
				} else if (o instanceof String) {
					p.getProductPropertyItems().add(ProductPropertyItem.buildString(productPropertyItems.getString(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return p;
	}

	public String getKey() {
		return key;
	}

	public ProductProperty setKey(String key) {
		this.key = key;
		return this;
	}

	public String getType() {
		return type;
	}

	public ProductProperty setType(String type) {
		this.type = type;
		return this;
	}

	public List<ProductPropertyItem> getProductPropertyItems() {
		return productPropertyItems;
	}

	public ProductProperty setProductPropertyItems(List<ProductPropertyItem> productPropertyItems) {
		this.productPropertyItems = productPropertyItems;
		return this;
	}

}
