/*
 * Product data with name, code, main image and price as strings, plus a heading-to-description
 * map. The setters other than setDetail store their value and return this for chaining. setDetail
 * takes a JSON array of sections and copies the text items into the detail map, which getDetail
 * then exposes.
 */
package com.lorvivio.mcommerce.Pojo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail
{
    private String productName;
    private String productCode;
    private String productMainImage;

    private String productPrice;

    /**
     * Created empty at construction, so getDetail returns an empty map, not null, until setDetail
     * has read something.
     */
    private HashMap<String, String> detail = new HashMap<>();

    private HashMap<String, String> insideDetail = new HashMap<>();


    public String getProductName()
    {
        return productName;
    }

    public ProductDetail setProductName(String productName)
    {
        this.productName = productName;
        return this;
    }

    public String getProductCode()
    {
        return productCode;
    }

    public ProductDetail setProductCode(String productCode)
    {
        this.productCode = productCode;
        return this;
    }

    public String getProductMainImage()
    {
        return productMainImage;
    }

    public ProductDetail setProductMainImage(String productMainImage)
    {
        this.productMainImage = productMainImage;
        return this;
    }

    public String getProductPrice()
    {
        return productPrice;
    }

    public ProductDetail setProductPrice(String productPrice)
    {
        this.productPrice = productPrice;
        return this;
    }

    public HashMap<String, String> getDetail()
    {
        return detail;
    }

    /**
     * Fills detail, mapping heading to description, so getDetail returns it. Only
     * entries whose value.type equals "text" (any case) are read. A repeated heading overwrites
     * the earlier description. A JSONException stops at the failing entry and keeps the earlier
     * ones.
     */
    public ProductDetail setDetail(JSONArray jsonArray)
    {
        try
        {
            for(int i=0;i<jsonArray.length();i++)
            {
                // The key is read and its value dropped. Its only effect is that an entry without
                // "key" throws, which ends the parsing at that entry.
                jsonArray.getJSONObject(i).getString("key");
                JSONObject jsonObject_value = jsonArray.getJSONObject(i).getJSONObject("value");
                // Items are read before the type check, so an entry of any type that lacks "items"
                // also ends the parsing.
                JSONArray items = jsonObject_value.getJSONArray("items");

                if (jsonObject_value.getString("type").equalsIgnoreCase("text"))
                {
                    for(int t=0;t<items.length();t++)
                    {
                        JSONObject object = items.getJSONObject(t);
                        // Adds to the existing map without clearing it, so calling setDetail twice
                        // merges both arrays.
                        detail.put(object.getString("heading"),object.getString("description"));
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Returns this even after a parse failure, so chaining continues with whatever was read.
        return this;
    }
}
