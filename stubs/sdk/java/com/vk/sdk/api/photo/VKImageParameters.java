// Stand-in for the VK SDK's image parameters (sharing service, not rebuilt here).
package com.vk.sdk.api.photo;

public class VKImageParameters {
    public final float jpegQuality;

    private VKImageParameters(float jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public static VKImageParameters jpgImage(float quality) {
        return new VKImageParameters(quality);
    }
}
