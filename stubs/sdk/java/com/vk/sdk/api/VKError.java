// Stand-in for the VK SDK's error (sign-in and sharing service, not rebuilt here).
package com.vk.sdk.api;

public class VKError {
    public static final int VK_API_ERROR = -101, VK_CANCELED = -102;

    public final int errorCode;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }
}
