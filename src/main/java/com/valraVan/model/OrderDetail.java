package com.valraVan.model;

import java.util.List;

/**
 * Reply of the order list call; data holds the branch's orders.
 */
public class OrderDetail {
    private String status;
    private String msg;
    private List<Orders> data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<Orders> getData() {
        return data;
    }
}
