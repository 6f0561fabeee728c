// Stand-in for the Facebook SDK's ShareLinkContent (sign-in service, not served here): holds the link
// to share.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    String title, description;
    Uri contentUrl, imageUrl;

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            content.description = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.contentUrl = url;
            return this;
        }

        public Builder setImageUrl(Uri url) {
            content.imageUrl = url;
            return this;
        }

        /**
         * Returns the builder's own instance, so later setter calls still change it; the SDK's
         * build makes a new object.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
