// Stand-in for the VK SDK's token tracker (sign-in service, not rebuilt here): told of each sign-in.
package com.vk.sdk;

public abstract class VKAccessTokenTracker {
    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        VKAccessToken.trackers.add(this);
    }
}
