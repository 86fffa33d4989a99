package com.valraVan.model;

import java.io.Serializable;

/**
 * One line of an order: the item's name, its line total, its quantity and its picture's path.
 */
public class OrderList implements Serializable {
    private String order_name;
    private String price;
    private String quantity;
    private String image;

    public String getOrder_name() {
        return order_name;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getImage() {
        return image;
    }
}
