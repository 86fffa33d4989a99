/*
 * Shows a kitchen-style screen that fetches the shop's orders from the server, lists them, and
 * shows the picked order's details, status, amounts and PDF in a side panel. A static filter value
 * (showOrder) picks which orders are requested and the toolbar title, and drawer entries switch
 * filters by relaunching the activity with a new value and finishing the current one. While the
 * activity is started, a local broadcast sounds a looping alarm, forces the active filter and
 * refetches the list. Picking an order and tapping its status opens a choice dialog whose pick is
 * sent to the server, and the panel is then redrawn from the locally changed order. On a
 * device-owner install the activity also pins itself in lock-task mode and sets itself up as a
 * kiosk.
 */
package com.valraVan.activities;

import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valraVan.Constants;
import com.valraVan.DateTimeUtils;
import com.valraVan.R;
import com.valraVan.Retrofit.RetrofitClient;
import com.valraVan.Retrofit.RetrofitInterfaces;
import com.valraVan.Session.SessionManager;
import com.valraVan.Utils.MyDeviceAdminReceiver;
import com.valraVan.adapter.MainHorizontalAdapter;
import com.valraVan.adapter.NavigationView_DataAdapter;
import com.valraVan.adapter.orderDetailAdapter;
import com.valraVan.interfaces.OnItemClickedHorizontalListener;
import com.valraVan.interfaces.OnItemClickedListener;
import com.valraVan.model.NavigationView_DataModel;
import com.valraVan.model.OrderDetail;
import com.valraVan.model.OrderList;
import com.valraVan.model.Orders;
import com.valraVan.model.UpdateReservationModel;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HorizontalMainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filter sent to the server and used for the title: 0 active, 3 completed, 2 cancelled,
     * anything else all. It is static, so the value set by start() before the old instance
     * finishes is what the new instance reads in onCreate.
     */
    private static int showOrder = 0;
    private AVLoadingIndicatorView avi;
    private RelativeLayout layout_ProgressBar_Holder, Layout_Error;
    private TextView view_pdf, pickup_time, txtViewError;
    private SessionManager manager;
    private RecyclerView recycler_view;
    private TextView order_status, comment, lbl_item_count, order_id, cust_name;
    private TextView txtOrderTax, txtOrderAmount, txtOrderTotalAmount, txtOrderTip, txtOrderDiscount;
    private LinearLayout layout_status, discount_layout;
    private RecyclerView recycler_view_order_list;
    private orderDetailAdapter detailAdapter;
    private Button btn_TryAgain;
    private RecyclerView drawerRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<NavigationView_DataModel> itemList = new ArrayList<NavigationView_DataModel>();
    private List<OrderList> orderLists = new ArrayList<>();
    private AlertDialog choiceDialog;
    private String[] values;
    private MainHorizontalAdapter adapter;
    /**
     * The order last picked from the list. The status and PDF clicks and updateStatus act on it,
     * and it stays null until a pick.
     */
    private Orders orders = null;
    /**
     * Holds the last list the server returned with status "1".
     */
    private List<Orders> ordersListAll = new ArrayList<>();
    private MediaPlayer mp;
    ProgressDialog progressDialog;
    MyDeviceAdminReceiver myDeviceAdminReceiver;
    DevicePolicyManager mDevicePolicyManager;
    ComponentName mAdminComponentName;
    BluetoothAdapter mBluetoothAdapter;
    ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout drawerLayout;
    private String device_id, token_id;
    Toolbar toolbar = null;

    /**
     * startActivity only queues the launch, so setting showOrder after it still comes before the
     * new instance's onCreate reads it.
     */
    public static void start(Context context, int i) {
        Intent intent = new Intent(context, HorizontalMainActivity.class);
        context.startActivity(intent);
        showOrder = i;
    }

    @Override
    protected void onStart() {
        super.onStart();
        //To Listen to broadcasts
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("MyData"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.horizontal_main_activity);

        manager = new SessionManager(this);
        // Created here so stopAlarm has a player to stop even if no broadcast ever arrives.
        mp = MediaPlayer.create(this, R.raw.alarm_buzzer);

        // Kiosk policies are applied only for a logged-in session, and only when this package is
        // the device owner, which the DevicePolicyManager calls in setKioskPolicies require.
        if (manager.isLoggedIn()) {
            myDeviceAdminReceiver = new MyDeviceAdminReceiver();
            mAdminComponentName = myDeviceAdminReceiver.getComponentName(this);
            mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (mDevicePolicyManager.isDeviceOwnerApp(Constants.packageName)) {
                    setKioskPolicies();
                }
            }
        }

        initViews();
        // The list stays hidden until getAllOrders gets a non-empty result; until then the
        // progress overlay or the error layout shows.
        swipeRefreshLayout.setVisibility(View.GONE);
        initRecycler();
        getOrderData();
        getDeviceInfo();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared after 100 ms whatever the fetch does, because
                // getOrderData shows its own progress overlay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 100);
                getOrderData();
            }
        });
    }

    /**
     * Must run after initViews, because it uses the recycler views found there. The detail adapter
     * starts on the empty orderLists and later gets each picked order's items through
     * setOrderItems.
     */
    private void initRecycler() {
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view_order_list.setLayoutManager(new LinearLayoutManager(this));
        recycler_view_order_list.setHasFixedSize(true);
        //Initializing the detail adapter with the orderLists list
        detailAdapter = new orderDetailAdapter(this, orderLists);
        recycler_view_order_list.setAdapter(detailAdapter);
    }

    /**
     * Links the toolbar's home button to the drawer. syncState sets the indicator to match the
     * drawer's current open or closed state. The overridden callbacks only call super.
     */
    private void setupDrawerToggle() {
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * A new adapter is built on each fetch, replacing the one that search filters. Clicking a row
     * fills the detail panel through setOrderData, and the cancel callback refetches the whole
     * list.
     */
    private void getAllOrders(final List<Orders> data) {
        adapter = new MainHorizontalAdapter(this, data, new OnItemClickedHorizontalListener() {
            @Override
            public void logout() {

            }

            @Override
            public void onItemClicked(Orders order) {
                setOrderData(order);
            }

            @Override
            public void onItemCancelledClicked() {
                getOrderData();
            }

            @Override
            public void onSetupPrinter() {
            }

            @Override
            public void printOrder(Orders orders) {
            }

        }, mBluetoothAdapter);

        recycler_view.setAdapter(adapter);

        if (data.size() == 0) {
            // This text isn't "failure", so callFailureMessage shows its generic "No item found"
            // message rather than this string.
            callFailureMessage("No items found", null);
        } else {
            Layout_Error.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each non-null field is written into its view. A null field leaves the view showing whatever
     * the last picked order put there.
     */
    private void setOrderData(final Orders orders) {

        if (orders != null) {
            this.orders = orders;
            if (orders.getName() != null) {
                cust_name.setText(orders.getName());
            }
            order_id.setText("Order #" + orders.getID());

            if (orders.getTotalAmount() != null) {
                txtOrderTotalAmount.setText(String.format("$ %s", orders.getTotalAmount()));
            }
            if (orders.getDate_time() != null) {
                // The seconds pattern is tried first. If its result is empty, the minutes-only
                // pattern is used, so server times given with or without seconds both end up in
                // the month-day @ 12-hour format.
                if (TextUtils.isEmpty(DateTimeUtils.parseDateTime(orders.getDate_time(), "yyyy-MM-dd HH:mm:ss", "MMM dd @hh:mm a"))) {
                    pickup_time.setText(DateTimeUtils.parseDateTime(orders.getDate_time(), "yyyy-MM-dd HH:mm", "MMM dd @hh:mm a"));
                } else {
                    pickup_time.setText(DateTimeUtils.parseDateTime(orders.getDate_time(), "yyyy-MM-dd HH:mm:ss", "MMM dd @hh:mm a"));
                }
            }

            if (orders.getOrder_list() != null) {
                // The label is just the count and the word "item", e.g. "3 item" for three order
                // lines.
                lbl_item_count.setText(orders.getOrder_list().size() + " item");
                detailAdapter.setOrderItems(orders.getOrder_list());
                detailAdapter.notifyDataSetChanged();
            }
            // A null or empty comment shows "No Instructions".
            if (orders.getComment() != null & !TextUtils.isEmpty(orders.getComment())) {
                comment.setText(orders.getComment());
            } else {
                comment.setText("No Instructions");
            }
            if (orders.getStatus() != null) {
                setStatus(orders.getStatus());
            }
            if (orders.getAmount() != null) {
                txtOrderAmount.setText(String.format("$ %s", orders.getAmount()));
            }
            if (orders.getTax() != null) {
                // Tax is shown as a percentage: a value of "8" reads "8%", while amounts above get
                // a "$ " prefix, e.g. "$ 12.50".
                txtOrderTax.setText(orders.getTax() + "%");
            }

        }
    }

    /**
     * Server status codes run "0" to "5"; picked ("4") and delivered ("5") are done from the
     * kitchen's side, so they show as completed.
     */
    private void setStatus(String status) {
        switch (status) {
            case "0":
                order_status.setText("Pending");
                order_status.setTextColor(getResources().getColor(R.color.red));
                break;
            case "1":
                order_status.setText("Confirmed");
                order_status.setTextColor(getResources().getColor(R.color.green));
                break;
            case "2":
                order_status.setText("Cancelled");
                order_status.setTextColor(getResources().getColor(R.color.yellow));
                break;
            case "3":
            case "4":
            case "5":
                order_status.setText("Completed");
                order_status.setTextColor(getResources().getColor(R.color.green));
                break;
        }
    }

    /**
     * Releases the player, so mp can't be played again afterwards. playAlarm therefore makes a new
     * player after calling this.
     */
    private void stopAlarm() {
        mp.stop();
        mp.release();
    }

    /**
     * Fetches the list for the session's key id and the current showOrder value. Every reply path
     * hides the overlay shown here before it updates the list or the error layout.
     */
    private void getOrderData() {
        layout_ProgressBar_Holder.setVisibility(View.VISIBLE);
        avi.smoothToShow();
        RetrofitInterfaces apiServices = RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class);

        Log.v("debugflag", "get Order response==location==" + new SessionManager(this).getKeyId());
        Log.d("debugflag", "getOrderData: flag====" + showOrder);
        // The filter goes to the server as text, e.g. showOrder 3 is sent as "3".
        apiServices.getOrders(new SessionManager(this).getKeyId(), String.valueOf(showOrder)).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                avi.smoothToHide();
                layout_ProgressBar_Holder.setVisibility(View.GONE);
                OrderDetail orderDetail = response.body();
                Log.v("debugflag", "get Order response====" + response.raw().request().url());
                // Only status "1" replaces the cached list. Any other status, or an HTTP error with
                // no body, shows the "No item found" screen.
                if (orderDetail != null && orderDetail.getStatus().equals("1")) {
                    ordersListAll.clear();
                    ordersListAll = response.body().getData();
                    getAllOrders(response.body().getData());
                } else {
                    callFailureMessage("noitem", null);
                }
            }

            @Override
            public void onFailure(Call<OrderDetail> call, Throwable t) {
                avi.smoothToHide();
                layout_ProgressBar_Holder.setVisibility(View.GONE);
                // Network failures show the mapped message from GetError on the error layout and
                // in a toast.
                callFailureMessage("failure", t);
                Log.d("DebugLog", "get Order failure==" + t.toString());
            }
        });
    }

    private void initViews() {

        txtOrderDiscount = findViewById(R.id.txtOrderDiscount);
        discount_layout = findViewById(R.id.discount_layout);
        recycler_view = findViewById(R.id.recycler_view);
        layout_ProgressBar_Holder = findViewById(R.id.layout_ProgressBar_Holder);
        avi = findViewById(R.id.avi);
        toolbar = findViewById(R.id.toolbar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerRecyclerView = findViewById(R.id.left_drawer);
        drawerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtOrderTip = findViewById(R.id.txtOrderTip);
        comment = findViewById(R.id.comment);
        order_id = findViewById(R.id.order_id);
        lbl_item_count = findViewById(R.id.lbl_item_count);
        cust_name = findViewById(R.id.cust_name);
        txtOrderAmount = findViewById(R.id.txtOrderAmount);
        txtOrderTax = findViewById(R.id.txtOrderTax);
        txtOrderTotalAmount = findViewById(R.id.txtOrderTotalAmount);
        order_status = findViewById(R.id.order_status);
        recycler_view_order_list = findViewById(R.id.recycler_view_order_list);
        layout_status = findViewById(R.id.layout_status);
        view_pdf = findViewById(R.id.view_pdf);
        pickup_time = findViewById(R.id.pickup_time);
        Layout_Error = findViewById(R.id.Layout_Error);
        txtViewError = findViewById(R.id.txtError);
        btn_TryAgain = findViewById(R.id.btn_tryAgain);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // The title set below reflects showOrder at creation; the broadcast receiver may later
        // switch it to "Active Orders".
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (showOrder == 0) {
            getSupportActionBar().setTitle("Active Orders");
        } else if (showOrder == 3) {
            getSupportActionBar().setTitle("Completed Orders");
        } else if (showOrder == 2) {
            getSupportActionBar().setTitle("Cancelled Orders");
        } else {
            getSupportActionBar().setTitle("All Orders");
        }


        // Only the first row has an icon; the others pass 0 for no icon.
        itemList.add(new NavigationView_DataModel(R.drawable.ic_exit, "Logout"));
        itemList.add(new NavigationView_DataModel(0, "Active Orders"));
        itemList.add(new NavigationView_DataModel(0, "Completed Orders"));
        itemList.add(new NavigationView_DataModel(0, "Cancelled Orders"));
        itemList.add(new NavigationView_DataModel(0, "Location Settings"));


        // Filter changes relaunch this activity through start() and then finish this instance, so
        // the new filter is applied by a fresh onCreate and fetch.
        NavigationView_DataAdapter navigationView_dataAdapter = new NavigationView_DataAdapter(this, itemList, new OnItemClickedListener() {
            @Override
            public void onItemCancelledClicked() {
                drawerLayout.closeDrawers();
                // 2 is the cancelled filter, titled "Cancelled Orders".
                HorizontalMainActivity.start(HorizontalMainActivity.this, 2);
                finish();
            }

            @Override
            public void onSetupPrinter() {
            }

            @Override
            public void logout() {

            }

            // The drawer's "Active Orders" row switches to the active (0) filter.
            @Override
            public void onActiveOrders() {
                HorizontalMainActivity.start(HorizontalMainActivity.this, 0);
                finish();
            }

            @Override
            public void onItemClicked(Orders order) {

            }

            @Override
            public void onItemClicked() {
                drawerLayout.closeDrawers();

                // 3 is the completed filter, titled "Completed Orders".
                HorizontalMainActivity.start(HorizontalMainActivity.this, 3);
                finish();
            }

            @Override
            public void printOrder(Orders orders) {

            }
        });
        drawerRecyclerView.setAdapter(navigationView_dataAdapter);
        drawerLayout.addDrawerListener(mDrawerToggle);
        setupDrawerToggle();
        // Both clicks go to onClick below, which switches on the view id.
        layout_status.setOnClickListener(this);
        view_pdf.setOnClickListener(this);

    }

    /**
     * Registers the device with the server using the mobile number, device id and push token. The
     * result is only logged, and nothing on screen depends on it.
     */
    private void sendToServer(String mobileNumber, String device_id, String token) {
        RetrofitInterfaces apiServices = RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class);

        apiServices.sendDeviceInfoToserver(mobileNumber, device_id, token).enqueue(new Callback<UpdateReservationModel>() {
            @Override
            public void onResponse(Call<UpdateReservationModel> call, Response<UpdateReservationModel> response) {
                Log.v("Response for Token", response.body() != null ? response.body().getStatus() : "HTTP " + response.code());
            }

            @Override
            public void onFailure(Call<UpdateReservationModel> call, Throwable t) {
                Log.d("onFailure for token", t.toString());
            }
        });
    }

    /**
     * Only called when the app is device owner. It allows this package in lock-task mode and pins
     * the task, so the user can't leave the app.
     */
    private void setKioskPolicies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDevicePolicyManager.setLockTaskPackages(mAdminComponentName, new String[]{Constants.packageName});

            startLockTask();

            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Makes MainActivity the persistent home handler, so pressing Home or restarting the
            // device opens this app rather than the launcher.
            mDevicePolicyManager.addPersistentPreferredActivity(mAdminComponentName, filter, new ComponentName(this, MainActivity.class));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The lock screen is turned off on Android 6.0 and later, where this call exists.
                mDevicePolicyManager.setKeyguardDisabled(mAdminComponentName, true);
            }
            // STAY_ON_WHILE_PLUGGED_IN takes a bitmask of BATTERY_PLUGGED_* flags: the screen stays
            // on while charging from AC, USB or wireless.
            mDevicePolicyManager.setGlobalSetting(mAdminComponentName, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, Integer.toString(BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB | BatteryManager.BATTERY_PLUGGED_WIRELESS));

        }
    }

    /**
     * Reads the device's ANDROID_ID and the Firebase token, then sends both with the user's mobile
     * number through sendToServer.
     */
    private void getDeviceInfo() {
        device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.v("device id", device_id);
        token_id = FirebaseInstanceId.getInstance().getToken();

        sendToServer(manager.getUserMobileNumber(), device_id, token_id);

    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player before the activity goes away, so a looping alarm doesn't
        // outlive the screen.
        stopAlarm();
        super.onDestroy();
    }

    /**
     * Every broadcast sounds the alarm and refetches the list; when another filter was showing,
     * it switches to active orders first.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("ShopAlerts", "Message Received... broadreceiver on received===");

            playAlarm();

            // Resetting the static filter makes this refetch, and any later relaunch, ask for
            // active orders, since new orders show up there.
            if (showOrder != 0) {
                showOrder = 0;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("Active Orders");
                }
            }
            getOrderData();

        }
    };

    /**
     * A new player replaces mp on each call and loops until stopped; stopAlarm first stops
     * and releases the one mp held, so only one alarm plays.
     */
    private void playAlarm() {
        stopAlarm();
        mp = MediaPlayer.create(this, R.raw.alarm_buzzer);
        if (!mp.isPlaying()) {
            mp.setLooping(true);
            mp.start();
        }
    }

    /**
     * Timeouts and unreachable-host or refused-connection errors get short messages; any other
     * error falls back to its localized message.
     */
    public String GetError(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return "Connection timeout";
        } else if (e instanceof UnknownHostException) {
            return "Failed to connect to internet";
        } else if (e instanceof ConnectException) {
            return "Failed to connect to internet";
        } else {
            return e.getLocalizedMessage();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);

        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();
        // The search view's inner text field and buttons are found by their ids so their colours
        // and icons can be changed.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.colorAccent));
        searchEditText.setHintTextColor(getResources().getColor(R.color.colorAccent));

        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));

        ImageView closeIcon = searchView.findViewById(R.id.search_close_btn);
        closeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cross));

        search(searchView);
        return true;
    }

    /**
     * Hides the list and shows the error layout. Only the exact text "failure" (any case) uses the
     * throwable; any other text shows "No item found" and relabels the button "Refresh". The retry
     * listener is reset on each call and always refetches.
     */
    private void callFailureMessage(String message, Throwable throwable) {
        swipeRefreshLayout.setVisibility(View.GONE);
        Layout_Error.setVisibility(View.VISIBLE);
        if (message.equalsIgnoreCase("failure")) {
            txtViewError.setText(GetError(throwable));
            Toast.makeText(this, GetError(throwable), Toast.LENGTH_SHORT).show();
        } else {
            txtViewError.setText("No item found");
            btn_TryAgain.setText("Refresh");
        }
        btn_TryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOrderData();
            }
        });
    }

    /**
     * Each keystroke filters the current list adapter. Before the first successful fetch there is
     * no adapter, and typing does nothing.
     */
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the search view's default, as
                // filtering already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.w("DebugLog", "new Text====" + s);
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both need an order picked from the list first.
            case R.id.layout_status:
                if (orders != null) {
                    updateStatus();
                }
                break;
            case R.id.view_pdf:
                // An order must be picked, and its PDF link must be non-empty.
                if (orders == null || orders.getPdf_link().equalsIgnoreCase("")) {
                    Toast.makeText(this, "No pdf available", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Log.w("DebugLog", "pdf===" + Constants.BASE_URL + "api/" + orders.getPdf_link());
                    // The PDF address, made from BASE_URL, "api/" and the link, is passed as the
                    // url parameter of an online document viewer, and opened as a web page with
                    // ACTION_VIEW.
                    i.setDataAndType(Uri.parse("https://docs.google.com/viewerng/viewer?url=" + Constants.BASE_URL + "api/" + orders.getPdf_link()), "text/html");
                    startActivity(i);
                }
                break;
        }
    }

    /**
     * Cancelled ("2") and completed ("3", "4", "5") orders are final, so no choices are offered
     * for them.
     */
    private void updateStatus() {
        if (orders.getStatus().equalsIgnoreCase("2")) {
            Toast.makeText(this, "Order is Cancelled !", Toast.LENGTH_SHORT).show();
        } else if (orders.getStatus().matches("[345]")) {
            Toast.makeText(this, "Order is Completed !", Toast.LENGTH_SHORT).show();
        } else {
            CreateAlertDialogWithRadioButtonGroup(orders);
        }
    }

    /**
     * The order's status sets the choices through getArrayListValue. With status "0", picks 0 and
     * 2 send Confirm or Completed straight away, and pick 1 opens the cancel-reason dialog. With
     * status "1", the only choice, Completed, is at index 0.
     */
    private void CreateAlertDialogWithRadioButtonGroup(final Orders order) {

        getArrayListValue(order.getStatus());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme1);
        alertDialogBuilder.setTitle("Select Your Choice");
        // Passing -1 means nothing is preselected, so the user must tap a choice.
        alertDialogBuilder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        updateOrderStatus(order, values[item], "");

                        break;
                    case 1:
                        callNextAlertDialog(order);

                        break;
                    case 2:
                        updateOrderStatus(order, values[item], "");

                        break;
                }

                // Every pick closes the choice dialog, including the Cancel pick, whose reason
                // dialog is a separate window.
                choiceDialog.dismiss();
            }
        });

        choiceDialog = alertDialogBuilder.create();
        choiceDialog.show();
    }

    /**
     * Asks for a cancel reason. The dialog can't be dismissed by back or an outside tap, so only
     * its two buttons close it. Submit stays disabled until the text box has text.
     */
    private void callNextAlertDialog(final Orders order) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this, R.style.AppTheme1);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.cancel_dialog, null);
        alertDialogBuilder.setView(dialogLayout);

        alertDialogBuilder.setCancelable(false);
        final android.app.AlertDialog dialog = alertDialogBuilder.create();
        final Button btnSubmit, btnCancel;
        final EditText edt;
        edt = dialogLayout.findViewById(R.id.txtCancelbox);
        btnSubmit = dialogLayout.findViewById(R.id.btnSubmit);
        btnSubmit.setEnabled(false);
        btnSubmit.setTextColor(getResources().getColor(R.color.black_overlay));
        btnCancel = dialogLayout.findViewById(R.id.btnCancel);

        edt.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                enableSubmitIfReady(edt, btnSubmit);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(edt.getText())) {
                    // The "Cancel" label makes updateOrderStatus set status "2", and the typed
                    // reason is sent with it.
                    updateOrderStatus(order, "Cancel", edt.getText().toString());
                    dialog.cancel();
                } else {
                    edt.setError("Required");
                    edt.requestFocus();
                }
            }
        });
        dialog.show();
    }

    /**
     * Enables Submit and gives it the primary colour only when the box holds at least one
     * character. Otherwise Submit is disabled and dimmed.
     */
    private void enableSubmitIfReady(EditText editText, Button btnSubmit) {
        boolean isReady = editText.getText().toString().length() > 0;
        btnSubmit.setEnabled(isReady);
        if (isReady)
            btnSubmit.setTextColor(getResources().getColor(R.color.colorPrimary));
        else
            btnSubmit.setTextColor(getResources().getColor(R.color.black_overlay));
    }

    /**
     * Fills values for the choice dialog. The labels keep their spaces because updateOrderStatus
     * trims them before matching, e.g. " Completed " matches "Completed".
     */
    private void getArrayListValue(String str) {
        //Create sequence of items
        switch (str) {
            case "0":
                values = new String[]{" Confirm ",
                        " Cancel ", " Completed "};
                break;
            case "1":

                values = new String[]{" Completed "};
                break;

            // Any other status leaves values as it was; updateStatus stops "2" to "5" from
            // reaching this method.
            default:
                Log.v("Default reached", "In Get Array Value for alert dialog");
                break;

        }
    }

    /**
     * Confirm becomes "1", Cancel "2" and Completed "3"; an unrecognized label leaves the status
     * unchanged. The new status is sent to the server, and the progress dialog, which the user
     * cannot cancel, is dismissed when the reply comes; the panel then shows the new status.
     */
    private void updateOrderStatus(Orders order, String status, String reason) {
        Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
        if (status.trim().equalsIgnoreCase("Confirm")) {
            order.setStatus("1");
        } else if (status.trim().equalsIgnoreCase("Cancel")) {
            order.setStatus("2");
        } else if (status.trim().equalsIgnoreCase("Completed")) {
            order.setStatus("3");
        }
        // Created on each call and not cancelable, so the screen stays blocked until the server
        // replies or the call fails.
        progressDialog = new ProgressDialog(HorizontalMainActivity.this, R.style.AppTheme1);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The order's new status code and its id are sent as text with the user's mobile number
        // and the reason, which is empty except for cancellations.
        RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class)
                .update_reservation_status(manager.getUserMobileNumber(), order.getStatus(), String.valueOf(order.getID()), reason)
                .enqueue(new Callback<UpdateReservationModel>() {
                    @Override
                    public void onResponse(Call<UpdateReservationModel> call, Response<UpdateReservationModel> response) {
                        // Any response, even an HTTP error, closes the dialog and redraws the
                        // panel with the status already set on the local order.
                        progressDialog.dismiss();
                        setOrderData(order);
                    }

                    @Override
                    public void onFailure(Call<UpdateReservationModel> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(HorizontalMainActivity.this, GetError(t), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
