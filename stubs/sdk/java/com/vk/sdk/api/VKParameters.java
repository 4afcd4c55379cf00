// Stand-in for the VK SDK's request parameters (sign-in service, not rebuilt here).
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
    /** Key, value, key, value...; as in the SDK, an unpaired last argument is ignored. */
    public static VKParameters from(Object... keyValues) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < keyValues.length; i += 2) parameters.put(keyValues[i].toString(), keyValues[i + 1]);
        return parameters;
    }
}
