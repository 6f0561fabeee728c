/*
 * Static device helpers: a screen-size bucket, screen dimensions, comma joining, a connectivity
 * check and a dialog width. getDialogWidth depends on the exact bucket strings that getScreenSize
 * returns.
 */
package com.lorvivio.mcommerce.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * DeviceInfo get some info from a device
 */


public class DeviceInfo {

    private static int width;


    public static String getScreenSize(Context context) {
        String screenSize = "normal";
        try {

            int screenLayout = context.getResources().getConfiguration().screenLayout;
            // The mask keeps only the size bits and discards the other layout flags.
            screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
            switch (screenLayout) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // Undefined or unknown sizes fall through to "small". The initial "normal" is
                // returned only if an exception occurs.
                default:
                    screenSize = "small";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    screenSize = "normal";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    screenSize = "large";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    screenSize = "xLarge";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return screenSize;
    }

    public static int getScreenHeight(Activity activity) {
        // Screen height minus 48dp

        int deviceHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // 48dp is converted to pixels for this device's density before it is subtracted.
        int navBarHeight = UIWidgets.dpToPx(activity.getApplicationContext(), 48);
        return deviceHeight - navBarHeight;
    }


    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getCSV(ArrayList<String> list) {
        // An empty list yields an empty string.
        return TextUtils.join(",", list);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo[] netInfoArray = connectivityManager
                    .getAllNetworkInfo();
            if (netInfoArray != null) {
                for (int index = 0; index < netInfoArray.length; index++) {
                    // Returns true at the first network reported CONNECTED. It returns false when
                    // the manager or the array is null, or when no network is connected.
                    if (netInfoArray[index].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Small and normal screens get MATCH_PARENT. Larger screens get a fixed width of 400dp.
     */
    public static int getDialogWidth(Activity activity) {
        String screenSize = DeviceInfo.getScreenSize(activity);
        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        // The comparison ignores case, so "xLarge" and "large" both take the 400dp branch.
        if (screenSize.equalsIgnoreCase("normal") || screenSize.equalsIgnoreCase("small")) {
            dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            dialogWidth = UIWidgets.dpToPx(activity, 400);
        }
        return dialogWidth;

    }


}
