/*
 * Builds one page of product results from JSON: a list of ProductMini and a count. build and
 * buildSearch differ only in the count key. build reads "total_pages" and buildSearch reads
 * "total", and both store it in total_pages. Each product object goes through ProductMini.build.
 * Errors are printed and a partly filled listing is returned.
 */
package com.lorvivio.mcommerce.Pojo;

import com.lorvivio.mcommerce.Pojo.Catalog.ProductMini;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListing
{
    private List<ProductMini> product = new ArrayList<>();
    private int total_pages;


    public static ProductListing build(JSONObject json)
    {
        ProductListing item = new ProductListing();
        try
        {
            // The count is read first, so if it is missing the products are not parsed at all and
            // the list stays empty.
            item.setTotal_pages(json.getInt("total_pages"));

            // A missing "products" key throws and is caught. A value that is not an array leaves
            // the list empty without an error.
            Object obj_products = json.get("products");

            if (obj_products instanceof JSONArray)
            {
                JSONArray arr_products = (JSONArray) obj_products;
                for (int i = 0; i < arr_products.length(); i++)
                {
                    // Products are appended in array order. A product entry that is not a JSON
                    // object stops the loop, and the earlier products are kept.
                    item.getProduct().add(
                            ProductMini.build(arr_products.getJSONObject(i))
                    );
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return item;
    }

    public static ProductListing buildSearch(JSONObject json)
    {
        ProductListing item = new ProductListing();
        try
        {
            // The search response's "total" is stored unchanged in total_pages. No conversion is
            // made between an item count and a page count.
            item.setTotal_pages(json.getInt("total"));

            Object obj_products = json.get("products");

            if (obj_products instanceof JSONArray)
            {
                JSONArray arr_products = (JSONArray) obj_products;
                for (int i = 0; i < arr_products.length(); i++)
                {
                    item.getProduct().add(
                            ProductMini.build(arr_products.getJSONObject(i))
                    );
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return item;
    }



    public int getTotal_pages()
    {
        return total_pages;
    }

    public ProductListing setTotal_pages(int total_pages)
    {
        this.total_pages = total_pages;
        return this;
    }

    public List<ProductMini> getProduct()
    {
        return product;
    }

    public ProductListing setProduct(List<ProductMini> product)
    {
        this.product = product;
        return this;
    }
}
