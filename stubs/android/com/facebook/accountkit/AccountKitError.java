package com.facebook.accountkit;

/**
 * Stand-in (see AccountKit): why a sign-in failed.
 */
public class AccountKitError {
    /**
     * Just two types here, while the AccountKit SDK also has network and server errors.
     */
    public enum Type {
        ARGUMENT_ERROR("No phone number was entered"),
        LOGIN_INVALIDATED("No phone number has been confirmed");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return errorType + ": " + errorType.getMessage();
    }
}
