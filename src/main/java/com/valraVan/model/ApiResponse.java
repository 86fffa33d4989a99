package com.valraVan.model;

/**
 * The server's plain reply: status "1" on success, "0" otherwise, with a message.
 */
public class ApiResponse {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
