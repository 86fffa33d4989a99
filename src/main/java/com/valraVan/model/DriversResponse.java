package com.valraVan.model;

import java.util.List;

/**
 * Reply of the driver list call; data holds the branch's drivers.
 */
public class DriversResponse {
    private String status;
    private String msg;
    private List<DriverDetails> data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DriverDetails> getData() {
        return data;
    }
}
