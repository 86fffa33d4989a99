package com.facebook.accountkit;

import java.io.Serializable;

/**
 * Stand-in (see AccountKit): a country code and a number.
 */
public class PhoneNumber implements Serializable {
    private final String countryCode;
    private final String phoneNumber;

    public PhoneNumber(String countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
