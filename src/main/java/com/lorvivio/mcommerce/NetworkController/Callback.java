/*
 * Single-method hook through which NetworkController returns a response string, or null.
 */
package com.lorvivio.mcommerce.NetworkController;

public interface Callback {
    public void result(Object result);
}
