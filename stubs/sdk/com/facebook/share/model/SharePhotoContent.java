// Stand-in for the Facebook SDK's SharePhotoContent (sign-in service, not served here): the photos to
// share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent {
    final List<SharePhoto> photos = new ArrayList<>();

    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return content;
        }
    }
}
