package com.google.firebase.database;

/**
 * Stand-in (see FirebaseDatabase): names the generic type a value is read as.
 */
public abstract class GenericTypeIndicator<T> {
}
