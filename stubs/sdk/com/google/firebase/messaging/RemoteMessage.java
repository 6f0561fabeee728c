// Stand-in for Firebase's RemoteMessage (push service, not served here): made from the pushed extras;
// EXTRA_TITLE and EXTRA_BODY make its notification, which is null when both are absent.
package com.google.firebase.messaging;

import android.os.Bundle;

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
