/*
 * Static helpers shared across the app's screens: display metrics, the signed-in customer record,
 * order-status rules, action bar setup, local broadcasts to the main screen, Picasso image loading
 * and date and price string reformatting. setMetrics fills the static width and height that
 * getGridHeight later reads together with the static orientation, so metrics must be set before
 * grid sizes are asked for. SaveCustomer, GetCustomer and LogoutCustomer share one
 * SharedPreferences file and key, so what one writes the others see. The image loaders try
 * Picasso's cache first and repeat the request with network allowed only when that fails.
 */
package com.lorvivio.mcommerce.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivio.mcommerce.AppComponents.BaseActivity;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.AppComponents.Signup_Login.LoginLaunchDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.Pojo.Customer;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.SocialSdk.MyFacebookSDK;
import com.lorvivio.mcommerce.SocialSdk.MyGoogleSDk;
import com.infteh.comboseekbar.ComboSeekBar;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UIWidgets {

    /**
     * Display size in pixels, set only by setMetrics; both are 0 until it has run, so
     * getGridHeight returns 0 before that.
     */
    public static int width, height;
    /**
     * Chooses the divisor in getGridHeight; it starts as portrait.
     */
    public static int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Formats the device's current local time with the default time zone and locale, as
     * "yyyy-MM-dd HH:mm:ss" with a 24-hour hour.
     */
    public static String getCurrentDate(Context context) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(c.getTime());
    }

    /**
     * Scales by the display density and truncates toward zero, so 10dp at density 2.625 gives
     * 26.25, returned as 26.
     */
    public static int dpToPx(Context context, int dp) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

    }

    /**
     * Same conversion for fractional dp values; 1.5dp at density 2.0 gives 3.
     */
    public static int dpToPx(Context context, float dp) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

    }

    /**
     * Any exception is printed and swallowed, leaving width and height at their earlier values.
     */
    public static void setMetrics(Activity activity) {
        try {
            DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();

            width = displaymetrics.widthPixels;
            height = displaymetrics.heightPixels;

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores the customer as one JSON string; apply updates the in-memory preferences at once and
     * writes to disk in the background, so a GetCustomer right after sees the new value.
     */
    public static void SaveCustomer(Context context, Customer customer) {
        SharedPreferences shared = context.getSharedPreferences(Constants.SHARED_PREFERNCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();

        editor.putString(Constants.SHARED_PREFERNCE_CUSTOMER, customer.getJsonString());

        editor.apply();
    }

    /**
     * When the key is absent the empty default is not a JSON object, so JSONObject throws, the
     * exception is printed and null is returned; callers therefore get null both for no stored
     * customer and for unreadable data.
     */
    public static Customer GetCustomer(Context context) {
        SharedPreferences shared = context.getSharedPreferences(Constants.SHARED_PREFERNCE_NAME, Context.MODE_PRIVATE);

        Customer customer = null;
        try {
            customer = Customer.build(new JSONObject(shared.getString(Constants.SHARED_PREFERNCE_CUSTOMER, "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return customer;
    }

    /**
     * Picks the progress-bar steps from the status, ignoring case: any cancel or refund status
     * gives the two refund steps, any of the three delivery statuses gives all three delivery
     * steps, and any other status gives an empty list. "Refunded" yields the same two steps as
     * "Cancelled". A null status throws NullPointerException.
     */
    public static List<ComboSeekBar.Dot> getOrderStatues(String status) {

        if (status.equalsIgnoreCase("Cancelled") || status.equalsIgnoreCase("Refund Initiated") || status.equalsIgnoreCase("Refunded")) {
            List<ComboSeekBar.Dot> statues = new ArrayList<>();

            statues.add(new ComboSeekBar.Dot(0, 10, "Cancelled", false));
            statues.add(new ComboSeekBar.Dot(1, 10, "Refund Initiated", false));

            return statues;
        } else if (status.equalsIgnoreCase("Processing") || status.equalsIgnoreCase("Shipped") || status.equalsIgnoreCase("Delivered")) {
            List<ComboSeekBar.Dot> statues = new ArrayList<>();

            statues.add(new ComboSeekBar.Dot(0, 10, "Processing", false));
            statues.add(new ComboSeekBar.Dot(1, 10, "Shipped", false));
            statues.add(new ComboSeekBar.Dot(2, 10, "Delivered", false));

            return statues;
        } else {
            return new ArrayList<>();
        }

    }

    /**
     * Only "Processing", in any case, allows cancelling; every other status, including those in
     * the delivery flow, returns false.
     */
    public static boolean canOrderCancelled(String status) {
        if (status.equalsIgnoreCase("Processing")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns -1 only for "Processing", case ignored, and 0 for every other status.
     */
    public static int getOrderState(String status) {
        if (status.equalsIgnoreCase("Processing")) {
            return -1;
        } else {
            return 0;
        }

    }

    /**
     * commit writes synchronously, so GetCustomer returns null as soon as this returns. The
     * preference is removed before the casts run, so a context that is not a BaseActivity still
     * loses the customer and then throws ClassCastException before either social logout.
     */
    public static void LogoutCustomer(Context context) {
        SharedPreferences shared = context.getSharedPreferences(Constants.SHARED_PREFERNCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.remove(Constants.SHARED_PREFERNCE_CUSTOMER);
        editor.commit();
        new MyFacebookSDK((BaseActivity) context).logout();
        new MyGoogleSDk((BaseActivity) context).logout();
    }

    /**
     * Puts the inflated actionbar layout in the support action bar on a white background and wires
     * the home button; the title argument is not read here.
     */
    public static void changeTitleBar(final AppCompatActivity activity, String title) {
        activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);

        LayoutInflater inflater = activity.getLayoutInflater();
        View toolbar_custom_view = inflater.inflate(R.layout.actionbar, null);
        activity.getSupportActionBar().setCustomView(toolbar_custom_view);

        ActionBar actionBar = activity.getSupportActionBar();

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        activity.getSupportActionBar().setHomeButtonEnabled(true);

        // The custom view is only parented after setCustomView, so this lookup must come after it;
        // zeroing the Toolbar's content insets lets the custom view use the full bar width.
        Toolbar parent = (Toolbar) toolbar_custom_view.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        ((ImageView) actionBar.getCustomView().findViewById(R.id.homeBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the main screen itself the home tap is handed to it directly; elsewhere
                // MainScreen is started with operation "refresh", and FLAG_ACTIVITY_CLEAR_TOP
                // finishes the activities above an existing MainScreen in the task.
                if (activity instanceof MainScreen) {
                    ((MainScreen) activity).getCallback("home");
                } else {
                    Intent intent = new Intent(activity, MainScreen.class);
                    intent.putExtra("operation", "refresh");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }

            }
        });

    }

    /**
     * Black-background variant that shows the title centered; its home button gets an empty
     * listener, so taps on it do nothing.
     */
    public static void changeTitleBarText(final AppCompatActivity activity, String title) {
        activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);

        activity.getSupportActionBar().setCustomView(R.layout.actionbar_with_text);

        ActionBar actionBar = activity.getSupportActionBar();

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        // Reads the parent after setCustomView has attached the layout, then removes the Toolbar
        // insets as in changeTitleBar.
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView text = (TextView) (actionBar.getCustomView().findViewById(R.id.title));
        text.setText(title);
        text.setGravity(Gravity.CENTER);

        ((ImageView) actionBar.getCustomView().findViewById(R.id.homeBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    /**
     * Shows a centered title next to the given drawable; a tap on either the text or the image
     * calls callback.result(null), so a null callback throws only when tapped.
     */
    public static void changeTitleBarTextIcon(final AppCompatActivity activity, String title, int icon, final Callback callback) {
        activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);

        activity.getSupportActionBar().setCustomView(R.layout.actionbar_with_text_icon);

        ActionBar actionBar = activity.getSupportActionBar();

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        activity.getSupportActionBar().setHomeButtonEnabled(true);

        TextView text = (TextView) (actionBar.getCustomView().findViewById(R.id.title));
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);

        ImageView image = (ImageView) (actionBar.getCustomView().findViewById(R.id.title_img));
        image.setImageResource(icon);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.result(null);
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.result(null);
            }
        });

        ((ImageView) actionBar.getCustomView().findViewById(R.id.homeBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }


    /**
     * Returns true as soon as any running task's base activity belongs to this app's package,
     * compared ignoring case, and false when none matches.
     */
    public static boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.baseActivity.getPackageName().equalsIgnoreCase(ctx.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the same bottom gap, in pixels, below every item, the last one included.
     */
    public static class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
            this.mVerticalSpaceHeight = mVerticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = mVerticalSpaceHeight;
        }
    }

    /**
     * Adds the same left gap, in pixels, before every item, the first one included.
     */
    public static class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mHorizontalSpaceWidth;

        public HorizontalSpaceItemDecoration(int mHorizontalSpaceWidth) {
            this.mHorizontalSpaceWidth = mHorizontalSpaceWidth;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = mHorizontalSpaceWidth;
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process registered for
     * MAINSCREEN_CALLBACK get it; they tell requests apart by the "operation" extra.
     */
    public static void refreshCounter(Context context) {
        Intent main = new Intent(Constants.MAINSCREEN_CALLBACK);
        main.putExtra("operation", "refresh_counter");
        LocalBroadcastManager.getInstance(context).sendBroadcast(main);
    }

    /**
     * Same channel as refreshCounter, asking the main screen to show orders.
     */
    public static void showOrders(Context context) {
        Intent main = new Intent(Constants.MAINSCREEN_CALLBACK);
        main.putExtra("operation", "show_orders");
        LocalBroadcastManager.getInstance(context).sendBroadcast(main);
    }

    /**
     * For a 1920px-tall portrait screen this gives about 548.6. For a 1080px-tall landscape
     * screen it gives 432.
     */
    public static float getGridHeight() {
        return (orientation == Configuration.ORIENTATION_PORTRAIT) ? height / 3.5f : height / 2.5f;
    }

    public static void loadImageCropCenter(final Activity activity, String url, final int width, final int height, final ImageView imageView) {

        // A null or empty URL, or the literal text "null", skips the network and shows the grey
        // camera drawable. Spaces become %20; finalUrl exists because url is reassigned and the
        // callback may only capture an effectively final variable.
        if (url != null && !url.isEmpty() && !url.equalsIgnoreCase("null")) {
            url = url.replaceAll(" ", "%20");
            final String finalUrl = url;
            // Try the cache first, fall back to the network on a miss
            PicassoCache.getPicassoInstance(activity).load(finalUrl).placeholder(R.drawable.camera_gry).networkPolicy(NetworkPolicy.OFFLINE).resize(width, height).centerCrop().error(R.drawable.camera_gry).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // Retried without the offline policy, so Picasso may now fetch from the
                    // network; a second failure shows the grey camera drawable.
                    Picasso.with(activity).load(finalUrl).placeholder(R.drawable.camera_gry).resize(width, height).error(R.drawable.camera_gry).centerCrop().into(imageView);
                }
            });
        } else {
            Picasso.with(activity).load(R.drawable.camera_gry).placeholder(R.drawable.camera_gry).resize(width, height).centerCrop().error(R.drawable.camera_gry).into(imageView);
        }
    }

    /**
     * Like loadImageCropCenter but scales the whole image to fit inside width by height. The first
     * cached attempt shows a transparent placeholder, while the network retry shows the grey
     * camera drawable.
     */
    public static void loadImageCropInside(final Activity activity, String url, final int width, final int height, final ImageView imageView) {

        if (url != null && !url.isEmpty() && !url.equalsIgnoreCase("null")) {
            url = url.replaceAll(" ", "%20");
            final String finalUrl = url;
            PicassoCache.getPicassoInstance(activity).load(finalUrl).placeholder(new ColorDrawable(Color.TRANSPARENT)).networkPolicy(NetworkPolicy.OFFLINE).resize(width, height).centerInside().error(R.drawable.camera_gry).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(activity).load(finalUrl).placeholder(R.drawable.camera_gry).resize(width, height).centerInside().error(R.drawable.camera_gry).into(imageView);
                }
            });
        } else {
            Picasso.with(activity).load(R.drawable.camera_gry).placeholder(R.drawable.camera_gry).resize(width, height).centerInside().error(R.drawable.camera_gry).into(imageView);
        }
    }

    /**
     * fit() takes its size from the ImageView's own measured bounds, so no width or height is
     * passed and the request waits until the view has been laid out.
     */
    public static void loadImagefitCenter(final Activity activity, String url, final ImageView imageView) {

        if (url != null && !url.isEmpty() && !url.equalsIgnoreCase("null")) {
            url = url.replaceAll(" ", "%20");
            final String finalUrl = url;
            PicassoCache.getPicassoInstance(activity).load(finalUrl).placeholder(R.drawable.camera_gry).networkPolicy(NetworkPolicy.OFFLINE).fit().error(R.drawable.camera_gry).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(activity).load(finalUrl).placeholder(R.drawable.camera_gry).fit().error(R.drawable.camera_gry).into(imageView);
                }
            });
        } else {
            Picasso.with(activity).load(R.drawable.camera_gry).placeholder(R.drawable.camera_gry).fit().error(R.drawable.camera_gry).into(imageView);
        }
    }

    public static void showCustomToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    // True for a normal-size screen layout
    public static boolean getScreenSize(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    /**
     * True only in landscape; portrait and any other configuration value give false.
     */
    public static boolean getOrientation(Context context) {

        int orientation = context.getResources().getConfiguration().orientation;

        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Does nothing for a null view. When shown, it sets the image and text and replaces the
     * button's listener, so a tap hides the view and then calls callback.result(0); when not shown
     * it is only hidden.
     */
    public static void showNetworkView(final LinearLayout networkView, boolean visibility, int image, String text, final Callback callback) {
        if (networkView != null) {
            if (visibility) {
                networkView.setVisibility(View.VISIBLE);
                TextView txtView = (TextView) networkView.findViewById(R.id.disconnected_text);
                ImageView imgView = (ImageView) (networkView.findViewById(R.id.disconnected_img));
                ImageButton imgBtn = (ImageButton) (networkView.findViewById(R.id.disconnected_btn));
                imgView.setImageResource(image);
                txtView.setText(text);
                imgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        networkView.setVisibility(View.GONE);
                        callback.result(0);
                    }
                });
            } else
                networkView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the login screen as its own activity; the context must be able to start activities.
     */
    public static void ShowLoginDialog(Context context) {
        Intent intent = new Intent(context, LoginLaunchDialog.class);
        context.startActivity(intent);
    }

    /**
     * Reads "yyyy-MM-dd hh:mm:ss" and keeps only the day, short month name and year in the default
     * locale; the time part is parsed but dropped. Text that does not match returns "".
     */
    public static String DateFormatter(String dateString) {
        String endDate = "";
        try {
            Date convertData = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(dateString);
            endDate = new SimpleDateFormat("dd MMM yyyy").format(convertData);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * Reads a 24-hour "yyyy-MM-dd HH:mm" time and prints it as 12-hour with a marker, so hour 14
     * minute 30 comes out as "02:30 PM" after the date. Input without minutes fails to parse and
     * gives "".
     */
    public static String DateTimeFormatter(String dateString) {
        String endDate = "";
        try {
            Date convertData = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateString);
            endDate = new SimpleDateFormat("dd MMM yyyy hh:mm a").format(convertData);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * Turns "yyyy-MM-dd" into "dd/MM/yyyy"; parse reads only the leading date, so trailing text
     * such as a time is ignored, and a failure returns "".
     */
    public static String IsoToSlashedDate(String dateString) {
        String endDate = "";
        try {
            Date convertData = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
            endDate = new SimpleDateFormat("dd/MM/yyyy").format(convertData);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * This is the reverse of IsoToSlashedDate. It turns dd/MM/yyyy back into yyyy-MM-dd and returns
     * "" when the input does not parse.
     */
    public static String SlashedToIsoDate(String dateString) {
        String endDate = "";
        try {
            Date convertData = new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
            endDate = new SimpleDateFormat("yyyy-MM-dd").format(convertData);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * Parses as float and truncates toward zero, so "199.99" gives "199" and "-2.5" gives "-2".
     * Float rounding shows on large values: "16777217" becomes "16777216". Unparseable text or
     * null is caught and returned unchanged.
     */
    public static String ChangePrice(String taeget_price) {
        try {

            float price = Float.parseFloat(taeget_price);

            return String.valueOf((int) price);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return taeget_price;
    }
}
