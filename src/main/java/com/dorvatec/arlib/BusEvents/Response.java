/*
 * Carries a single Item, with a getter and a setter that returns this, so calls can be chained.
 */
package com.dorvatec.arlib.BusEvents;

import com.dorvatec.arlib.Item;

public class Response {
    private Item item;

    public Response(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public Response setItem(Item item) {
        this.item = item;
        return this;
    }
}
