// Stand-in for Firebase's RemoteMessage (push service, not served here): made from the pushed extras;
// EXTRA_TITLE and EXTRA_BODY make its notification, which is null when both are absent; the other
// extras are its data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String EXTRA_TITLE = "notification_title";
    public static final String EXTRA_BODY = "notification_body";

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public Notification getNotification() {
        if (!extras.containsKey(EXTRA_TITLE) && !extras.containsKey(EXTRA_BODY)) {
            return null;
        }
        return new Notification(extras.getString(EXTRA_TITLE), extras.getString(EXTRA_BODY));
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals(EXTRA_TITLE) && !key.equals(EXTRA_BODY)) data.put(key, String.valueOf(extras.get(key)));
        }
        return data;
    }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
