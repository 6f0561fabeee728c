// Stand-in for the Facebook SDK's GraphRequest (sign-in service, not served here): the "me" request is
// answered from the profile that came back with the sign-in (see LoginManager), limited to the asked
// "fields", on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The me request here never reaches the network, unlike the SDK's: executeAsync builds the JSON
 * from the id, name and email kept in the access token, drops fields that were not asked for, and
 * posts the callback to the main looper.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here, while the SDK's executeAsync returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        JSONObject me = null;
        FacebookException error = null;
        if (accessToken == null) {
            error = new FacebookException("No access token");
        } else {
            String fields = parameters.getString("fields");
            List<String> asked = fields == null ? null : Arrays.asList(fields.replace(" ", "").split(","));
            me = new JSONObject();
            try {
                String[][] profile = {{"id", accessToken.userId}, {"name", accessToken.name}, {"email", accessToken.email}};
                for (String[] field : profile) {
                    if (field[1] != null && (asked == null || asked.contains(field[0]))) {
                        me.put(field[0], field[1]);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final JSONObject object = me;
        final GraphResponse response = new GraphResponse(error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, response);
            }
        });
    }
}
