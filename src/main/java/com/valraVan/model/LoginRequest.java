package com.valraVan.model;

/**
 * Reply of the login, location status and preparation time calls; data is the sub-admin.
 */
public class LoginRequest extends ApiResponse {
    private UserDetail data;

    public UserDetail getData() {
        return data;
    }
}
