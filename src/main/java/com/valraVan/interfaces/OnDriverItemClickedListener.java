/*
 * Callback for a driver row click, giving the driver's details and the row's assign button.
 */
package com.valraVan.interfaces;

import android.widget.Button;

import com.valraVan.model.DriverDetails;

public interface OnDriverItemClickedListener {
    void onItemClicked(DriverDetails installer, Button btnAssignOrder);
}
