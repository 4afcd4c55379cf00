// Stand-in for the Facebook SDK's token (sign-in service, not rebuilt here): it holds the account the
// host gave when it answered the sign-in step (the extras of login.LoginManager).
package com.facebook;

import android.os.Bundle;

public final class AccessToken {
    private static AccessToken current;

    final Bundle account;

    public AccessToken(Bundle account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
