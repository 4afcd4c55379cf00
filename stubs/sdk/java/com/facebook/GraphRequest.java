// Stand-in for the Facebook SDK's Graph API requests (sign-in service, not rebuilt here): "/me" and
// "/me/picture" are answered from the account held by the token, with no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Answers Graph requests from the current token's account and posts the response to the main
 * looper; the HttpMethod given is ignored, unlike the SDK, which sends the request with it.
 */
public class GraphRequest {
    private final AccessToken token;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "/me", new Bundle(), HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** "/me/picture" gives {"data":{"url":picture}}; "/me" the asked "fields" the account has. */
    public void executeAsync() {
        Bundle account = token.account;
        JSONObject json;
        if (graphPath.endsWith("/picture")) {
            json = new JSONObject(Collections.singletonMap("data",
                    new JSONObject(Collections.singletonMap("url", account.getString("picture")))));
        } else {
            Map<String, Object> fields = new HashMap<>();
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                if (account.containsKey(field)) fields.put(field, account.getString(field));
            }
            json = new JSONObject(fields);
        }
        final GraphResponse response = new GraphResponse(json);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}
