/*
 * Phases executePost's StatusCallback receives: START shows the dialog, FINISH delivers the
 * result.
 */
package com.lorvivio.mcommerce.NetworkController;

public enum Status {
    START,
    FINISH,
}
