// Stand-in for the VK SDK's API methods (sign-in service, not rebuilt here): only users.get.
package com.vk.sdk.api;

public class VKApi {
    public static Users users() {
        return new Users();
    }

    public static class Users {
        public VKRequest get(VKParameters parameters) {
            return new VKRequest(parameters);
        }
    }
}
