// Stand-in for the VK SDK (sign-in and sharing service, not rebuilt here). Signing in is an activity
// started for a result: the host answers the Intent with action ACTION, request code REQUEST_CODE,
// by calling the activity's onActivityResult with RESULT_OK and the account in the extras EXTRA_*
// (all strings), or RESULT_CANCELED.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {
    public static final String ACTION = "com.vk.sdk.SIGN_IN";
    public static final int REQUEST_CODE = 282;
    public static final String EXTRA_USER_ID = "user_id", EXTRA_FIRST_NAME = "first_name",
            EXTRA_LAST_NAME = "last_name", EXTRA_PHOTO_100 = "photo_100" /* URL */,
            EXTRA_BDATE = "bdate" /* d.M.yyyy */, EXTRA_SEX = "sex" /* 1 female, 2 male */;

    /** A start begins signed out: the stand-in keeps no token from an earlier run. */
    public static void initialize(Context context) {
        VKAccessToken.setCurrent(null);
    }

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent(ACTION), REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) return false;
        if (resultCode == Activity.RESULT_OK) {
            VKAccessToken token = new VKAccessToken(data.getExtras());
            VKAccessToken.setCurrent(token);
            callback.onResult(token);
        } else callback.onError(new VKError(VKError.VK_CANCELED));
        return true;
    }

    public static boolean isLoggedIn() {
        return VKAccessToken.currentToken() != null;
    }
}
