// Stand-in for the VK SDK's share dialog builder (sharing service, not rebuilt here): show() posts at
// once, with no dialog and no network, and reports the new post (ids count up per run) to the
// listener on the main looper.
package com.vk.sdk.dialogs;

import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialogBuilder {
    private static int posts;

    CharSequence text;
    VKUploadImage[] images;
    String linkTitle, linkUrl;
    private VKShareDialog.VKShareDialogListener listener;

    public VKShareDialogBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialogBuilder setAttachmentImages(VKUploadImage[] images) {
        this.images = images;
        return this;
    }

    public VKShareDialogBuilder setAttachmentLink(String linkTitle, String linkUrl) {
        this.linkTitle = linkTitle;
        this.linkUrl = linkUrl;
        return this;
    }

    public VKShareDialogBuilder setShareDialogListener(VKShareDialog.VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager manager, String tag) {
        final int postId = ++posts;
        new Handler(Looper.getMainLooper()).post(() -> listener.onVkShareComplete(postId));
    }
}
