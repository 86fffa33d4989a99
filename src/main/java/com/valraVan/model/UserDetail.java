/*
 * Gson fills this holder field by field from the server's JSON reply, so each field's name must
 * match a key of the reply, such as mobile_number or prep_time. It also fills it from the stored
 * session in the tests.
 */
package com.valraVan.model;

/**
 * The logged-in sub-admin, one per branch: its id is the branch the order and driver lists ask
 * for.
 */
public class UserDetail {
    private String id;
    private String name;
    private String mobile_number;
    private String created_at;
    private String location;
    /**
     * Neither this field nor prep_time has a setter, so the app does not change them itself. They
     * change only when a later reply is read in, such as the replies to the location status or
     * preparation time calls.
     */
    private String location_status;
    private String prep_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation_status() {
        return location_status;
    }

    public String getPrep_time() {
        return prep_time;
    }
}
