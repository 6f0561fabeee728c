/*
 * Callback through which callAsyn reports each Status and its payload to executePost.
 */
package com.lorvivio.mcommerce.NetworkController;

public interface StatusCallback {
    public void getResult(Status status, Object object);

}
