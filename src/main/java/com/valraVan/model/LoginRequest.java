package com.valraVan.model;

/**
 * Reply of the login, location status and preparation time calls; data is the sub-admin.
 */
public class LoginRequest {
    private String status;
    private String msg;
    private UserDetail data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public UserDetail getData() {
        return data;
    }
}
