package com.valraVan.model;

import java.util.List;

/**
 * Reply of the driver list call; data holds the branch's drivers.
 */
public class DriversResponse extends ApiResponse {
    private List<DriverDetails> data;

    public List<DriverDetails> getData() {
        return data;
    }
}
