/*
 * Sends HTTP GET and POST requests through one AsyncHttpClient held statically in Constants, which
 * the first method to find it null creates. Each method returns the response body as a String to a
 * Callback, or null on failure. executePost is the only path with a loading dialog and retries: it
 * wraps callAsyn, which reports START and FINISH through a StatusCallback, and executePost shows
 * the dialog on START and dismisses it and calls the caller back on FINISH. The other three
 * methods send once and pass the outcome straight through. Because the client is shared, settings
 * such as the 40-second timeout stay in force for later calls.
 */
package com.lorvivio.mcommerce.NetworkController;

import android.app.Activity;
import android.content.Context;

import com.lorvivio.mcommerce.AppComponents.Dialogs.LoadingDialog;
import com.lorvivio.mcommerce.Utils.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class NetworkController {

    /**
     * Must be an Activity whenever it is not null, because executePost casts it to Activity to
     * check isDestroyed; a null context means no dialog at all.
     */
    private Context context;
    private LoadingDialog loadingDialog;
    private int count = 0;
    private int max_count = 2;

    public NetworkController(Context context) {
        this.context = context;
        if (context != null)
            loadingDialog = new LoadingDialog(context);
    }

    /**
     * Cancels the shared client's requests tied to the given context; true lets requests already
     * running be interrupted. Does nothing before any request has created the client.
     */
    public void cancelRequest(Context context) {
        if (Constants.asynClient != null) {
            Constants.asynClient.cancelRequests(context, true);
        }
    }

    /**
     * Returns as soon as the request is queued; synchronized covers only this setup, and the
     * result arrives later on the callbacks.
     */
    public synchronized void executePost(final String url, final RequestParams requestParams, final Callback callback) {
        if (Constants.asynClient == null)
            Constants.asynClient = new AsyncHttpClient();

        Constants.asynClient.setTimeout(40000);
        // Adds "v1" to the caller's own RequestParams object, so that object is changed and every
        // retry sends it again.
        requestParams.put("v1", "");
        callAsyn(url, requestParams, new StatusCallback() {
            @Override
            public void getResult(Status status, Object object) {
                switch (status) {
                    case START:
                        // Showing or dismissing the dialog of a destroyed activity fails, so both
                        // branches check isDestroyed first.
                        if (loadingDialog != null && context != null &&
                                !((Activity) context).isDestroyed()) {
                            loadingDialog.show();
                        }
                        break;

                    case FINISH:
                        if (loadingDialog != null && context != null &&
                                !((Activity) context).isDestroyed()) {
                            loadingDialog.dismiss();
                        }
                        // Runs whether or not the dialog could be dismissed, with the body string,
                        // or with null once the retries are used up.
                        callback.result(object);
                        break;
                }
            }
        });

    }

    /**
     * Makes one POST attempt. On an empty answer or a failure it calls itself again with the same
     * arguments; only the final outcome reaches statusCallback as FINISH, while each attempt's
     * onStart reports START.
     */
    private void callAsyn(final String url, final RequestParams requestParams, final StatusCallback statusCallback) {

        Constants.asynClient.addHeader("client_id", "YOUR_CLIENT_ID");
        Constants.asynClient.addHeader("secret", "YOUR_CLIENT_SECRET");
        Constants.asynClient.addHeader("oauth_token", "YOUR_OAUTH_TOKEN");
        Constants.asynClient.addHeader("oauth_token_secret", "YOUR_OAUTH_TOKEN_SECRET");
        Constants.asynClient.addHeader("Content-Type", "application/x-www-form-urlencoded");


        Constants.asynClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                statusCallback.getResult(Status.START, "");
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // A body that is null, empty or the text "null" in any case counts as no answer
                // and follows the same retry rule as a failure.
                if (s != null && !s.isEmpty() && !s.equalsIgnoreCase("null")) {
                    statusCallback.getResult(Status.FINISH, s);
                } else {
                    // With max_count 2 and count starting at 0, three empty answers raise count to
                    // 1, 2 and 3 with a retry each time; the fourth finds 3 > 2, resets count to 0
                    // and reports null, so at most four requests go out.
                    if (count > max_count) {
                        count = 0;
                        statusCallback.getResult(Status.FINISH, null);
                    } else {
                        count++;
                        callAsyn(url, requestParams, statusCallback);
                    }

                }

            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                if (count > max_count) {
                    count = 0;
                    statusCallback.getResult(Status.FINISH, null);
                } else {
                    count++;
                    callAsyn(url, requestParams, statusCallback);
                }


            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * One GET without dialog, retry or timeout change; the callback gets the raw body, even if
     * empty, or null on failure.
     */
    public void executeGet(String url, final Callback callback) {
        if (Constants.asynClient == null)
            Constants.asynClient = new AsyncHttpClient();

        Constants.asynClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                callback.result(s);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                callback.result(null);

            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });


    }


    /**
     * One POST without dialog or retry; it adds "key" set to "1" to the caller's params and sets
     * the shared 40-second timeout before sending.
     */
    public void executeAsynPost(String url, RequestParams requestParams, final Callback callback) {
        if (Constants.asynClient == null)
            Constants.asynClient = new AsyncHttpClient();

        requestParams.put("key", "1");
        Constants.asynClient.setTimeout(40000);

        Constants.asynClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                callback.result(s);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                callback.result(null);
            }
        });

    }

    /**
     * Works like executeGet, but first adds the same headers that callAsyn adds to the shared
     * client.
     */
    public void executeAsynGet(String url, final Callback callback) {

        if (Constants.asynClient == null)
            Constants.asynClient = new AsyncHttpClient();

        Constants.asynClient.addHeader("client_id", "YOUR_CLIENT_ID");
        Constants.asynClient.addHeader("secret", "YOUR_CLIENT_SECRET");
        Constants.asynClient.addHeader("oauth_token", "YOUR_OAUTH_TOKEN");
        Constants.asynClient.addHeader("oauth_token_secret", "YOUR_OAUTH_TOKEN_SECRET");
        Constants.asynClient.addHeader("Content-Type", "application/x-www-form-urlencoded");

        Constants.asynClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                callback.result(s);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                callback.result(null);

            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
}
