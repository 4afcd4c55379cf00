// Stand-in for the Facebook SDK's SharePhotoContent (sharing service, not rebuilt here).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the builder's photos and hashtag with no getters, unlike the SDK's getPhotos and
 * getShareHashtag.
 */
public class SharePhotoContent {
    private final List<SharePhoto> photos;
    private final ShareHashtag hashtag;

    private SharePhotoContent(List<SharePhoto> photos, ShareHashtag hashtag) {
        this.photos = photos;
        this.hashtag = hashtag;
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();
        private ShareHashtag hashtag;

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos, hashtag);
        }
    }
}
