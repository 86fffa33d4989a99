package com.valraVan.model;

import java.io.Serializable;
import java.util.List;

/**
 * An order. Status codes: 0 pending, 1 confirmed, 2 cancelled, 3 ready, 4 picked, 5 delivered.
 * Order type is "Delivery", "Pick Up" or "Restaurant". The driver fields are set once a driver
 * is offered the order: is_task_accepted "0" waiting, "1" accepted; task_status "0" not picked,
 * "1" picked, "2" delivered.
 * Serializable, so that a screen can take its order in an Intent.
 */
public class Orders implements Serializable {
    private int ID;
    private String name;
    private String phone;
    private String email;
    private String amount;
    private String tax;
    private String totalAmount;
    private String paymentType;
    private String order_type;
    private String status;
    private String comment;
    private String pdf_link;
    private String date_time;
    private String pending_time;
    private List<OrderList> order_list;
    private String driver_id;
    private String driver_name;
    private String is_task_accepted;
    private String task_status;

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAmount() {
        return amount;
    }

    public String getTax() {
        return tax;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public String getPdf_link() {
        return pdf_link;
    }

    public String getDate_time() {
        return date_time;
    }

    public String getPending_time() {
        return pending_time;
    }

    public List<OrderList> getOrder_list() {
        return order_list;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getIs_task_accepted() {
        return is_task_accepted;
    }

    public String getTask_status() {
        return task_status;
    }
}
