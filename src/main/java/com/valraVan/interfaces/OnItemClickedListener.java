/*
 * The menu in NavigationView_DataAdapter calls four of these callbacks: onItemClicked(),
 * onActiveOrders, onItemCancelledClicked and onSetupPrinter.
 */
package com.valraVan.interfaces;

import com.valraVan.model.Orders;

public interface OnItemClickedListener {
    void onItemClicked();
    void onActiveOrders();
    void onItemClicked(Orders orders);
    void onItemCancelledClicked();
    void logout();
    void printOrder(Orders orders);
    void onSetupPrinter();

}
