/*
 * Wraps the Facebook Android SDK for one activity: login, profile lookup, link and photo sharing,
 * and logout. The constructor initializes the SDK. The login callback stores the access token and
 * then calls getProfileInformation, which runs an asynchronous Graph "me" request and passes only
 * the user id to the caller's Callback. The accessToken field is shared state: it is set by a
 * successful login or by getActiveSession, and getProfileInformation depends on it. Each share
 * method builds its content and shows a ShareDialog only when ShareDialog.canShow accepts that
 * content type.
 */
package com.lorvivio.mcommerce.SocialSdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.Pojo.FacebookUserProfile;
import com.lorvivio.mcommerce.Services;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFacebookSDK {
    private Context context;
    private Activity activity;
    /**
     * Null until login runs. The Facebook SDK delivers login results through it only when the
     * activity forwards its activity results to it.
     */
    public CallbackManager callbackManager;
    /**
     * Written by getActiveSession and by login success, and read by getProfileInformation.
     */
    private AccessToken accessToken;
    private Services services;

    public MyFacebookSDK(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        // Runs before any other SDK call that this class makes.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        services = new Services();
    }

    /**
     * Has a side effect: it caches the current token, so a true result means getProfileInformation
     * can be called next.
     */
    public boolean getActiveSession() {
        accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    public void login(LoginButton button, final Callback callback) {
        // A new manager is created on every call and replaces the previous one in the public
        // field.
        callbackManager = CallbackManager.Factory.create();
        button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
                getProfileInformation(callback);
            }

            // A cancelled login is ignored, so the caller's Callback is never invoked.
            @Override
            public void onCancel() {

            }

            // Login errors are also dropped without calling the Callback.
            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    /**
     * Precondition: accessToken must already be set, because its token is read while the request
     * parameters are built.
     */
    public void getProfileInformation(final Callback callback) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                try {
                    if (jsonObject != null) {
                        // org.json getString throws JSONException when "id" is absent. The catch
                        // below prints it, and the Callback is not called.
                        if (jsonObject.getString("id") != null) {
                            // Only the id reaches the caller, even though more fields are
                            // requested.
                            callback.result(jsonObject.getString("id"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Bundle parameters = new Bundle();
        // Comma-separated field list that the Graph API returns in the JSON object.
        parameters.putString("fields", "id,name,link,picture,first_name,last_name,gender,verified");
        parameters.putString("access_token", accessToken.getToken());
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Copies eight keys through chained setters. Any single missing key, such as an ungranted
     * "gender", throws JSONException and stops the chain partway.
     */
    private FacebookUserProfile fill(FacebookUserProfile profile, JSONObject object) throws JSONException {
        profile.set_id(object.getString("id")).setName(object.getString("name")).setFirst_name(object.getString("first_name")).setLast_name(object.getString("last_name")).setProfilePic(object.getString("picture")).setLink(object.getString("link")).setGender(object.getString("gender")).setVerified(object.getString("verified"));
        return profile;
    }


    public void shareLink(String title, String url, String desc, String logoPath, String imageUrl) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The description is always prefixed with "by: ". Both url and imageUrl are parsed
            // with Uri.parse.
            ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(title).setContentDescription("by: " + desc).setContentUrl(Uri.parse(url)).setImageUrl(Uri.parse(imageUrl)).build();
            ShareDialog shareDialog = new ShareDialog(activity);

            shareDialog.show(linkContent);
        }
    }

    public void shareImage(final String logoPath) {
        Bitmap image = null;

        // An empty path leaves image null. The decode runs on the calling thread.
        if (!logoPath.isEmpty()) {
            image = BitmapFactory.decodeFile(logoPath);
        }

        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.show(content);
        }

    }

    /**
     * The download runs on a new thread because Android disallows network access on the main
     * thread.
     */
    public void shareImageFromUrl(final String imgUrl) {
        Thread thread = new Thread() {
            @Override
            public void run() {

                Bitmap image = null;

                try {
                    // The URL is built before the emptiness check, so an empty string throws
                    // MalformedURLException here. The catch below swallows it and nothing is
                    // shared.
                    URL imgUri = new URL(imgUrl);

                    if (!imgUrl.isEmpty()) // check if image path is not empty
                    {
                        BitmapFactory.Options bmpoptions = new BitmapFactory.Options();
                        bmpoptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        //  convert bitmap
                        image = BitmapFactory.decodeStream(imgUri.openConnection().getInputStream());
                    }

                    SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
                    final SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

                    // The dialog is shown on the activity's main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ShareDialog.canShow(SharePhotoContent.class)) {
                                ShareDialog shareDialog = new ShareDialog(activity);
                                shareDialog.show(content);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        thread.start();
    }

    /**
     * Only the SDK session is cleared. The cached accessToken field keeps its value until
     * getActiveSession runs again.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }
}
