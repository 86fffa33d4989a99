/*
 * Declares the HTTP endpoints the order-management app calls, as a Retrofit service interface.
 * Each method returns a Call that sends nothing until execute or enqueue is invoked;
 * AssignDriverActivity enqueues them, so each reply arrives on a callback. Most methods are
 * form-encoded POSTs, where each @Field becomes one name=value pair in the request body. The paths
 * are relative, so Retrofit resolves them against the base URL given to the client. Each response
 * body is converted into the model class named in that method's Call type.
 */
package com.valraVan.Retrofit;

import com.valraVan.model.ApiResponse;
import com.valraVan.model.DriversResponse;
import com.valraVan.model.LoginRequest;
import com.valraVan.model.OrderDetail;
import com.valraVan.model.UpdateReservationModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit builds the implementation at runtime through create, as in
 * RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class). The two
 * update_reservation_status overloads reach the same path. The first sends plain form fields. The
 * second sends a multipart body: the unnamed file part carries its own headers, and each named
 * part wraps one value in a RequestBody.
 */
public interface RetrofitInterfaces {

    /**
     * Sends only the mobile number. The reply is parsed into LoginRequest, the same type the
     * preparation-time and location-status updates return.
     */
    @FormUrlEncoded
    @POST("webservice/sub_admin_login.php")
    Call<LoginRequest> createLoginRequest(@Field("mobile_number") String mobile_number);

    /**
     * Posts the mobile number together with a device id and a token id. The reply maps to
     * UpdateReservationModel, the model the reservation-status calls also use.
     */
    @FormUrlEncoded
    @POST("webservice/save_sub_admin_token.php")
    Call<UpdateReservationModel> sendDeviceInfoToserver(
            @Field("mobile_number") String mobile_number,
            @Field("device_id") String device_id,
            @Field("token_id") String token_id);

    /*-----------------------------------------------------------
     * Update preparation time                                  -------*/
    @FormUrlEncoded
    @POST("webservice/update_order_preparation_time.php")
    Call<LoginRequest> update_order_preparation_time(
            @Field("prep_time") String prep_time,
            @Field("id") String id);

    /*-----------------------------------------------------------
     * Update Location based on online and offline              -------*/
    @FormUrlEncoded
    @POST("webservice/update_location_status.php")
    Call<LoginRequest> update_location_status(
            @Field("status") String status,
            @Field("id") String id);

    /*---------------------------------------------------------------------
     * Order List
     * ---------------------------------------------------------------------*/
    @FormUrlEncoded
    @POST("api/get_order_list_for_kitchen.php")
    Call<OrderDetail> getOrders(@Field("location") String location,
                                @Field("flag") String flag);

    /*---------------------------------------------------------------------
     * Get Drivers List based on location
     * ---------------------------------------------------------------------*/
    @FormUrlEncoded
    @POST("webservice/get_driver_list.php")
    Call<DriversResponse> getDrivers(@Field("location") String location);

    /*-----------------------------------------------------------
     * Assign task to driver
     * -------*/
    @FormUrlEncoded
    @POST("webservice/assign_task.php")
    Call<ApiResponse> assignTask(
            @Field("driver_id") String driver_id,
            @Field("order_id") String order_id);

    /*-----------------------------------------------------------
     * Auto Assign task to drivers
     * driver_list = [] array contains multiple id in json form
     * -------*/
    @FormUrlEncoded
    @POST("webservice/auto_assign_task.php")
    Call<ApiResponse> auto_assign_task(
            @Field("driver_list") String driver_list,
            @Field("order_id") String order_id);


    /*-----------------------------------------------------------
     * Cancel assigned task
     * -------*/
    @FormUrlEncoded
    @POST("webservice/cancel_assigned_task.php")
    Call<ApiResponse> cancel_assigned_task(
            @Field("driver_id") String driver_id,
            @Field("order_id") String order_id);


    /*---------------------------------------------------
     *  Update reservation status
     *  ----------------------------------------------------
     */
    @FormUrlEncoded
    @POST("webservice/update_reservation_status.php")
    Call<UpdateReservationModel> update_reservation_status(
            @Field("mobile_number") String mobile_number,
            @Field("status") String status,
            @Field("order_id") String order_id,
            @Field("reason") String reason
    );

    /*--------------------------------------------------
     * Multipart variant for updating reservation status with a file part
     * -----------------------------------------------------*/
    @Multipart
    @POST("webservice/update_reservation_status.php")
    Call<UpdateReservationModel> update_reservation_status(@Part MultipartBody.Part file,
                                                           @Part("mobile_number") RequestBody mobile_number,
                                                           @Part("status") RequestBody status,
                                                           @Part("order_id") RequestBody order_id,
                                                           @Part("reason") RequestBody reason);
}
