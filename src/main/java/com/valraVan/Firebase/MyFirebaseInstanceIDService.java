/*
 * Declares a log tag and a private token field, with no methods.
 */
package com.valraVan.Firebase;

public class MyFirebaseInstanceIDService {
    private static final String TAG = "MyFirebaseInstanceIDService";

    private String TokenRefreshId;

}
