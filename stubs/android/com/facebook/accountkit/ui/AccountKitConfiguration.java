package com.facebook.accountkit.ui;

import com.facebook.accountkit.PhoneNumber;

import java.io.Serializable;

/**
 * Stand-in (see com.facebook.accountkit.AccountKit): what the phone screen is opened with.
 */
public class AccountKitConfiguration implements Serializable {
    final PhoneNumber initialPhoneNumber;

    private AccountKitConfiguration(PhoneNumber initialPhoneNumber) {
        this.initialPhoneNumber = initialPhoneNumber;
    }

    public static class AccountKitConfigurationBuilder {
        private PhoneNumber initialPhoneNumber;

        /**
         * Both arguments are ignored here, unlike AccountKit, which uses them to pick the sign-in
         * kind and whether a token or code comes back.
         */
        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
        }

        public AccountKitConfigurationBuilder setInitialPhoneNumber(PhoneNumber initialPhoneNumber) {
            this.initialPhoneNumber = initialPhoneNumber;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(initialPhoneNumber);
        }
    }
}
