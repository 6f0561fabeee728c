// Stand-in for the Facebook SDK's ShareDialog (sign-in service, not served here): there is no Facebook
// app to share through here, so canShow is false and show does nothing.
package com.facebook.share.widget;

import android.app.Activity;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public void show(Object content) {
    }
}
