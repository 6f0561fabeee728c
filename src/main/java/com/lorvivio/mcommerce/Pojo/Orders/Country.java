package com.lorvivio.mcommerce.Pojo.Orders;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A country of the countrylist answer, or one entry of a country's "state" array. Both carry
 * "id" and "name".
 */
public class Country {

    private String id;
    private String name;

    public static Country build(Country country, JSONObject item) throws JSONException {
        country.id = item.getString("id");
        country.name = item.getString("name");
        return country;
    }

    public static Country buildState(Country state, JSONObject item) throws JSONException {
        return build(state, item);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
