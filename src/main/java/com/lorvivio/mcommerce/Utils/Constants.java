/*
 * Holds app-wide static state alongside configuration strings. The shared state is an analytics
 * tracker, one HTTP client, the current customer and a favourites map. The configuration covers
 * SharedPreferences names, device and push settings, and server URLs. Endpoint URLs are built
 * once, at class initialization, by appending service names to SERVER_ADDRESS. SERVER_ADDRESS is
 * derived from SERVER_PATH, and the JVM property mcommerce.server_path can override SERVER_PATH.
 * Most fields are non-final, so any code can reassign them. Reassigning SERVER_PATH later does not
 * change any URL already derived from it.
 */
package com.lorvivio.mcommerce.Utils;

import com.google.android.gms.analytics.Tracker;
import com.lorvivio.mcommerce.Pojo.Customer;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;

/**
 * Defining all the constants.
 */

public class Constants {

    /**
     * Not assigned in this class, so it stays null until other code sets it.
     */
    public static Tracker mTracker;
    /**
     * A single client is created at class load and shared by every caller.
     */
    public static AsyncHttpClient asynClient = new AsyncHttpClient();
    public static String basePath;
    public static Customer customer;
    /**
     * Shared mutable map from a String key to a favourite flag.
     */
    public static HashMap<String, Boolean> favouriteProducts = new HashMap<>();

    /////////////////////////////////>>>>>>>>>>>>>>>> Constants<<<<<<<<<<<<<<<<<<<<<////////////////////////



    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Declared final, so the compiler inlines this value into the code that uses it.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    ////APP CONSTANTS
    //GCM Related
    public static String DEVICE_TYPE = "Android";
    public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * A Unicode escape for the Indian rupee sign, used as the currency symbol.
     */
    public static String CURRENCY_SYM = "\u20b9";

    ///////////////////////KEYS ///////////////////////////////////////////////////////////////////////
    public static String API_KEY = "";

    /**
     * Name of the SharedPreferences file. The keys below are stored within it.
     */
    public static String SHARED_PREFERNCE_NAME = "lorvivio_mcommerce";
    public static String SHARED_PREFERNCE_HP = "homepage";
    public static String SHARED_PREFERNCE_CATS = "categories";
    public static String SHARED_PREFERNCE_IS_SECONDTIME = "isSecondtime";
    public static String SHARED_PREFERNCE_CUSTOMER = "customer";
    public static String SHARED_PREFERNCE_CART = "cart";
    public static String MAINSCREEN_CALLBACK = "callback";

    ///////////////////////////////////////// URLs ////////////////////////////////////////////////////////
    public static String SERVER_PATH = System.getProperty("mcommerce.server_path", "https://shop.vendor.example/");

    /**
     * Static initializers run top to bottom, so SERVER_PATH must be declared above this line. If
     * it were not, this qualified reference would read null and produce "nullServiceR/".
     */
    public static String SERVER_ADDRESS = Constants.SERVER_PATH + "ServiceR/";
    public static String SMS_SENDER = "BW-HAVELL";

    public static String APP_VERSION = "1.0";
    /**
     * Both counters are kept as strings that start at "0".
     */
    public static String CART_COUNT = "0";

    public static String NOTIFICATION_COUNT = "0";



    /**
     * Process-wide flag that starts false.
     */
    public static boolean isAppRunning = false;


    /**
     * Each endpoint is SERVER_ADDRESS plus a service name. For example, this one ends in
     * "ServiceR/OtpService".
     */
    public static String GENERATE_OTP = SERVER_ADDRESS + "OtpService";
    /**
     * SIGN_UP and ADD_CUSTOMER resolve to the same addCustomer service.
     */
    public static String SIGN_UP = SERVER_ADDRESS + "addCustomer";
    public static String LOGIN = SERVER_ADDRESS + "login";
    public static String SOCIAL_LOGIN = SERVER_ADDRESS + "sociallogin";
    public static String ADD_CUSTOMER = SERVER_ADDRESS + "addCustomer";
    public static String EDIT_CUSTOMER = SERVER_ADDRESS + "updateCustomer";
    public static String CHANGE_PASSWORD = SERVER_ADDRESS + "changePassword";
    public static String RESET_PASSWORD = SERVER_ADDRESS + "resetPassword";
    public static String SAVE_GCM_REG_ID = SERVER_ADDRESS + "saveDevice";
    /**
     * Has no service name appended, so it equals SERVER_ADDRESS.
     */
    public static String GET_USER_DETAIL = "" + SERVER_ADDRESS;
    public static String PROMOTIONS = SERVER_ADDRESS + "promotion";
    public static String HOMEPAGE_SERVICE = SERVER_ADDRESS + "Homepage_Services";
    public static String GET_ALL_CATEGORIES = SERVER_ADDRESS + "category";
    public static String GET_PRODUCTS = SERVER_ADDRESS + "listing";
    public static String GET_PRODUCT_DETAIL = SERVER_ADDRESS + "getsingleProduct";
    public static String GET_PRODUCT_VARIANTS = SERVER_ADDRESS + "GetProductVarient";

    /**
     * GET_PRODUCTS_SERVICABILITY and GET_PRODUCT_DETAIL_SERVICABILITY both resolve to
     * checkserviceability.
     */
    public static String GET_PRODUCTS_SERVICABILITY = SERVER_ADDRESS + "checkserviceability";
    public static String GET_PRODUCT_DETAIL_SERVICABILITY = SERVER_ADDRESS + "checkserviceability";

    public static String GET_FILTERS = SERVER_ADDRESS + "filters";
    public static String ADD_REVIEW = SERVER_ADDRESS + "addReview";
    public static String GET_PRODUCT_REVIEWS = SERVER_ADDRESS + "getReview";
    public static String ADD_WISHLIST = SERVER_ADDRESS + "addtowishlist";
    public static String GET_WISHLIST = SERVER_ADDRESS + "getwishlist";
    public static String SEARCH_PRODUCT = SERVER_ADDRESS + "searchProduct";
    public static String DELETE_WISHLIST = SERVER_ADDRESS + "removefromwishlist";
    public static String BUY_NOW = SERVER_ADDRESS + "buynow";
    public static String ADD_CART = SERVER_ADDRESS + "addCart";
    public static String GET_CART = SERVER_ADDRESS + "getCart";
    public static String DELETE_FROM_CART = SERVER_ADDRESS + "deleteCart";
    public static String APPLY_COUPON = SERVER_ADDRESS + "applycoupon";
    public static String REMOVE_COUPON = SERVER_ADDRESS + "removecoupon";
    public static String UPDATE_CART = SERVER_ADDRESS + "updateCart";
    public static String GET_ADDRESSES = SERVER_ADDRESS + "getAddress";
    public static String ADD_ADDRESS = SERVER_ADDRESS + "addAddress";
    public static String UPDATE_ADDRESS = SERVER_ADDRESS + "updateAddress";
    public static String DELETE_ADDRESS = SERVER_ADDRESS + "deleteAddress";
    public static String SELECT_ADDRESS = SERVER_ADDRESS + "changedefaultaddress";
    /**
     * Overridable through a JVM property. In the default value, PLACE_ID and API_KEY are literal
     * text, and nothing in this class substitutes them.
     */
    public static String PLACE_DETAILS = System.getProperty("mcommerce.place_details", "https://maps.googleapis.com/maps/api/place/details/json?placeid=PLACE_ID&key=API_KEY");
    public static String PLACE_ORDER = SERVER_ADDRESS + "saveorder";
    public static String PAYMENT_GATEWAY = SERVER_ADDRESS + "GetGatewayDetails";
    public static String GET_ORDERS = SERVER_ADDRESS + "Orderhistory";
    public static String ORDER_SHIPMENT = SERVER_ADDRESS + "OrderShipments";
    public static String ORDER_SHIPMENT_DETAIL = SERVER_ADDRESS + "ShipmentDetails";
    public static String GET_SUBORDERS = SERVER_ADDRESS + "orderdetailbyparent";
    public static String GET_ORDER_ITEM = SERVER_ADDRESS + "customerOrderItemDetail";
    public static String CANCEL_ORDERS = SERVER_ADDRESS + "cancelOrder";
    public static String GET_COUNTERS = SERVER_ADDRESS + "getCounters";
    public static String GET_NOTIFICATION = SERVER_ADDRESS + "getnotifications";


    ///////// OTHER LINKS/////////////
    public static String SERVICE_PORTAL_SERVICE = System.getProperty("mcommerce.service_portal", "http://connect.vendor.example/Services/Service.aspx");

    /**
     * These links are fixed literals, so overriding mcommerce.server_path does not move them.
     */
    public static String SUPPORT = "http://connect.vendor.example/ServiceBO/Connect.aspx";
    public static String DEALER_LOCATOR = "http://www.vendor.example/en/dealer-locator.html";
    public static String FAQ = "http://www.vendor.example/content/vendor/en/faq.html";
    /**
     * Static pages sit directly under SERVER_PATH, not under the ServiceR/ service prefix.
     */
    public static String CONTACT_US = SERVER_PATH + "html/contactus.html";
    public static String TERMS_OF_USE = SERVER_PATH + "html/terms.html";
    public static String PRIVACY_POLICY = SERVER_PATH + "html/privacypolicy.html";
    public static String SHIPPING_POLICY = SERVER_PATH + "html/shippingpolicy.html";
    public static String RETURN_POLICY = SERVER_PATH + "html/returnpolicy.html";
    public static String CANCELLATION_POLICY = SERVER_PATH + "html/Cancellationpolicy.html";
    public static String DISCLAIMER_POLICY = SERVER_PATH + "html/Disclaimer.html";
    ///////////////////////Address ///////////////////////////////////////////////////////////////////////
    public static String COUNTRY = SERVER_ADDRESS + "countrylist";
    public static String ADDRESSBYPINCODE = SERVER_ADDRESS + "addressbypincode";


    public static String ABOUT_LORVIVIO = SERVER_PATH + "html/aboutus.html";


}
