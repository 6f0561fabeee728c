/*
 * Two-outcome callback: success takes any result object, fail takes ErrorCodes plus message.
 */
package com.lorvivio.mcommerce.NetworkController;

import com.lorvivio.mcommerce.Utils.ErrorCodes;

public interface ResultCallback {
    public void success(Object object);
    public void fail(ErrorCodes errorCode,String msg);

}
