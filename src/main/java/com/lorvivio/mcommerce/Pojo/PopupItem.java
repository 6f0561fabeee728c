/*
 * Plain holder for a name and two int values, with chained setters. Nothing is checked: the ints
 * read 0 and the name reads null until they are set.
 */
package com.lorvivio.mcommerce.Pojo;

public class PopupItem
{
    private String res_name;
    private int res_id;

    /**
     * Holds whatever int is passed to setRes_icon, and it is returned unchanged by getRes_icon.
     */
    private int res_icon;

    public int getRes_icon()
    {
        return res_icon;
    }


    public int getRes_id()
    {
        return res_id;
    }

    public PopupItem setRes_id(int res_id)
    {
        this.res_id = res_id;
        return this;
    }

    public PopupItem setRes_icon(int res_icon)
    {
        this.res_icon = res_icon;
        return this;
    }

    public String getRes_name()
    {
        return res_name;
    }

    public PopupItem setRes_name(String res_name)
    {
        this.res_name = res_name;
        return this;
    }
}
