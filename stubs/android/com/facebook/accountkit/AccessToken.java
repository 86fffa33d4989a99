package com.facebook.accountkit;

/**
 * Stand-in (see AccountKit): the token of a confirmed sign-in.
 */
public class AccessToken {
    private final String accountId;

    AccessToken(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
