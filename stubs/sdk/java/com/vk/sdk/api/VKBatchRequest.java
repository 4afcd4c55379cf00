// Stand-in for the VK SDK's batch request (sign-in service, not rebuilt here): answers every request
// in order on the main looper, or an error when no one is signed in.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;

public class VKBatchRequest {
    private final VKRequest[] requests;

    public VKBatchRequest(VKRequest... requests) {
        this.requests = requests;
    }

    public void executeWithListener(final VKBatchRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (VKAccessToken.currentToken() == null) {
                listener.onError(new VKError(VKError.VK_API_ERROR));
                return;
            }
            VKResponse[] responses = new VKResponse[requests.length];
            for (int i = 0; i < requests.length; i++) responses[i] = requests[i].answer();
            listener.onComplete(responses);
        });
    }

    public abstract static class VKBatchRequestListener {
        public void onComplete(VKResponse[] responses) {
        }

        public void onError(VKError error) {
        }
    }
}
