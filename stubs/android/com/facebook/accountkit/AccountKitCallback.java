package com.facebook.accountkit;

/**
 * Stand-in (see AccountKit).
 */
public interface AccountKitCallback<T> {
    void onSuccess(T result);

    void onError(AccountKitError error);
}
