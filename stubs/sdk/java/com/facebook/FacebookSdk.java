// Stand-in for the Facebook SDK (sign-in and sharing service, not rebuilt here): nothing to set up,
// the sign-in step is answered by the host (see login.LoginManager).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
