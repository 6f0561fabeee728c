/*
 * Collects the parts of a postal address from an array of address components into named string
 * fields. Each component carries a "types" array plus long_name and short_name. build matches each
 * component to one field by its types. Every field starts as "", so parts the array lacks read as
 * empty, not null. build never sets placeid; only setPlaceid does.
 */
package com.lorvivio.mcommerce.Pojo;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPlace
{
    private String postcode = "";
    private String country = "";
    private String countryid = "";
    private String administrative_area_level_1 = "";
    private String administrative_area_level_2 = "";
    private String locality = "";
    private String sublocality = "";
    private String placeid = "";

    /**
     * Walks the components in order, and a later component of the same type overwrites an earlier
     * one. If a component lacks "types" or a needed name, the loop stops there and the fields
     * filled so far are kept.
     */
    public static MyPlace build(JSONArray json_array)
    {
        MyPlace item = new MyPlace();

        try
        {
            for (int i = 0; i < json_array.length(); i++)
            {
                JSONObject json = json_array.getJSONObject(i);

                // The types array is turned into its JSON text and searched for a substring, so
                // any type containing "postal_code" matches here too. The checks run top to bottom
                // and the first match wins, so each component fills at most one field.
                if (json.getJSONArray("types").toString().contains("postal_code"))
                {
                    item.setPostcode(json.getString("long_name"));
                }
                else if (json.getJSONArray("types").toString().contains("country"))
                {
                    item.setCountry(json.getString("long_name"));
                    // The short name of the country component becomes countryid, alongside its
                    // long name.
                    item.setCountryid(json.getString("short_name"));
                }
                else if (json.getJSONArray("types").toString().contains("administrative_area_level_1"))
                {
                    item.setAdministrative_area_level_1(json.getString("long_name"));
                }
                else if (json.getJSONArray("types").toString().contains("administrative_area_level_2"))
                {
                    item.setAdministrative_area_level_2(json.getString("long_name"));
                }
                else if (json.getJSONArray("types").toString().contains("sublocality"))
                {
                    item.setSublocality(json.getString("long_name"));
                }
                else if (json.getJSONArray("types").toString().contains("locality"))
                {
                    item.setLocality(json.getString("long_name"));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return item;
    }

    public String getCountryid()
    {
        return countryid;
    }

    public MyPlace setCountryid(String countryid)
    {
        this.countryid = countryid;
        return this;
    }

    public String getPostcode()
    {
        return postcode;
    }

    public MyPlace setPostcode(String postcode)
    {
        this.postcode = postcode;
        return this;
    }


    public String getCountry()
    {
        return country;
    }

    public MyPlace setCountry(String country)
    {
        this.country = country;
        return this;
    }


    public String getAdministrative_area_level_1()
    {
        return administrative_area_level_1;
    }

    public MyPlace setAdministrative_area_level_1(String administrative_area_level_1)
    {
        this.administrative_area_level_1 = administrative_area_level_1;
        return this;
    }

    public String getAdministrative_area_level_2()
    {
        return administrative_area_level_2;
    }

    public MyPlace setAdministrative_area_level_2(String administrative_area_level_2)
    {
        this.administrative_area_level_2 = administrative_area_level_2;
        return this;
    }

    public String getLocality()
    {
        return locality;
    }

    public MyPlace setLocality(String locality)
    {
        this.locality = locality;
        return this;
    }

    public String getSublocality()
    {
        return sublocality;
    }

    public MyPlace setSublocality(String sublocality)
    {
        this.sublocality = sublocality;
        return this;
    }

    public String getPlaceid()
    {
        return placeid;
    }

    public MyPlace setPlaceid(String placeid)
    {
        this.placeid = placeid;
        return this;
    }
}
