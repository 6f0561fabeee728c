/*
 * Holds one notification read from JSON as strings: an id, title, description, creation date,
 * expiry date, days elapsed and type. build reads every key and then calls checkValue, so the text
 * fields come back as "" rather than null or the word "null". The dates and day count are kept as
 * the text received and are not parsed.
 */
package com.lorvivio.mcommerce.Pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification
{

    private String notification_id;
    private String notification_title;
    private String notification_desc;
    private String notification_creationdate;
    private String notification_expiry_date;
    private String notification_days_elapsed;
    private String notification_type;


    /**
     * Reads the notification_* keys in field order; a missing key stops the reads, keeping those
     * already set. checkValue then turns the five text fields' null into "".
     */
    public static Notification build(JSONObject json)
    {
        // The instance is created outside the try, so a Notification is returned even when a key
        // is missing.
        Notification item = new Notification();
        // Only JSONException is caught. Passing a null json throws NullPointerException out of
        // build.
        try {
            item.setNotification_id(json.getString("notification_id"))
                    .setNotification_title(json.getString("notification_title"))
                    .setNotification_desc(json.getString("notification_desc"))
                    .setNotification_creationdate(json.getString("notification_creationdate"))
                    .setNotification_expiry_date(json.getString("notification_expiry_date"))
                    .setNotification_days_elapsed(json.getString("notification_days_elapsed"))
                    .setNotification_type(json.getString("notification_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after an early stop, so fields that were never reached read as "" instead of
        // null.
        item.checkValue();

        return item;
    }

    /**
     * Blanks each of the five text fields when it is null or equals "null" in any case, so "NULL"
     * also becomes "". notification_id and notification_type are not checked, so they can stay
     * null or "null". The method is public and changes the object in place, so it can be called
     * again after setters.
     */
    public void checkValue()
    {
        if(notification_title == null || notification_title.equalsIgnoreCase("null"))
        {
            notification_title = "";
        }
        if(notification_desc == null || notification_desc.equalsIgnoreCase("null"))
        {
            notification_desc = "";
        }
        if(notification_creationdate == null || notification_creationdate.equalsIgnoreCase("null"))
        {
            notification_creationdate = "";
        }
        if(notification_expiry_date == null || notification_expiry_date.equalsIgnoreCase("null"))
        {
            notification_expiry_date = "";
        }
        if(notification_days_elapsed == null || notification_days_elapsed.equalsIgnoreCase("null"))
        {
            notification_days_elapsed = "";
        }
    }

    public String getNotification_id()
    {
        return notification_id;
    }

    public Notification setNotification_id(String notification_id)
    {
        this.notification_id = notification_id;
        return this;
    }

    /**
     * After build, this returns "" rather than null for a missing or "null" title. A later setter
     * call can bring null back.
     */
    public String getNotification_title()
    {
        return notification_title;
    }

    public Notification setNotification_title(String notification_title)
    {
        this.notification_title = notification_title;
        return this;
    }

    public String getNotification_desc()
    {
        return notification_desc;
    }

    public Notification setNotification_desc(String notification_desc)
    {
        this.notification_desc = notification_desc;
        return this;
    }

    public String getNotification_creationdate()
    {
        return notification_creationdate;
    }

    public Notification setNotification_creationdate(String notification_creationdate)
    {
        this.notification_creationdate = notification_creationdate;
        return this;
    }

    public String getNotification_expiry_date()
    {
        return notification_expiry_date;
    }

    public Notification setNotification_expiry_date(String notification_expiry_date)
    {
        this.notification_expiry_date = notification_expiry_date;
        return this;
    }

    public String getNotification_days_elapsed()
    {
        return notification_days_elapsed;
    }

    public Notification setNotification_days_elapsed(String notification_days_elapsed)
    {
        this.notification_days_elapsed = notification_days_elapsed;
        return this;
    }

    public String getNotification_type()
    {
        return notification_type;
    }

    public Notification setNotification_type(String notification_type)
    {
        this.notification_type = notification_type;
        return this;
    }
}
