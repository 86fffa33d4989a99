/*
 * Lists a branch's completed or cancelled orders, chosen by a flag from the launching Intent. The
 * flag picks which of two requests runs, getOrderData sending "5" or getOrderDataCancelled sending
 * "2", at start-up, on pull-to-refresh and on the error panel's retry button. Both requests handle
 * their result alike: a successful body is filtered by getAllCompletedOrders against the same flag
 * and shown through a new CompletedOrderAdapter. That adapter also receives the Bluetooth adapter
 * that bluetooth() looks up at the end of onCreate. Any other outcome replaces the list with an
 * error panel.
 */
package com.valraVan.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valraVan.Constants;
import com.valraVan.R;
import com.valraVan.Retrofit.RetrofitClient;
import com.valraVan.Retrofit.RetrofitInterfaces;
import com.valraVan.Session.SessionManager;
import com.valraVan.adapter.CompletedOrderAdapter;
import com.valraVan.interfaces.OnItemClickedListener;
import com.valraVan.model.OrderDetail;
import com.valraVan.model.Orders;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Shows either completed or cancelled orders. The isCompleted flag picks both the request that is
 * sent and the local filter that is applied.
 */
public class CompletedOrderActivity extends AppCompatActivity {
    /**
     * Overlay holding the loading spinner; made visible when either request starts and hidden
     * again in each callback.
     */
    private RelativeLayout layout_ProgressBar_Holder;
    CompletedOrderAdapter mainAdapter;
    RecyclerView recyclerView;
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefreshLayout;
    private AVLoadingIndicatorView avi;
    /**
     * After each response only one of these two is visible: the list on success, the error panel
     * otherwise.
     */
    private RelativeLayout Layout_Error;
    private RelativeLayout Layout_Main;
    private TextView txtViewError;
    private Button btn_TryAgain;
    /**
     * Read from the Intent that start builds, so each instance keeps its own list, also when the
     * system recreates it.
     */
    boolean isCompleted=true;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Set by bluetooth() and passed to every adapter that getAllCompletedOrders builds; stays null
     * on a device with no Bluetooth.
     */
    BluetoothAdapter mBluetoothAdapter;

    /**
     * Launches the screen with the list to show as an Intent extra, which onCreate reads into the
     * flag that initViews, the refresh listener and the retry button branch on.
     */
    public static void start(Context context, boolean isCompletedOrder) {
        Intent starter = new Intent(context, CompletedOrderActivity.class);
        starter.putExtra("isCompleted", isCompletedOrder);
        context.startActivity(starter);
    }
    /**
     * Used only by the adapter's logout callback; both requests create their own SessionManager
     * for the key id.
     */
    private SessionManager manager;
    /**
     * Looks up the default adapter and, if it exists but is off, asks the user through the system
     * dialog to turn it on, tagged with REQUEST_ENABLE_BT. With no adapter it only shows a toast
     * and leaves the field null.
     */
    public void bluetooth()
    {

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Message1", Toast.LENGTH_SHORT).show();
        }
        else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_order);
        // Must be read before initViews, because initViews sets the toolbar title from it; a
        // missing extra counts as completed.
        isCompleted = getIntent().getBooleanExtra("isCompleted", true);
        manager = new SessionManager(this);
        initViews();
        // The request chosen here must match the one in the refresh listener and in the retry
        // button; all three branch on the same flag.
        if (isCompleted) {
            getOrderData();
        }
        else
        {
            getOrderDataCancelled();
        }
        // Runs after the request is enqueued but before its callback, which Retrofit posts to the
        // main thread only once onCreate has returned, so mBluetoothAdapter is already set when
        // the list adapter is built.
        bluetooth();
    }

    private void initViews() {
        recyclerView=findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed just above, so it is not null here;
        // the up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        layout_ProgressBar_Holder=findViewById(R.id.layout_ProgressBar_Holder);
        avi=findViewById(R.id.avi);
        Layout_Main=findViewById(R.id.Layout_Main);
        Layout_Error=findViewById(R.id.Layout_Error);
        txtViewError=findViewById(R.id.txtError);
        btn_TryAgain=findViewById(R.id.btn_tryAgain);
        swipeRefreshLayout=findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        if (isCompleted){
            toolbar.setTitle("Completed Order");}
        else{
            toolbar.setTitle("Cancelled Order");
        }
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dismissed after 100 ms whether or not the request has
                // finished; the progress overlay shown by the request tracks the request itself.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 100);
                // Each pull starts a new request without cancelling one still running; whichever
                // response arrives last sets the adapter.
                if (isCompleted) {
                    getOrderData();
                }
                else
                {
                    getOrderDataCancelled();
                }
            }
        });
    }
    /**
     * Shows the progress overlay, then routes the outcome: a successful body goes to
     * getAllCompletedOrders, any other HTTP result to the "noitem" panel, and a transport failure
     * to the "failure" panel.
     */
    private void getOrderData() {
        layout_ProgressBar_Holder.setVisibility(View.VISIBLE);
        avi.smoothToShow();
        Retrofit retrofit = RetrofitClient.getClient(Constants.BASE_URL);
        RetrofitInterfaces retrofitInterfaces = retrofit.create(RetrofitInterfaces.class);
        // Fetches the session's branch with flag "5". The result is filtered again locally by
        // getAllCompletedOrders.
        final Call<OrderDetail> userCall = retrofitInterfaces.getOrders(new SessionManager(this).getKeyId(),"5");
        userCall.enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(@NonNull Call<OrderDetail> call, @NonNull Response<OrderDetail> response) {
                avi.smoothToHide();
                layout_ProgressBar_Holder.setVisibility(View.GONE);
                OrderDetail orderDetail = response.body();
                // All three checks must pass; a missing body, such as on an HTTP error, or a
                // status other than "1" leads to the "No item found" panel rather than the
                // "failure" one.
                if (orderDetail != null && orderDetail.getStatus().equals("1") && orderDetail.getMsg().equals("success")) {
                    Layout_Main.setVisibility(View.VISIBLE);
                    Layout_Error.setVisibility(View.GONE);
                    List<Orders> orders = response.body().getData();
                    getAllCompletedOrders(orders);
                }
                else {
                    callFailureMessage("noitem");
                }
            }
            @Override
            public void onFailure(Call<OrderDetail> call, Throwable t) {
                avi.smoothToHide();
                layout_ProgressBar_Holder.setVisibility(View.GONE);
                callFailureMessage("failure");
                // The cause goes only to the log; the user sees the generic message from
                // callFailureMessage.
                Log.d("Tessa","get Order failure=="+t.toString());
            }
        });
    }
    /**
     * Same flow as getOrderData, differing only in the "2" sent as the second argument. Its result
     * also passes through getAllCompletedOrders, which with isCompleted false keeps only status
     * "2" orders.
     */
    private void getOrderDataCancelled() {
        layout_ProgressBar_Holder.setVisibility(View.VISIBLE);
        avi.smoothToShow();
        Retrofit retrofit = RetrofitClient.getClient(Constants.BASE_URL);
        RetrofitInterfaces retrofitInterfaces = retrofit.create(RetrofitInterfaces.class);
        final Call<OrderDetail> userCall = retrofitInterfaces.getOrders(new SessionManager(this).getKeyId(),"2");
        userCall.enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(@NonNull Call<OrderDetail> call, @NonNull Response<OrderDetail> response) {
                avi.smoothToHide();
                layout_ProgressBar_Holder.setVisibility(View.GONE);
                OrderDetail orderDetail = response.body();
                if (orderDetail != null && orderDetail.getStatus().equals("1") && orderDetail.getMsg().equals("success")) {
                    Layout_Main.setVisibility(View.VISIBLE);
                    Layout_Error.setVisibility(View.GONE);
                    List<Orders> orders = response.body().getData();
                    getAllCompletedOrders(orders);
                }
                else {
                    callFailureMessage("noitem");
                }
            }
            @Override
            public void onFailure(Call<OrderDetail> call, Throwable t) {
                avi.smoothToHide();
                layout_ProgressBar_Holder.setVisibility(View.GONE);
                callFailureMessage("failure");
                Log.d("Tessa","get Order failure=="+t.toString());
            }
        });
    }

    /**
     * Filters by the flag. With isCompleted true, a "Delivery" order (any letter case) is kept at
     * status "5" and any other type at status "3": a Delivery at "3" is dropped, a non-Delivery at
     * "3" is kept. With isCompleted false only status "2" is kept, whatever the type. An empty
     * result still shows the main layout with an empty list, not the error panel.
     */
    private void getAllCompletedOrders(List<Orders> orders) {
        List<Orders> allCompletedOrder=new ArrayList<>();
        for (Orders order:orders){
            if (isCompleted) {
                if (order.getOrder_type().equalsIgnoreCase("Delivery")) {
                    if (order.getStatus().equalsIgnoreCase("5")) {
                        allCompletedOrder.add(order);
                    }
                }
                else {//iscollected
                    if (order.getStatus().equalsIgnoreCase("3")) {
                        allCompletedOrder.add(order);
                    }
                }
            }
            else{//for cancelled order
                if (order.getStatus().equalsIgnoreCase("2")) {
                    allCompletedOrder.add(order);
                }
            }
        }
        // A new adapter replaces the previous one on every successful response. Of its callbacks
        // only printOrder and logout do anything; the rest are empty.
        mainAdapter=new CompletedOrderAdapter(this, allCompletedOrder, new OnItemClickedListener() {
            @Override
            public void onItemClicked(Orders orders) {
            }
            @Override
            public void onItemClicked() { }
            @Override
            public void onItemCancelledClicked() {
            }
            @Override
            public void onActiveOrders() { }
            @Override
            public void printOrder(Orders orders) {
                if (orders!=null){
                    // Prints through MainActivity's static helper, with this activity as the
                    // context.
                    MainActivity.printOrders(orders,CompletedOrderActivity.this, false);
                }
            }

            @Override
            public void logout() {
                // manager is assigned in onCreate before any request is sent, so it is set by the
                // time the adapter can call back.
                if (manager!=null)
                    manager.logoutUser();
            }

            @Override
            public void onSetupPrinter() {

            }
        },mBluetoothAdapter);
        recyclerView.setAdapter(mainAdapter);
    }
    /**
     * Hides the list and shows the error panel. "failure" adds a toast and a generic message; any
     * other value shows "No item found" and relabels the button "Refresh", a label a later failure
     * leaves unchanged.
     */
    private void callFailureMessage(String from) {
        Layout_Main.setVisibility(View.GONE);
        Layout_Error.setVisibility(View.VISIBLE);
        if (from.equalsIgnoreCase("failure")){
            txtViewError.setText("Something went wrong..");
            Toast.makeText(CompletedOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }else{// no items returned
            txtViewError.setText("No item found");
            btn_TryAgain.setText("Refresh");
        }
        // Set again on each call, replacing the earlier listener. It branches on the same flag as
        // onCreate and the refresh listener, so a retry repeats the request that failed.
        btn_TryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCompleted) {
                getOrderData();    }
                else {
                    getOrderDataCancelled();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in initViews; finishing returns to the previous
        // screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}
