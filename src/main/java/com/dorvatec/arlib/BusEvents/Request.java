/*
 * Holds one Item in a mutable wrapper whose setter returns the same instance, so calls can be
 * chained.
 */
package com.dorvatec.arlib.BusEvents;

import com.dorvatec.arlib.Item;

public class Request {
    private Item item;

    public Request(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public Request setItem(Item item) {
        this.item = item;
        return this;
    }
}
