/*
 * Base activity whose subclasses must accept a value through getCallback.
 */
package com.lorvivio.mcommerce.AppComponents;

import android.support.v7.app.AppCompatActivity;

abstract public class BaseActivity extends AppCompatActivity {
    abstract public void getCallback(Object value);
}
