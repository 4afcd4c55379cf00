// Stand-in for the Facebook SDK's ShareDialog (sharing service, not rebuilt here): show() posts at
// once, with no dialog and no network, and reports the new post (ids count up per run) to the
// callback on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private static int posts;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        final Sharer.Result result = new Sharer.Result(String.valueOf(++posts));
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
    }
}
