/*
 * Callbacks to a host: two take the chosen Orders and three take no arguments.
 */
package com.valraVan.interfaces;

import com.valraVan.model.Orders;

public interface OnItemClickedHorizontalListener {
    void onItemClicked(Orders orders);
    void onItemCancelledClicked();
    void logout();
    void printOrder(Orders orders);
    void onSetupPrinter();

}
