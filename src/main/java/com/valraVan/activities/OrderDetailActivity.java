/*
 * Shows one order that arrives in the launching Intent: its line items in a vertical list, and its
 * amount, tax, total, name and phone in text views. start stores the Orders object under the
 * "orders" key and onCreate reads it back from that key, so the two must agree.
 */
package com.valraVan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valraVan.R;
import com.valraVan.adapter.orderDetailAdapter;
import com.valraVan.model.OrderList;
import com.valraVan.model.Orders;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Line items of the order. onCreate replaces this list with the one taken from the Intent's
     * order and hands it to the adapter.
     */
    List<OrderList> orderListList = new ArrayList<>();
    Orders orders = new Orders();
    orderDetailAdapter orderDetailAdapter;
    RecyclerView recyclerView;
    Toolbar toolbar = null;
    private TextView txtOrderAmount, txtOrderTax, txtOrderTotalAmount;
    private TextView name;
    private TextView phone;

    /**
     * The order travels as a Serializable extra, so Orders and everything it holds must be
     * serializable for the launch to succeed.
     */
    public static void start(Context context, Orders orders) {
        Intent starter = new Intent(context, OrderDetailActivity.class);
        starter.putExtra("orders", orders);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // The order comes in the Intent, which the system keeps when it recreates the screen.
        orders = (Orders) getIntent().getSerializableExtra("orders");
        // The adapter gets this same list object, so the rows shown are the order's own entries.
        orderListList = orders.getOrder_list();
        recyclerView = findViewById(R.id.recycler_view);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The amount views must be looked up here, before setOrderValues writes to them at the end
        // of onCreate.
        initializeContents();
        LinearLayoutManager layoutManager = new LinearLayoutManager(OrderDetailActivity.this);
        recyclerView.setLayoutManager(layoutManager);

        name =  findViewById(R.id.name);
        phone =  findViewById(R.id.phone);
        orderDetailAdapter = new orderDetailAdapter(OrderDetailActivity.this, orderListList);
        recyclerView.setAdapter(orderDetailAdapter);
        setOrderValues();
    }

    /**
     * Amount and total arrive as strings. They are parsed as doubles and shown with two decimals
     * and a dollar sign, so "12.5" becomes "$12.50"; tax is shown as received. Text that is not a
     * number makes parseDouble throw NumberFormatException.
     */
    private void setOrderValues() {
        txtOrderAmount.setText(String.format("$%s", String.format("%.2f", Double.parseDouble(orders.getAmount()))));
        txtOrderTax.setText(orders.getTax());
        txtOrderTotalAmount.setText(String.format("$%s", String.format("%.2f", Double.parseDouble(orders.getTotalAmount()))));
        // Name and phone are written only when their views were found in the layout.
        if(name != null){
            name.setText(orders.getName());
        }
        if(phone != null){
            phone.setText(orders.getPhone());
        }
    }


    private void initializeContents() {
        txtOrderAmount = findViewById(R.id.txtOrderAmount);
        txtOrderTax = findViewById(R.id.txtOrderTax);
        txtOrderTotalAmount = findViewById(R.id.txtOrderTotalAmount);
    }

    /**
     * The toolbar's up arrow closes this screen and returns to whatever is under it in the back
     * stack.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
