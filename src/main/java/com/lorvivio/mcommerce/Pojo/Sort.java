/*
 * Sort option made of a name, a value and an order string, with a selected flag and chained
 * setters. The constructor sets the three strings. selected starts false and changes only through
 * setSelected.
 */
package com.lorvivio.mcommerce.Pojo;

public class Sort
{
    private String name;
    private String value;
    private String order;
    private boolean selected = false;

    /**
     * Does not check its arguments, so null strings are stored as given. A new option always
     * starts unselected.
     */
    public Sort(String name, String value, String order)
    {
        this.name = name;
        this.value = value;
        this.order = order;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public Sort setSelected(boolean selected)
    {
        this.selected = selected;
        return this;
    }

    public String getName()
    {
        return name;
    }

    public Sort setName(String name)
    {
        this.name = name;
        return this;
    }

    public String getValue()
    {
        return value;
    }

    public Sort setValue(String value)
    {
        this.value = value;
        return this;
    }

    public String getOrder()
    {
        return order;
    }

    public Sort setOrder(String order)
    {
        this.order = order;
        return this;
    }
}
