package com.facebook.accountkit.ui;

/**
 * Stand-in (see com.facebook.accountkit.AccountKit): how the person signs in.
 */
public enum LoginType {
    PHONE
}
