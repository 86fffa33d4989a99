package com.valraVan.model;

/**
 * Reply of update_reservation_status and save_sub_admin_token: the plain status and message.
 */
public class UpdateReservationModel extends ApiResponse {
}
