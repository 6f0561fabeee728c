/*
 * Turns app actions such as account sign-up and login, catalog browsing, wishlist, cart, checkout,
 * address, order and notification calls into HTTP requests, and hands each outcome back through a
 * ResultCallback. Most public methods build a JSONObject, put its text into a single form field
 * named "data", and send it through callNetwork or callAsynNetwork. Those helpers unwrap the
 * server's status/data/message envelope before the method's own inner callback turns "data" into
 * model objects, lists or plain strings. Many methods read the customer's email from the shared
 * static Constants.customer, so that field must be set before they run. servicePortal and
 * getPlaceDetail skip the envelope helpers and read their replies themselves.
 */
package com.lorvivio.mcommerce;

import android.content.Context;

import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.NetworkController;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.Pojo.Cart.Cart;
import com.lorvivio.mcommerce.Pojo.Cart.CartItem;
import com.lorvivio.mcommerce.Pojo.Cart.PlaceOrder;
import com.lorvivio.mcommerce.Pojo.Catalog.ProductDetail;
import com.lorvivio.mcommerce.Pojo.Catalog.ProductMini;
import com.lorvivio.mcommerce.Pojo.Catalog.Rating_Review;
import com.lorvivio.mcommerce.Pojo.Customer;
import com.lorvivio.mcommerce.Pojo.Filter;
import com.lorvivio.mcommerce.Pojo.Notification;
import com.lorvivio.mcommerce.Pojo.Orders.Order;
import com.lorvivio.mcommerce.Pojo.Orders.OrderCancelType;
import com.lorvivio.mcommerce.Pojo.Orders.OrderItemDetail;
import com.lorvivio.mcommerce.Pojo.Orders.OrderShipment;
import com.lorvivio.mcommerce.Pojo.Orders.OrderShipmentDetail;
import com.lorvivio.mcommerce.Pojo.ProductListing;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Services.
 */
public class Services {

    /**
     * Sends a POST through a fresh NetworkController and reads the reply as an envelope. The
     * result is turned into text, parsed as a JSONObject, and its "status" decides the route.
     * Status 1 passes the raw "data" value to success. Because org.json's get can return a
     * JSONObject, JSONArray, String, number or JSONObject.NULL, each public method converts that
     * value itself. Any other status passes "message" to fail with STATUS_FALSE.
     */
    private void callNetwork(Context context, String url, RequestParams params, final ResultCallback resultCallback) {
        // A new controller is made for every request, and Services has no fields of its own, so
        // nothing in this class carries state from one call to the next.
        final NetworkController networkController = new NetworkController(context);
        networkController.executePost(url, params, new Callback() {
            @Override
            public void result(Object result) {
                if (result != null) {
                    try {
                        // Example: a reply of {"status":1,"data":[{"a":1}]} yields success with a
                        // JSONArray, while {"status":0,"message":"Invalid"} yields
                        // fail(STATUS_FALSE, "Invalid"). Reply text that is not a JSON object
                        // throws here and ends in CANNOT_PARSE.
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // getInt throws when "status" is absent or cannot be read as an int. That
                        // lands in the catch below rather than in either branch.
                        if (jsonObject.getInt("status") == 1) {
                            // A reply with status 1 but no "data" key throws from get and is
                            // reported as CANNOT_PARSE, not as success.
                            resultCallback.success(jsonObject.get("data"));
                        } else {
                            // If a failing reply has no "message" key, getString throws. The
                            // caller then sees CANNOT_PARSE with the local parse_error text
                            // instead of STATUS_FALSE.
                            resultCallback.fail(ErrorCodes.STATUS_FALSE, jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        // The try block also covers the resultCallback.success call above. An
                        // exception thrown inside a caller's success handler is therefore reported
                        // to that same caller as a CANNOT_PARSE fail, after its success code has
                        // already begun.
                        e.printStackTrace();
                        resultCallback.fail(ErrorCodes.CANNOT_PARSE, context.getResources().getString(R.string.parse_error));
                    }
                } else {
                    // A null result from the controller is reported as OBJECT_NULL with the local
                    // data_not_found text, and no parse is attempted.
                    resultCallback.fail(ErrorCodes.OBJECT_NULL, context.getResources().getString(R.string.data_not_found));
                }
            }
        });
    }

    /**
     * Uses the same envelope handling as callNetwork, down to the error codes and message
     * resources, but the request goes through executeAsynPost instead of executePost. Any change
     * to envelope parsing has to be made in both helpers to keep callers of either one seeing the
     * same results.
     */
    private void callAsynNetwork(Context context, String url, RequestParams params, final ResultCallback resultCallback) {
        final NetworkController networkController = new NetworkController(context);
        // As in callNetwork, a fresh controller is created per request and captured only by this
        // callback.
        networkController.executeAsynPost(url, params, new Callback() {
            @Override
            public void result(Object result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        if (jsonObject.getInt("status") == 1) {
                            resultCallback.success(jsonObject.get("data"));
                        } else {
                            resultCallback.fail(ErrorCodes.STATUS_FALSE, jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultCallback.fail(ErrorCodes.CANNOT_PARSE, context.getResources().getString(R.string.parse_error));
                    }
                } else {
                    resultCallback.fail(ErrorCodes.OBJECT_NULL, context.getResources().getString(R.string.data_not_found));
                }
            }
        });
    }

    /**
     * Save gcm id.
     *
     * @param context        the context
     * @param id             the id
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void saveGCMId(final Context context, String id, final ResultCallback resultCallback) throws JSONException {
        // Sends {"device_id": id, "device_type": Constants.DEVICE_TYPE} through the asynchronous
        // helper. It does not read Constants.customer, so it can run before a customer is set.
        String url = Constants.SAVE_GCM_REG_ID;
        JSONObject obj = new JSONObject();
        obj.put("device_id", id);
        obj.put("device_type", Constants.DEVICE_TYPE);
        RequestParams params = new RequestParams();
        // The server reads the payload from one form field named "data" that holds the JSON text,
        // not from separate form fields. Every method here that calls the two helpers follows this
        // convention, except getCategories, which sends no field at all.
        params.put("data", obj.toString());
        callAsynNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                // The data value is flattened to text, so the caller always gets a String. A JSON
                // null data value arrives as the four-character string "null".
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Generate otp.
     *
     * @param context        the context
     * @param phone          the phone
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void generateOtp(final Context context, String phone, final ResultCallback resultCallback)
            throws JSONException {
        // The payload is {"mobile": phone}. Like the other calls made before a customer exists, it
        // does not touch Constants.customer.
        String url = Constants.GENERATE_OTP;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        obj.put("mobile", phone);
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                // The data value is forwarded untouched, so its Java type is whatever org.json
                // produced for the server's "data" entry.
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });

    }

    /**
     * Signup.
     *
     * @param context        the context
     * @param fName          the f name
     * @param lName          the l name
     * @param email          the email
     * @param phone          the phone
     * @param pass           the pass
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void signup(final Context context, String fName, String lName, String email, String phone, String pass, final ResultCallback resultCallback) throws JSONException {
        // The five fields go into one flat object with no checks or trimming here. A null argument
        // is dropped rather than sent, because org.json's put with a null value removes that key.
        String url = Constants.SIGN_UP;
        JSONObject obj = new JSONObject();
        obj.put("email", email);
        obj.put("password", pass);
        obj.put("mobile", phone);
        obj.put("firstname", fName);
        obj.put("lastname", lName);
        RequestParams params = new RequestParams();
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                try {
                    // The data value is printed and reparsed as a JSONObject. A "data" that is an
                    // array, a plain string or JSON null therefore fails here and is reported as
                    // CANNOT_PARSE, as is any JSONException thrown by Customer.build.
                    resultCallback.success(Customer.build(new JSONObject(obj.toString())));
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCallback.fail(ErrorCodes.CANNOT_PARSE, context.getResources().getString(R.string.parse_error));
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Add customer.
     *
     * @param context        the context
     * @param customerObj    the customer obj
     * @param resultCallback the result callback
     */
    public void addCustomer(final Context context, JSONObject customerObj, final ResultCallback resultCallback) {
        // The caller's JSONObject is sent as the whole payload with nothing added, so it must
        // already hold every field the server expects. A null customerObj throws
        // NullPointerException before any request is made.
        String url = Constants.ADD_CUSTOMER;
        RequestParams params = new RequestParams();
        params.put("data", customerObj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                try {
                    // Reply handling matches signup: the data must be a customer object, or the
                    // caller gets CANNOT_PARSE with the parse_error text.
                    resultCallback.success(Customer.build(new JSONObject(obj.toString())));
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCallback.fail(ErrorCodes.CANNOT_PARSE, context.getResources().getString(R.string.parse_error));
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Login.
     *
     * @param context        the context
     * @param userName       the user name
     * @param pass           the pass
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void login(final Context context, String userName, String pass, final ResultCallback resultCallback) throws JSONException {
        // The credentials go under "username" and "password". The reply becomes a Customer in the
        // same way as in signup, and nothing in this method stores it in Constants.customer.
        String url = Constants.LOGIN;
        JSONObject obj = new JSONObject();
        obj.put("username", userName);
        obj.put("password", pass);
        RequestParams params = new RequestParams();
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                try {
                    resultCallback.success(Customer.build(new JSONObject(obj.toString())));
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCallback.fail(ErrorCodes.CANNOT_PARSE, context.getResources().getString(R.string.parse_error));
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Social login.
     *
     * @param context        the context
     * @param id             the id
     * @param email          the email
     * @param firstName      the first name
     * @param type           the type
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void socialLogin(final Context context, String id, String email, String firstName, String type, final ResultCallback resultCallback) throws JSONException {
        // The four fields are sent flat. type is passed through as given, with no check here
        // against any fixed set of values.
        String url = Constants.SOCIAL_LOGIN;
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("email", email);
        obj.put("firstname", firstName);
        obj.put("type", type);
        RequestParams params = new RequestParams();
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                try {
                    resultCallback.success(Customer.build(new JSONObject(obj.toString())));
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCallback.fail(ErrorCodes.CANNOT_PARSE, context.getResources().getString(R.string.parse_error));
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Edit customer.
     *
     * @param context        the context
     * @param fName          the f name
     * @param lName          the l name
     * @param dob            the date of birth, yyyy-MM-dd
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void editCustomer(final Context context, String fName, String lName, String dob, final ResultCallback resultCallback) throws JSONException {
        // The names and dob are sent as the caller's strings, with no format check in this method.
        String url = Constants.EDIT_CUSTOMER;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        obj.put("firstname", fName);
        obj.put("lastname", lName);
        obj.put("dob", dob);
        // The names and date of birth come from the caller. The email is taken from
        // Constants.customer, which must be set.
        obj.put("email", Constants.customer.getEmail());
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                try {
                    // The updated Customer is built from the reply and handed to the caller.
                    // Nothing here writes it back to Constants.customer, so callers that want the
                    // shared copy refreshed must do that themselves.
                    resultCallback.success(Customer.build(new JSONObject(obj.toString())));
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCallback.fail(ErrorCodes.CANNOT_PARSE, context.getResources().getString(R.string.parse_error));
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Change pass.
     *
     * @param context        the context
     * @param oldPass        the old pass
     * @param newPass        the new pass
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void changePass(final Context context, String oldPass, String newPass, final ResultCallback resultCallback) throws JSONException {
        // The email is read from Constants.customer, which must be non-null or getEmail throws
        // NullPointerException before any request. The old password goes under "password" and the
        // new one under "newpassword".
        String url = Constants.CHANGE_PASSWORD;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        obj.put("email", Constants.customer.getEmail());
        obj.put("password", oldPass);
        obj.put("newpassword", newPass);
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                // The data value is turned into text, so callers get a String, and a JSON null
                // data value arrives as "null".
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Reset pass.
     *
     * @param context        the context
     * @param email          the email
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void resetPass(final Context context, String email, final ResultCallback resultCallback) throws JSONException {
        // Unlike changePass, this takes the email from its argument, so it works while
        // Constants.customer is still null.
        String url = Constants.RESET_PASSWORD;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        obj.put("email", email);
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets categories.
     *
     * @param context        the context
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void getCategories(Context context, final ResultCallback resultCallback) throws JSONException {
        // No "data" field is added. The request carries empty form params and goes through the
        // asynchronous helper.
        String url = Constants.GET_ALL_CATEGORIES;
        RequestParams params = new RequestParams();
        callAsynNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                // The data value is forwarded raw, so the caller parses the category structure
                // itself.
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });

    }

    /**
     * Gets product listing.
     *
     * @param context         the context
     * @param category_id     the category id
     * @param pageNo          the page no
     * @param filters         the filters
     * @param sortBy          the sort by
     * @param order           the order
     * @param resultCallback  the result callback
     * @throws JSONException the json exception
     */
    public void getProductListing(Context context, String category_id, String pageNo, JSONObject filters, String sortBy, String order, final ResultCallback resultCallback) throws JSONException {
        // Builds {"email","category_id","page","filter","sortby","order"}. pageNo travels as a
        // string here, while getOrders sends its page as a JSON number.
        String url = Constants.GET_PRODUCTS;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        // When no customer is set, an empty email is sent, so listings can load before a customer
        // exists instead of throwing.
        if (Constants.customer != null)
            obj.put("email", Constants.customer.getEmail());
        else
            obj.put("email", "");
        obj.put("category_id", category_id);
        obj.put("page", pageNo);
        // filters is nested as a JSON object, not as its text. Passing null for filters, sortBy or
        // order removes that key from the payload, because org.json's put with a null value
        // deletes the mapping.
        obj.put("filter", filters);
        obj.put("sortby", sortBy);
        obj.put("order", order);
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                // The empty ProductListing is the fallback. On a parse error the caller still gets
                // success and cannot tell a bad reply from an empty listing.
                ProductListing productListing = new ProductListing();
                try {
                    JSONObject object = new JSONObject(obj.toString());
                    productListing = ProductListing.build(object);
                    resultCallback.success(productListing);
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCallback.success(productListing);
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets search products.
     *
     * @param context        the context
     * @param text           the text
     * @param cat_id         the cat id
     * @param pageNo         the page no
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void getSearchProducts(Context context, String text, String cat_id, String pageNo, final ResultCallback resultCallback) throws JSONException {
        // Unlike getProductListing, the email is read without a null check, so Constants.customer
        // must be set or this throws NullPointerException before the request. The search text goes
        // under the key "SearchProduct".
        String url = Constants.SEARCH_PRODUCT;
        JSONObject obj = new JSONObject();
        obj.put("email", Constants.customer.getEmail());
        obj.put("SearchProduct", text);
        obj.put("category_id", cat_id);
        obj.put("page", pageNo);
        RequestParams params = new RequestParams();
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                ProductListing productListing = new ProductListing();
                try {
                    JSONObject object = new JSONObject(obj.toString());
                    // Uses ProductListing.buildSearch rather than build, so search replies and
                    // category replies go through different builders.
                    productListing = ProductListing.buildSearch(object);
                    resultCallback.success(productListing);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // As with category listings, a parse error is delivered as success with an
                    // empty ProductListing.
                    resultCallback.success(productListing);
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets filters.
     *
     * @param context        the context
     * @param catId          the cat id
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void getFilters(Context context, String catId, final ResultCallback resultCallback) throws JSONException {
        // Sends only the category id. The reply is expected to be an object whose "filters" array
        // holds one entry per filter.
        String url = Constants.GET_FILTERS;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        obj.put("category_id", catId);
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                List<Filter> filters = new ArrayList<>();
                try {
                    JSONObject objects = new JSONObject(obj.toString());
                    // A data value without a "filters" array throws here, and the still-empty list
                    // is delivered as success.
                    JSONArray array = objects.getJSONArray("filters");
                    for (int i = 0; i < array.length(); i++) {
                        filters.add(Filter.build(array.getJSONObject(i)));
                    }
                    resultCallback.success(filters);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The list can be partial. If the third filter fails to build, the first two
                    // are still delivered as a success, with no sign that entries are missing.
                    resultCallback.success(filters);
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Collects each element of a JSON array as a String, in array order. A null array gives an
     * empty list. A JSONException from getString propagates to the caller, and the strings
     * collected so far are lost.
     */
    private List<String> getImageUrls(JSONArray jsonArray) throws JSONException {
        List<String> imageURLs = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                imageURLs.add(jsonArray.getString(i));
            }
        }
        return imageURLs;
    }

    /**
     * Gets product detail.
     *
     * @param context        the context
     * @param sku            the sku
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void getProductDetail(Context context, String sku, final ResultCallback resultCallback) throws JSONException {
        // Sends the sku with the customer's email, or an empty email when no customer is set, so
        // product detail can load without a customer.
        String url = Constants.GET_PRODUCT_DETAIL;
        JSONObject obj = new JSONObject();
        obj.put("sku", sku);
        if (Constants.customer != null)
            obj.put("email", Constants.customer.getEmail());
        else
            obj.put("email", "");
        RequestParams params = new RequestParams();
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                // This default object is never delivered. On a parse failure success receives null
                // instead, so callers must null-check the result.
                ProductDetail detail = new ProductDetail();
                try {
                    detail = ProductDetail.build(new JSONObject(obj.toString()));
                    resultCallback.success(detail);
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCallback.success(null);
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets product variants.
     *
     * @param context        the context
     * @param sku            the sku
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void getProductVariants(Context context, String sku, final ResultCallback resultCallback) throws JSONException {
        // The sku goes under the "product" key, and the request goes through the asynchronous
        // helper.
        String url = Constants.GET_PRODUCT_VARIANTS;
        JSONObject obj = new JSONObject();
        obj.put("product", sku);
        RequestParams params = new RequestParams();
        params.put("data", obj.toString());
        callAsynNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                List<ProductMini> products = new ArrayList<>();
                // The callback fires only when data is already a JSONArray. Any other data type,
                // including an object or string, leaves the caller with neither success nor fail.
                if (obj instanceof JSONArray) {
                    JSONArray array = (JSONArray) obj;
                    for (int i = 0; i < array.length(); i++) {
                        // Each element has its own try, so a bad entry is skipped and the rest are
                        // kept. For example, with three entries where the second is not an object,
                        // the caller gets a list of two variants.
                        try {
                            JSONObject object = array.getJSONObject(i);
                            products.add(ProductMini.buildVariant(object));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    resultCallback.success(products);
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Check products servicability.
     *
     * @param context        the context
     * @param pincode        the pincode
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void check_products_servicability(Context context, String pincode, final ResultCallback resultCallback) throws JSONException {
        // Sends only the pincode and returns the data as text. The cart variant below posts to the
        // same URL with extra fields.
        String url = Constants.GET_PRODUCTS_SERVICABILITY;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        obj.put("pincode", pincode);
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Check products servicability cart.
     *
     * @param context        the context
     * @param pincode        the pincode
     * @param cartItems      the cart items
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void check_products_servicability_cart(Context context, String pincode, List<CartItem> cartItems, final ResultCallback resultCallback) throws JSONException {
        // Shares the servicability URL with check_products_servicability and adds "cart":"true" (a
        // string, not a boolean) plus a qty_check array that tells the server which items and
        // quantities to check.
        String url = Constants.GET_PRODUCTS_SERVICABILITY;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        JSONObject qty_check = null;
        JSONArray array = new JSONArray();
        // Each cart item becomes {"sku","qty","name"}, in list order. A fresh object per pass
        // keeps the array entries separate even though the variable is declared outside the loop.
        // An empty list sends an empty array, and a null list throws NullPointerException.
        for (CartItem cartItem : cartItems) {
            qty_check = new JSONObject();
            qty_check.put("sku", cartItem.getSku());
            qty_check.put("qty", cartItem.getQty());
            qty_check.put("name", cartItem.getName());
            array.put(qty_check);
        }
        obj.put("pincode", pincode);
        obj.put("cart", "true");
        obj.put("qty_check", array);
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Check product detail servicability.
     *
     * @param context        the context
     * @param pincode        the pincode
     * @param sku            the sku
     * @param name           the name
     * @param qty            the qty
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void check_product_detail_servicability(Context context, String pincode, String sku, String name, String qty, final ResultCallback resultCallback) throws JSONException {
        // Posts to a separate detail URL with the same qty_check shape as the cart check, but with
        // exactly one entry built from the arguments and no "cart" key. qty is sent as the
        // caller's string, not as a number.
        String url = Constants.GET_PRODUCT_DETAIL_SERVICABILITY;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        JSONObject qty_check = null;
        JSONArray array = new JSONArray();
        qty_check = new JSONObject();
        qty_check.put("sku", sku);
        qty_check.put("qty", qty);
        qty_check.put("name", name);
        array.put(qty_check);
        obj.put("pincode", pincode);
        obj.put("qty_check", array);
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Add review.
     *
     * @param context        the context
     * @param sku            the sku
     * @param title          the title
     * @param detail         the detail
     * @param rating         the rating
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void addReview(Context context, String sku, String title, String detail, String rating, final ResultCallback resultCallback) throws JSONException {
        // Requires Constants.customer. The rating is sent as a string, with no range check in this
        // method.
        String url = Constants.ADD_REVIEW;
        JSONObject obj = new JSONObject();
        obj.put("email", Constants.customer.getEmail());
        obj.put("sku", sku);
        obj.put("title", title);
        obj.put("detail", detail);
        obj.put("rating", rating);
        RequestParams params = new RequestParams();
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets product review.
     *
     * @param context        the context
     * @param sku            the sku
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void getProductReview(Context context, String sku, final ResultCallback resultCallback) throws JSONException {
        // Fetches reviews by sku alone, without an email, so it works with or without a customer
        // set.
        String url = Constants.GET_PRODUCT_REVIEWS;
        JSONObject obj = new JSONObject();
        obj.put("sku", sku);
        RequestParams params = new RequestParams();
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                // The catch takes every Exception, and the success call sits after it, outside the
                // try. Once the envelope succeeds, the caller always gets success, with an empty
                // Rating_Review if building failed.
                Rating_Review review = new Rating_Review();
                try {
                    review = Rating_Review.build(new JSONObject(obj.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resultCallback.success(review);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Add to wishlist.
     *
     * @param context        the context
     * @param sku            the sku
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void addToWishlist(Context context, String sku, final ResultCallback resultCallback) throws JSONException {
        // Sends the sku and the customer's email to the wishlist-add URL. Constants.customer must
        // be set.
        String url = Constants.ADD_WISHLIST;
        JSONObject obj = new JSONObject();
        obj.put("sku", sku);
        obj.put("email", Constants.customer.getEmail());
        RequestParams params = new RequestParams();
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Move to wishlist.
     *
     * @param context         the context
     * @param sku             the sku
     * @param cartItemId      the cart item id
     * @param resultCallback  the result callback
     * @throws JSONException the json exception
     */
    public void moveToWishlist(Context context, String sku, String cartItemId, final ResultCallback resultCallback) throws JSONException {
        // Posts to the same URL as addToWishlist. The only payload difference is the extra
        // "cart_item_id", which lets the server tie the wishlist entry to an existing cart line.
        String url = Constants.ADD_WISHLIST;
        JSONObject obj = new JSONObject();
        obj.put("sku", sku);
        obj.put("cart_item_id", cartItemId);
        obj.put("email", Constants.customer.getEmail());
        RequestParams params = new RequestParams();
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets wishlist.
     *
     * @param context         the context
     * @param resultCallback  the result callback
     * @throws JSONException the json exception
     */
    public void getWishlist(Context context, final ResultCallback resultCallback) throws JSONException {
        // Requires Constants.customer, and sends only the email.
        String url = Constants.GET_WISHLIST;
        JSONObject obj = new JSONObject();
        obj.put("email", Constants.customer.getEmail());
        RequestParams params = new RequestParams();
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                List<ProductMini> products = new ArrayList<>();
                try {
                    // The data must be a JSON array. An object or empty string throws, and an
                    // empty list is delivered as success. A failure partway through the loop
                    // delivers the items built so far.
                    JSONArray array = new JSONArray(obj.toString());
                    for (int i = 0; i < array.length(); i++) {
                        // Wishlist entries use ProductMini.build, while getProductVariants uses
                        // ProductMini.buildVariant for its entries.
                        products.add(ProductMini.build(array.getJSONObject(i)));
                    }
                    resultCallback.success(products);
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCallback.success(products);
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Removefrom wishlist.
     *
     * @param context         the context
     * @param sku             the sku
     * @param resultCallback  the result callback
     * @throws JSONException the json exception
     */
    public void removefromWishlist(Context context, String sku, final ResultCallback resultCallback) throws JSONException {
        // The data value is forwarded raw rather than as text, unlike addToWishlist.
        String url = Constants.DELETE_WISHLIST;
        JSONObject obj = new JSONObject();
        obj.put("sku", sku);
        obj.put("email", Constants.customer.getEmail());
        RequestParams params = new RequestParams();
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Buy now.
     *
     * @param context        the context
     * @param sku            the sku
     * @param qty            the qty
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void BuyNow(Context context, String sku, String qty, final ResultCallback resultCallback) throws JSONException {
        // The payload nests the fields one level down, as {"customer":{"email","sku","qty"}}. The
        // local named customer holds that inner JSONObject, not a Customer model.
        String url = Constants.BUY_NOW;
        RequestParams params = new RequestParams();
        JSONObject customer = new JSONObject();
        customer.put("email", Constants.customer.getEmail());
        customer.put("sku", sku);
        customer.put("qty", qty);
        JSONObject data = new JSONObject();
        data.put("customer", customer);
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Add cart.
     *
     * @param context        the context
     * @param products       the products
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void addCart(Context context, List<ProductMini> products, final ResultCallback resultCallback) throws JSONException {
        // Each product is serialised by its own toJSON into the "Products" array, in list order.
        // The email is a sibling key at the top level, so Constants.customer must be set.
        String url = Constants.ADD_CART;
        RequestParams params = new RequestParams();
        JSONArray productArray = new JSONArray();
        for (ProductMini product : products) {
            product.setQty(product.getQty());
            productArray.put(product.toJSON());
        }
        JSONObject data = new JSONObject();
        data.put("Products", productArray);
        data.put("email", Constants.customer.getEmail());
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                // Success carries null. Callers re-read the cart if they need its contents.
                resultCallback.success(null);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets cart.
     *
     * @param context         the context
     * @param resultCallback  the result callback
     * @throws JSONException the json exception
     */
    public void getCart(Context context, final ResultCallback resultCallback) throws JSONException {
        // Sends only the customer's email. The reply's data decides between an empty cart and a
        // parsed one.
        String url = Constants.GET_CART;
        RequestParams params = new RequestParams();
        JSONObject data = new JSONObject();
        data.put("email", Constants.customer.getEmail());
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                try {
                    // An empty "data" string or JSONObject.NULL maps to the empty cart. Anything
                    // else must parse as a JSON object.
                    if (obj.toString().isEmpty() || obj == JSONObject.NULL)
                        resultCallback.success(Cart.buildEmptyCart());
                    else
                        resultCallback.success(Cart.build(new JSONObject(obj.toString())));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the list fetches, a cart that cannot be parsed is reported as fail
                    // with CANNOT_PARSE, not as an empty success.
                    resultCallback.fail(ErrorCodes.CANNOT_PARSE, context.getResources().getString(R.string.parse_error));
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Deletefrom cart.
     *
     * @param context         the context
     * @param cartId          the cart id
     * @param resultCallback  the result callback
     * @throws JSONException the json exception
     */
    public void deletefromCart(Context context, String cartId, final ResultCallback resultCallback) throws JSONException {
        // Sends cart_id with the customer's email and returns the data as text.
        String url = Constants.DELETE_FROM_CART;
        RequestParams params = new RequestParams();
        JSONObject data = new JSONObject();
        data.put("email", Constants.customer.getEmail());
        data.put("cart_id", cartId);
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Apply coupon.
     *
     * @param context        the context
     * @param couponCode     the coupon code
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void applyCoupon(Context context, String couponCode, final ResultCallback resultCallback) throws JSONException {
        // The coupon goes under "couponCode". removeCoupon sends the same two keys to a different
        // URL.
        String url = Constants.APPLY_COUPON;
        RequestParams params = new RequestParams();
        JSONObject data = new JSONObject();
        data.put("email", Constants.customer.getEmail());
        data.put("couponCode", couponCode);
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Update cart.
     *
     * @param context         the context
     * @param cartItems       the cart items
     * @param resultCallback  the result callback
     * @throws JSONException the json exception
     */
    public void updateCart(Context context, List<CartItem> cartItems, final ResultCallback resultCallback) throws JSONException {
        // Uses the same top-level shape as addCart, "Products" plus "email", but each entry comes
        // from CartItem.getCartJSON instead of ProductMini.toJSON.
        String url = Constants.UPDATE_CART;
        RequestParams params = new RequestParams();
        JSONArray productArray = new JSONArray();
        for (CartItem cartItem : cartItems) {
            productArray.put(cartItem.getCartJSON());
        }
        JSONObject data = new JSONObject();
        data.put("Products", productArray);
        data.put("email", Constants.customer.getEmail());
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Place order.
     *
     * @param context        the context
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void placeOrder(Context context, final ResultCallback resultCallback) throws JSONException {
        // The payload is {"customer":{"email"},"Version":"3"}, with the version as a string key
        // beside the nested customer object. getHomeCategories sends the same version key.
        String url = Constants.PLACE_ORDER;
        RequestParams params = new RequestParams();
        JSONObject cart = new JSONObject();
        cart.put("email", Constants.customer.getEmail());
        JSONObject data = new JSONObject();
        data.put("customer", cart);
        data.put("Version", "3");
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                try {
                    // The reply must be an object that PlaceOrder.build accepts. Otherwise the
                    // caller gets fail with CANNOT_PARSE, not an empty order.
                    resultCallback.success(PlaceOrder.build(new JSONObject(obj.toString())));
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCallback.fail(ErrorCodes.CANNOT_PARSE, context.getResources().getString(R.string.parse_error));
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets all address.
     *
     * @param context         the context
     * @param resultCallback  the result callback
     * @throws JSONException the json exception
     */
    public void getAllAddress(Context context, final ResultCallback resultCallback) throws JSONException {
        // Requires Constants.customer and sends only the email.
        String url = Constants.GET_ADDRESSES;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        obj.put("email", Constants.customer.getEmail());
        params.put("data", obj.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                List<Address> addresses = new ArrayList<>();
                try {
                    // Three empty forms are skipped before parsing, and each gives an empty list:
                    // a null value, the text "null" that JSONObject.NULL prints as, and an empty
                    // string.
                    if (obj != null && !obj.toString().equalsIgnoreCase("null") && !obj.toString().isEmpty()) {
                        JSONArray arrays = new JSONArray(obj.toString());
                        for (int i = 0; i < arrays.length(); i++) {
                            addresses.add(Address.build(arrays.getJSONObject(i)));
                        }
                    }
                } catch (Exception e) {
                    // Every exception is swallowed, and success is sent with whatever addresses
                    // were built before it. Once the envelope succeeds, this call never reports
                    // fail.
                    e.printStackTrace();
                }
                resultCallback.success(addresses);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Service portal.
     *
     * @param context         the context
     * @param number          the number
     * @param resultCallback  the result callback
     * @throws JSONException the json exception
     */
    public void servicePortal(final Context context, String number, final ResultCallback resultCallback) throws JSONException {
        // Talks to a separate service that does not use the status/data envelope. The request uses
        // plain form fields instead of a JSON "data" field, and the reply is read inline below.
        String url = Constants.SERVICE_PORTAL_SERVICE;
        RequestParams params = new RequestParams();
        // The field name contains a space and is sent exactly as written, together with the phone
        // number under "strPhoneNumber".
        params.put("Method Name", "GETCUSTOMERINFORMATIONBYMOBILE");
        params.put("strPhoneNumber", number);
        final NetworkController networkController = new NetworkController(context);
        networkController.executePost(url, params, new Callback() {
            @Override
            public void result(Object result) {
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result.toString());
                        // Success requires a "Status" array whose first object has "Message" equal
                        // to "1", ignoring case. A missing array or key throws and becomes
                        // CANNOT_PARSE.
                        boolean status = object.getJSONArray("Status").getJSONObject(0).getString("Message").equalsIgnoreCase("1");
                        if (status) {
                            JSONArray array = object.getJSONArray("Account");
                            // Only the first Account entry is passed on, as a JSONObject. An empty
                            // Account array throws and is reported as CANNOT_PARSE.
                            resultCallback.success(array.getJSONObject(0));
                        } else {
                            // This failure text is a literal in the code, not a string resource
                            // like the other two messages in this method.
                            resultCallback.fail(ErrorCodes.STATUS_FALSE, "Number doesnot exists");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultCallback.fail(ErrorCodes.CANNOT_PARSE, context.getResources().getString(R.string.parse_error));
                    }
                } else {
                    resultCallback.fail(ErrorCodes.OBJECT_NULL, context.getResources().getString(R.string.data_not_found));
                }
            }
        });
    }

    /**
     * Add address.
     *
     * @param context         the context
     * @param address         the address
     * @param resultCallback  the result callback
     * @throws JSONException the json exception
     */
    public void addAddress(Context context, Address address, final ResultCallback resultCallback) throws JSONException {
        // The address's own JSON is the whole payload. No email is added here, unlike most other
        // calls.
        String url = Constants.ADD_ADDRESS;
        RequestParams params = new RequestParams();
        params.put("data", address.getJSON().toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Update address.
     *
     * @param context        the context
     * @param address        the address
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void updateAddress(Context context, Address address, final ResultCallback resultCallback) throws JSONException {
        // Uses the same payload shape as addAddress, sent to the update URL, and forwards the raw
        // data.
        String url = Constants.UPDATE_ADDRESS;
        RequestParams params = new RequestParams();
        params.put("data", address.getJSON().toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Delete address.
     *
     * @param context        the context
     * @param id             the id
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void deleteAddress(Context context, String id, final ResultCallback resultCallback) throws JSONException {
        // Only address_id is sent, without the customer's email.
        String url = Constants.DELETE_ADDRESS;
        RequestParams params = new RequestParams();
        JSONObject data = new JSONObject();
        data.put("address_id", id);
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Select addresses.
     *
     * @param context            the context
     * @param billingAddressId   the billing address id
     * @param shippingAddressId  the shipping address id
     * @param resultCallback     the result callback
     * @throws JSONException the json exception
     */
    public void selectAddresses(Context context, String billingAddressId, String shippingAddressId, final ResultCallback resultCallback) throws JSONException {
        // Both address ids and the email sit inside a "customer" wrapper object, the same nesting
        // BuyNow uses.
        String url = Constants.SELECT_ADDRESS;
        RequestParams params = new RequestParams();
        JSONObject data = new JSONObject();
        data.put("email", Constants.customer.getEmail());
        data.put("billing_address_id", billingAddressId);
        data.put("shipping_address_id", shippingAddressId);
        JSONObject customer = new JSONObject();
        customer.put("customer", data);
        params.put("data", customer.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets place detail.
     *
     * @param context   the context
     * @param placeId   the place id
     * @param resultCallback the result callback
     */
    public void getPlaceDetail(Context context, String placeId, final ResultCallback resultCallback) {
        // Fills the PLACE_ID and API_KEY placeholders in the URL template with the place id and
        // Constants.API_KEY, then issues a GET that skips envelope parsing.
        String url = Constants.PLACE_DETAILS.replaceAll("PLACE_ID", placeId).replaceAll("API_KEY", Constants.API_KEY);
        final NetworkController controller = new NetworkController(context);
        controller.executeGet(url, new Callback() {
            @Override
            public void result(Object result) {
                // The raw reply text goes straight to success. A null result calls neither success
                // nor fail, and this method has no error path.
                if (result != null) {
                    String jsonResult = result.toString();
                    resultCallback.success(jsonResult);
                }
            }
        });
    }

    /**
     * Sends the order id with an empty version_no and forwards the raw data. No customer email is
     * included.
     */
    public void getGatewayDetail(Context context, String orderId, final ResultCallback resultCallback) throws JSONException {
        String url = Constants.PAYMENT_GATEWAY;
        RequestParams params = new RequestParams();
        JSONObject data = new JSONObject();
        data.put("order_id", orderId);
        data.put("version_no", "");
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });

    }

    /**
     * The page is put as a JSON number, whereas the other paged calls send their page as a string.
     * The data is forwarded raw, so the caller parses the orders itself.
     */
    public void getOrders(Context context, int pageNo, final ResultCallback resultCallback) throws JSONException {
        String url = Constants.GET_ORDERS;
        JSONObject data = new JSONObject();
        data.put("email", Constants.customer.getEmail());
        data.put("page", pageNo);
        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets order shipment.
     *
     * @param context   the context
     * @param orderId   the order id
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void getOrderShipment(Context context, String orderId, final ResultCallback resultCallback) throws JSONException {
        // Sends the email and order id. The reply is expected to be an array of shipments.
        String url = Constants.ORDER_SHIPMENT;
        JSONObject data = new JSONObject();
        data.put("email", Constants.customer.getEmail());
        data.put("order_id", orderId);
        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                List<OrderShipment> orderShipments = new ArrayList<>();
                JSONArray array;
                try {
                    array = new JSONArray(obj.toString());
                    for (int i = 0; i < array.length(); i++) {
                        orderShipments.add(OrderShipment.build(array.getJSONObject(i)));
                    }
                    resultCallback.success(orderShipments);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the caller still gets success, with an empty list or with
                    // the shipments built before the error.
                    resultCallback.success(orderShipments);
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets order shipment detail.
     *
     * @param context   the context
     * @param awbNo     the awb no
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void getOrderShipmentDetail(Context context, String awbNo, final ResultCallback resultCallback) throws JSONException {
        // Looks up a shipment by awb_no alone, with no email, so it does not need
        // Constants.customer.
        String url = Constants.ORDER_SHIPMENT_DETAIL;
        JSONObject data = new JSONObject();
        data.put("awb_no", awbNo);
        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                OrderShipmentDetail detail = new OrderShipmentDetail();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(obj.toString());
                    detail = OrderShipmentDetail.build(jsonObject);
                    resultCallback.success(detail);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure delivers the empty OrderShipmentDetail created above, as
                    // success.
                    resultCallback.success(detail);
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets order detail.
     *
     * @param context   the context
     * @param orderId   the order id
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void getOrderDetail(Context context, String orderId, final ResultCallback resultCallback) throws JSONException {
        // The order id is sent as "parent_order_id". The reply is expected to be an array of
        // sub-orders.
        String url = Constants.GET_SUBORDERS;
        JSONObject data = new JSONObject();
        data.put("email", Constants.customer.getEmail());
        data.put("parent_order_id", orderId);
        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                List<Order> orders = new ArrayList<>();
                JSONArray array;
                try {
                    array = new JSONArray(obj.toString());
                    for (int i = 0; i < array.length(); i++) {
                        // Sub-orders are built with Order.buildFromDetail, not the builder used elsewhere.
                        orders.add(Order.buildFromDetail(array.getJSONObject(i)));
                    }
                    resultCallback.success(orders);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // As with the other list fetches, parse errors yield success with the
                    // sub-orders built so far.
                    resultCallback.success(orders);
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Sends the email, order_id and item_id, and turns the reply into one OrderItemDetail.
     */
    public void getOrderItemDetail(Context context, String orderId, String itemId, final ResultCallback resultCallback) throws JSONException {
        String url = Constants.GET_ORDER_ITEM;
        JSONObject data = new JSONObject();
        data.put("email", Constants.customer.getEmail());
        data.put("order_id", orderId);
        data.put("item_id", itemId);
        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                OrderItemDetail detail = new OrderItemDetail();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(obj.toString());
                    detail = OrderItemDetail.build(jsonObject);
                } catch (Exception e) {
                    // Any exception is swallowed, and the success call below always runs, with the
                    // empty detail if building failed.
                    e.printStackTrace();
                }
                resultCallback.success(detail);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Cancel orders.
     *
     * @param context       the context
     * @param cancelType    the cancel type
     * @param parentOrderId the parent order id
     * @param orderId       the order id
     * @param skuId         the sku id
     * @param text          the text
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void cancelOrders(Context context, OrderCancelType cancelType, String parentOrderId,
                             String orderId, String skuId, String text,
                             final ResultCallback resultCallback) throws JSONException {
        // The email is always sent. The other fields depend on cancelType.
        String url = Constants.CANCEL_ORDERS;
        JSONObject object = new JSONObject();
        object.put("email", Constants.customer.getEmail());
        // A null cancelType throws NullPointerException here. PARENT_ORDER uses only
        // parentOrderId, and SUB_ORDER uses only orderId. ITEM uses orderId, skuId as "item_id",
        // text as "comment", and a fixed source label. Arguments that a case does not use are
        // ignored.
        switch (cancelType) {
            case PARENT_ORDER:
                object.put("parent_order_id", parentOrderId);
                break;
            case SUB_ORDER:
                object.put("sub_order_id", orderId);
                break;
            case ITEM:
                object.put("sub_order_id", orderId);
                object.put("item_id", skuId);
                object.put("comment", text);
                object.put("source", "Mobile App(Android)");
                break;
        }
        RequestParams params = new RequestParams();
        params.put("data", object.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets notifications.
     *
     * @param context         the context
     * @param resultCallback  the result callback
     * @throws JSONException the json exception
     */
    public void getNotifications(Context context, final ResultCallback resultCallback) throws JSONException {
        // Sends the customer's email. The reply is expected to be an array of notifications.
        String url = Constants.GET_NOTIFICATION;
        JSONObject data = new JSONObject();
        data.put("email", Constants.customer.getEmail());
        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                List<Notification> notifications = new ArrayList<>();
                JSONArray array;
                try {
                    array = new JSONArray(obj.toString());
                    for (int i = 0; i < array.length(); i++) {
                        notifications.add(Notification.build(array.getJSONObject(i)));
                    }
                    resultCallback.success(notifications);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors yield success with the notifications built before the error,
                    // possibly none.
                    resultCallback.success(notifications);
                }
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Sends the email through the asynchronous helper and forwards the raw data.
     */
    public void getCounters(Context context, final ResultCallback resultCallback) throws JSONException {
        String url = Constants.GET_COUNTERS;
        JSONObject data = new JSONObject();
        data.put("email", Constants.customer.getEmail());
        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        callAsynNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets home categories.
     *
     * @param context   the context
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void getHomeCategories(Context context, final ResultCallback resultCallback) throws JSONException {
        // Sends the email with "Version":"3" and forwards the raw data. It shares its URL with
        // getAsyncHomeCategories.
        String url = Constants.HOMEPAGE_SERVICE;
        JSONObject data = new JSONObject();
        data.put("email", Constants.customer.getEmail());
        data.put("Version", "3");
        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj);

            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Posts to the same homepage URL as getHomeCategories, but through the asynchronous helper and
     * without the "Version" key.
     */
    public void getAsyncHomeCategories(Context context, final ResultCallback resultCallback) throws JSONException {
        String url = Constants.HOMEPAGE_SERVICE;
        JSONObject data = new JSONObject();
        data.put("email", Constants.customer.getEmail());
        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        callAsynNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets user detail using phone.
     *
     * @param context      the context
     * @param phoneNumber  the phone number
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void getUserDetailUsingPhone(Context context, String phoneNumber, final ResultCallback resultCallback) throws JSONException {
        // Sends the phone number with the customer's email, so Constants.customer must be set.
        String url = Constants.GET_USER_DETAIL;
        RequestParams params = new RequestParams();
        JSONObject data = new JSONObject();
        data.put("phone", phoneNumber);
        data.put("email", Constants.customer.getEmail());
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Gets all country.
     *
     * @param context  the context
     * @param callBack the call back
     * @throws JSONException the json exception
     */
    public void getAllCountry(Context context, final ResultCallback callBack) throws JSONException {
        // Sends an empty JSON object, the text {}, as the data field, and passes the reply through
        // to callBack.
        String url = Constants.COUNTRY;
        RequestParams params = new RequestParams();
        JSONObject data = new JSONObject();
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                callBack.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                callBack.fail(errorCode, response);
            }
        });
    }

    /**
     * Address by pincode.
     *
     * @param context      the context
     * @param pinCode      the pin code
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void addressByPincode(Context context, String pinCode, final ResultCallback resultCallback) throws JSONException {
        // Sends only the pincode, without an email, and forwards the raw data.
        String url = Constants.ADDRESSBYPINCODE;
        JSONObject data = new JSONObject();
        data.put("pincode", pinCode);
        RequestParams params = new RequestParams();
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj);
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }

    /**
     * Remove coupon.
     *
     * @param context   the context
     * @param coupon    the coupon
     * @param resultCallback the result callback
     * @throws JSONException the json exception
     */
    public void removeCoupon(Context context, String coupon, final ResultCallback resultCallback) throws JSONException {
        // Mirrors applyCoupon's payload, with "email" and "couponCode", and returns the data as
        // text.
        String url = Constants.REMOVE_COUPON;
        RequestParams params = new RequestParams();
        JSONObject data = new JSONObject();
        data.put("email", Constants.customer.getEmail());
        data.put("couponCode", coupon);
        params.put("data", data.toString());
        callNetwork(context, url, params, new ResultCallback() {
            @Override
            public void success(Object obj) {
                resultCallback.success(obj.toString());
            }

            @Override
            public void fail(ErrorCodes errorCode, String response) {
                resultCallback.fail(errorCode, response);
            }
        });
    }
}
