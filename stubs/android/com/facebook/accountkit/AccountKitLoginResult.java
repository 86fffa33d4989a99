/*
 * Carries the outcome of a phone sign-in (a token, an error or a cancellation) and writes it to a
 * Parcel as account id, error type name and cancelled flag, which CREATOR reads back in that
 * order.
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in (see AccountKit): what the phone screen returns under RESULT_KEY. Confirming a number
 * makes it the current account and gives a token; an empty number gives an error; backing out
 * gives a cancelled result.
 */
public class AccountKitLoginResult implements Parcelable {
    public static final String RESULT_KEY = "account_kit_log_in_result";

    private final AccessToken accessToken;
    private final AccountKitError error;
    private final boolean cancelled;

    private AccountKitLoginResult(AccessToken accessToken, AccountKitError error, boolean cancelled) {
        this.accessToken = accessToken;
        this.error = error;
        this.cancelled = cancelled;
    }

    public static AccountKitLoginResult confirmed(String number) {
        if (number.isEmpty()) {
            return new AccountKitLoginResult(null, new AccountKitError(AccountKitError.Type.ARGUMENT_ERROR), false);
        }
        AccountKit.setCurrentAccount(new Account("account-" + number, new PhoneNumber("", number)));
        return new AccountKitLoginResult(new AccessToken("account-" + number), null, false);
    }

    public static AccountKitLoginResult cancelled() {
        return new AccountKitLoginResult(null, null, true);
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /** Only ResponseType.CODE sign-ins have a code; the stand-in gives tokens. */
    public String getAuthorizationCode() {
        return null;
    }

    public AccountKitError getError() {
        return error;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accessToken == null ? null : accessToken.getAccountId());
        out.writeString(error == null ? null : error.getErrorType().name());
        out.writeInt(cancelled ? 1 : 0);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String accountId = in.readString();
            String errorType = in.readString();
            return new AccountKitLoginResult(accountId == null ? null : new AccessToken(accountId),
                    errorType == null ? null : new AccountKitError(AccountKitError.Type.valueOf(errorType)), in.readInt() == 1);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
