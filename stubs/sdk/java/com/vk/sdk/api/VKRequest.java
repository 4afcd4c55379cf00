// Stand-in for the VK SDK's request (sign-in service, not rebuilt here): users.get, answered with no
// network from the signed-in account in VK's shape {"response":[{"id","first_name","last_name",
// and the asked "fields" the account has}]}.
package com.vk.sdk.api;

import android.os.Bundle;

import com.vk.sdk.VKAccessToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKRequest {
    private final VKParameters parameters;

    VKRequest(VKParameters parameters) {
        this.parameters = parameters;
    }

    VKResponse answer() {
        Bundle account = VKAccessToken.currentToken().account;
        Map<String, Object> user = new HashMap<>();
        user.put("id", value(VKAccessToken.currentToken().userId));
        Object fields = parameters.get("fields");
        String keys = "first_name,last_name" + (fields == null ? "" : "," + fields);
        for (String key : keys.split(",")) {
            if (account.containsKey(key)) user.put(key, value(account.getString(key)));
        }
        VKResponse response = new VKResponse();
        response.responseString = new JSONObject(Collections.singletonMap("response",
                new JSONArray(Collections.singletonList(new JSONObject(user))))).toString();
        return response;
    }

    /** Digits are numbers in VK's answers (id, sex). */
    private static Object value(String s) {
        return s.matches("\\d+") ? (Object) Long.valueOf(s) : s;
    }
}
