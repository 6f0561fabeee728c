/*
 * Turns a JSON filter description into a Filter that holds a name, a code and a list of
 * label/value options, and tracks which keys are selected. build fills the fields from the JSON.
 * addToSelectedKey and removeFromSelectedKey then edit the selection list in place. Both lists
 * start empty, so their getters return a list rather than null unless a setter passes null. Parse
 * errors are printed, not thrown, so callers always get a Filter, possibly only partly filled.
 */
package com.lorvivio.mcommerce.Pojo;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class Filter
{
    private String name = "";
    private String code = "";
    private ArrayList<Value> values = new ArrayList<>();
    private ArrayList<String> selectedKey = new ArrayList<>();

    /**
     * Reads name and code first, then the "value" entry. A missing name, code or "value" key
     * throws inside the try, so the Filter keeps whatever was set before the failure and its
     * values list stays empty or partial.
     */
    public static Filter build(JSONObject json)
    {
        Filter filter = new Filter();
        try
        {
            filter.setName(json.getString("name"))
                    .setCode(json.getString("code"));

            Object obj_values = json.get("value");

            // Only an array is read as options. If "value" holds an object or a string, values
            // stays empty and no error is raised.
            if (obj_values instanceof JSONArray)
            {
                JSONArray arr_values = (JSONArray) obj_values;
                for (int i = 0; i < arr_values.length(); i++)
                {
                    // Each option must have both "label" and "value". If one is missing, the loop
                    // stops there, and the options already added are kept.
                    filter.getValues().add(
                            new Filter.Value()
                                    .setLabel(arr_values.getJSONObject(i).getString("label"))
                                    .setValue(arr_values.getJSONObject(i).getString("value")));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return filter;
    }

    public String getName()
    {
        return name;
    }

    public Filter setName(String name)
    {
        this.name = name;
        return this;
    }

    public String getCode()
    {
        return code;
    }

    public Filter setCode(String code)
    {
        this.code = code;
        return this;
    }

    public ArrayList<Value> getValues()
    {
        return values;
    }

    public Filter setValues(ArrayList<Value> values)
    {
        this.values = values;
        return this;
    }

    public ArrayList<String> getSelectedKey()
    {
        return selectedKey;
    }

    /**
     * Appends the key and then re-sorts the whole list in natural String order, so the list stays
     * sorted after every add. For example, adding "b" then "a" gives [a, b]. Duplicates are kept.
     * A null key makes the sort throw, because natural ordering cannot compare null.
     */
    public void addToSelectedKey(String value)
    {
        getSelectedKey().add(value);
        Collections.sort(getSelectedKey());
    }

    public void removeFromSelectedKey(String value)
    {
        // Removes only the first equal entry, so a key added twice needs two calls to remove. The
        // remaining entries stay sorted.
        getSelectedKey().remove(value);
    }

    /**
     * Replaces the list as given, without sorting, so the sorted order holds only if the caller
     * passes a sorted list.
     */
    public Filter setSelectedKey(ArrayList<String> selectedKey)
    {
        this.selectedKey = selectedKey;
        return this;
    }

    /**
     * One option of a filter as read by build: label from the JSON "label" and value from the JSON
     * "value". Both are null until set.
     */
    public static class Value
    {
        private String label;
        private String value;


        public String getLabel()
        {
            return label;
        }

        public Value setLabel(String label)
        {
            this.label = label;
            return this;
        }

        public String getValue()
        {
            return value;
        }

        public Value setValue(String value)
        {
            this.value = value;
            return this;
        }
    }
}
