/*
 * Names the three levels a cancellation can apply to.
 */
package com.lorvivio.mcommerce.Pojo.Orders;

public enum OrderCancelType {
    PARENT_ORDER,
    SUB_ORDER,
    ITEM
}
