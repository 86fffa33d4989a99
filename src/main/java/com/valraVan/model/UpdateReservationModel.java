package com.valraVan.model;

/**
 * Reply of update_reservation_status and save_sub_admin_token: status and message.
 */
public class UpdateReservationModel {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
