// Stand-in for the VK SDK's token (sign-in service, not rebuilt here): it holds the account the host
// gave when it answered the sign-in step (the extras of VKSdk).
package com.vk.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class VKAccessToken {
    private static VKAccessToken current;
    static final List<VKAccessTokenTracker> trackers = new ArrayList<>();

    public final String userId;
    /** Stand-in only: the signed-in account, read by api.VKRequest. */
    public final Bundle account;

    VKAccessToken(Bundle account) {
        this.account = account;
        userId = account.getString(VKSdk.EXTRA_USER_ID);
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    static void setCurrent(VKAccessToken token) {
        VKAccessToken old = current;
        current = token;
        for (VKAccessTokenTracker tracker : trackers) tracker.onVKAccessTokenChanged(old, token);
    }

    /** Stores the account as a query string ("user_id=1&first_name=..."). */
    public void saveTokenToSharedPreferences(Context context, String tokenKey) {
        Uri.Builder query = new Uri.Builder();
        for (String key : account.keySet()) query.appendQueryParameter(key, account.getString(key));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(tokenKey, query.build().getEncodedQuery()).apply();
    }
}
