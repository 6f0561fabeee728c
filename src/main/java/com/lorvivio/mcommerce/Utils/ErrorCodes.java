/*
 * Three failure kinds: false status, null object, unparseable data.
 */
package com.lorvivio.mcommerce.Utils;

public enum ErrorCodes {
    STATUS_FALSE, OBJECT_NULL, CANNOT_PARSE
}
