package com.facebook.accountkit;

/**
 * Stand-in for Facebook's AccountKit phone sign-in (a closed service whose SDK's dependencies are
 * not served here), with the members LoginActivity calls. No SMS is sent: its phone screen,
 * ui.AccountKitActivity, shows the number it was given, which the person may change, and confirms
 * it. getCurrentAccount answers with the account of the last confirmed number.
 */
public class AccountKit {
    private static Account currentAccount;

    static void setCurrentAccount(Account account) {
        currentAccount = account;
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        if (currentAccount != null) {
            callback.onSuccess(currentAccount);
        } else {
            callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
        }
    }
}
