// Stand-in for Firebase's instance id (push service, not rebuilt here): the install's token is made
// once at random and kept in the app's SharedPreferences file "firebase_iid", so the token removed at
// logout is the one registered at login, across restarts. getInstance() takes no Context, so, as
// Firebase does, the app's Context is found by itself (the framework's ActivityThread).
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        SharedPreferences preferences = ActivityThread.currentApplication().getSharedPreferences("firebase_iid", 0);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
