// Stand-in for the VK SDK's response (sign-in service, not rebuilt here).
package com.vk.sdk.api;

public class VKResponse {
    public String responseString;
}
