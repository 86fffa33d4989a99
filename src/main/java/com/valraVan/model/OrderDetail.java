package com.valraVan.model;

import java.util.List;

/**
 * Reply of the order list call; data holds the branch's orders.
 */
public class OrderDetail extends ApiResponse {
    private List<Orders> data;

    public List<Orders> getData() {
        return data;
    }
}
