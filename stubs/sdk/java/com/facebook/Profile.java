// Stand-in for the Facebook SDK's Profile (sign-in service, not rebuilt here): the signed-in account.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private final String id;

    private Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : new Profile(token.account.getString("id"));
    }

    public Uri getLinkUri() {
        return Uri.parse("https://www.facebook.com/app_scoped_user_id/" + id + "/");
    }
}
