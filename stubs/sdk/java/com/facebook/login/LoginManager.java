// Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt here). Signing in is an
// activity started for a result: the host answers the Intent with action ACTION, request code
// REQUEST_CODE, by calling the activity's onActivityResult with RESULT_OK and the account in the
// extras EXTRA_* (all strings), or RESULT_CANCELED.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final String ACTION = "com.facebook.login.SIGN_IN";
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_ID = "id", EXTRA_NAME = "name",
            EXTRA_BIRTHDAY = "birthday" /* MM/dd/yyyy */, EXTRA_GENDER = "gender" /* male, female */,
            EXTRA_PICTURE = "picture" /* URL */;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION), REQUEST_CODE);
    }
}
