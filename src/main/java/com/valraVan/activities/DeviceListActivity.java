/*
 * Shows each paired Bluetooth device as a row of its name and address, and hands the chosen
 * device's address back to the screen that started this one. The row texts and the device list are
 * built in the same order, so a clicked row's position picks its device. The address goes back
 * through setResult before finish, so the caller gets RESULT_OK together with the extra.
 */
package com.valraVan.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. Picking one finishes with RESULT_OK and the device's MAC
 * address in the "DeviceAddress" extra, which MainActivity.onActivityResult reads.
 */
public class DeviceListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        // The bonded devices come as a set, so they are copied into a list to give each one a
        // fixed index that matches its row.
        final List<BluetoothDevice> devices = new ArrayList<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        List<String> rows = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            rows.add(device.getName() + "\n" + device.getAddress());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts rows of the adapter, which were added in the order of
                // devices, so it indexes the same device.
                setResult(RESULT_OK, new Intent().putExtra("DeviceAddress", devices.get(position).getAddress()));
                finish();
            }
        });
    }
}
