// Stand-in for the Facebook SDK's FacebookSdk (sign-in service, not served here): nothing to set up.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
