// Stand-in for the Facebook SDK's callback (sign-in and sharing service, not rebuilt here).
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
