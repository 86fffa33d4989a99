/*
 * Keeps only a message, taken from the throwable.
 */
package com.google.firebase.database;

/**
 * Stand-in (see FirebaseDatabase): why a read failed.
 */
public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(e.getMessage());
    }

    public String getMessage() {
        return message;
    }
}
