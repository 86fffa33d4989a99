/*
 * Shows the active orders for the logged-in account, with a navigation drawer, a search filter, a
 * revoke-task dialog and receipt printing on a Bluetooth printer. Orders flow from getOrderData
 * through a Retrofit call into getAllOrders, which filters them and builds a new MainAdapter;
 * local broadcasts, the swipe gesture and the error button all re-run that load. The printer link
 * is a static RFCOMM socket: reconnect or onActivityResult opens it on a worker thread, success
 * posts to mHandler, and failure goes through closeSocket to mHandlerNotConnected, which retries
 * every 3 s until a connect succeeds. The static printOrders writes receipts to that socket, and
 * new orders whose print fails wait in queueList until the next ACL connection replays them.
 * Receivers registered in onStart are removed in onStop, and the "updateView" receiver lives from
 * onCreate to onDestroy.
 */
package com.valraVan.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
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
import com.valraVan.UnicodeFormatter;
import com.valraVan.Utils.MyDeviceAdminReceiver;
import com.valraVan.adapter.MainAdapter;
import com.valraVan.adapter.NavigationView_DataAdapter;
import com.valraVan.interfaces.OnItemClickedListener;
import com.valraVan.model.ApiResponse;
import com.valraVan.model.NavigationView_DataModel;
import com.valraVan.model.OrderDetail;
import com.valraVan.model.OrderList;
import com.valraVan.model.Orders;
import com.valraVan.model.UpdateReservationModel;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Order list screen that also owns the printer connection state; the socket and print queue are
 * static, so they outlive any one instance of the activity.
 */
public class MainActivity extends AppCompatActivity {
    Toolbar toolbar = null;
    MainAdapter mainAdapter;
    Thread mBluetoothConnectThread;
    DevicePolicyManager mDevicePolicyManager;
    private ProgressDialog mBluetoothConnectProgressDialog;
    ComponentName mAdminComponentName;
    ActionBarDrawerToggle mDrawerToggle;
    RecyclerView recyclerView, drawerRecyclerView;
    /**
     * Request codes that tell onActivityResult whether the result came from DeviceListActivity or
     * from the system enable-Bluetooth prompt.
     */
    private final static int REQUEST_CONNECT_DEVICE = 1;
    private final static int REQUEST_ENABLE_BT = 2;
    BluetoothAdapter mBluetoothAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    BluetoothDevice mBluetoothDevice;
    private List<NavigationView_DataModel> itemList = new ArrayList<>();
    /**
     * Shared with the static printOrders; null means no socket to write to. reconnect, closeSocket
     * and closeSocketWithoutRetry all reset it to null.
     */
    private static BluetoothSocket mBluetoothSocket;
    /**
     * New-arrival orders whose print threw; a copy-on-write list so the replay loop in
     * mReceiverConnection can iterate while print threads remove entries.
     */
    private static List<Orders> queueList = new CopyOnWriteArrayList<>();
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord on every connect attempt, both
     * first-time and retry.
     */
    private UUID applicationUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private RelativeLayout layout_ProgressBar_Holder, Layout_Error, Layout_Main;
    private AVLoadingIndicatorView avi;
    private DrawerLayout drawerLayout;
    private TextView txtViewError;
    private Button btn_TryAgain;
    private SessionManager manager;
    MyDeviceAdminReceiver myDeviceAdminReceiver;
    private String device_id, token_id;
    private static boolean isFirstLaunch = true, isConnectingNow = false;
    /**
     * Launches this screen from any context; callers need no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Built by the no-argument Handler constructor while the activity is constructed on the main
     * thread, so handleMessage runs on the UI thread even though connect threads send the message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The only place that sets CONNECTED; that state ends the retry chain in
            // mHandlerNotConnected and lets mReceiverDisconnection react to a later drop.
            type = ConnectionType.CONNECTED;
            // Dismisses only the dialog most recently stored, because each connect attempt
            // replaces this field with a new dialog.
            if (mBluetoothConnectProgressDialog != null) {
                mBluetoothConnectProgressDialog.dismiss();
                Log.d("MiraPrinter", "connectHandler: Progress bar dismiss");
            } else {
                Log.d("MiraPrinter", "connectHandler: Progress bar null");
            }
            Log.d("MiraPrinter", "connectHandler: type" + type);
            Toast.makeText(MainActivity.this, "Device Connected", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Reached from closeSocket 3 s after a failed connect. Unless the state is already CONNECTED it
     * starts another attempt, so retries continue until one succeeds.
     */
    private Handler mHandlerNotConnected = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // True for every state except CONNECTED, so a connect that has already succeeded stops
            // the retry chain.
            if (type.equals(ConnectionType.DISCONNECT) || type.equals(ConnectionType.EXCEPTION) || type.equals(ConnectionType.PARTIAL) || type.equals(ConnectionType.NONE)) {
                Log.d("MiraPrinter", "mHandlerNotConnected: starting reconnect");
                // EXCEPTION marks a retry in progress, which makes mReceiverDisconnection ignore
                // the drops caused by these failed attempts.
                type = ConnectionType.EXCEPTION;
                reconnect("Reconnecting again..");
            }
            Log.d("MiraPrinter", "mHandlerNotConnected: type" + type);
        }
    };

    /**
     * Runs on ACTION_USER_PRESENT after the user unlocks; it retries only when a socket object
     * exists but is not connected, so a null socket is left alone.
     */
    private BroadcastReceiver mReceiverScreenOn = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (mBluetoothSocket != null) {
                if (!mBluetoothSocket.isConnected()) {
                    reconnect("");
                }
            }
            Log.d("Tara", "onReceive:mReceiverScreenOn state===");
        }
    };

    /**
     * Receives the local "MyData" broadcast, only while the activity is between onStart and
     * onStop, and reloads the order list.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("SampleEats", "Message Received... broadreceiver on received===");
            getOrderData();

        }
    };

    /**
     * NONE before any attempt in this instance, PARTIAL after an ACL link comes up, CONNECTED
     * after the socket connects, DISCONNECT after the printer drops, EXCEPTION while a retry runs.
     */
    public enum ConnectionType {
        NONE,
        CONNECTED,
        DISCONNECT,
        EXCEPTION,
        PARTIAL
    }

    /**
     * An instance field, unlike the socket, so a new MainActivity (for example from
     * onActiveOrders) starts again at NONE.
     */
    ConnectionType type = ConnectionType.NONE;

    /**
     * Reacts to any device's ACL connection, not just the printer's, and marks the link PARTIAL
     * until the socket connect reports success.
     */
    private final BroadcastReceiver mReceiverConnection = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(MainActivity.this, "Bluetooth Printer Connected", Toast.LENGTH_SHORT).show();
            Log.d("MiraPrinter", "mReceiverConnection: Connection Established");
            type = ConnectionType.PARTIAL;
            // Queued orders replay 3 s later with isNewArrival false, so a second failure does not
            // add them again; each success removes its order from the queue.
            if (queueList.size() > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (Orders ordersList : queueList) {
                            printOrders(ordersList, MainActivity.this, false);
                        }
                    }
                }, 3000);

            }

        }
    };

    /**
     * Reacts to ACL disconnection of any device; the check below narrows it to the stored printer.
     */
    private final BroadcastReceiver mReceiverDisconnection = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MiraPrinter", "mReceiverDisconnection: type" + type);
            Toast.makeText(MainActivity.this, "Printer Disconnected!", Toast.LENGTH_SHORT).show();
            // Reconnects only when the device that dropped is the stored printer and the state is
            // CONNECTED or DISCONNECT. In the other states a connect or retry is already under way.
            BluetoothDevice dropped = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (!Constants.mDeviceAddress.equalsIgnoreCase("") && dropped != null && Constants.mDeviceAddress.equalsIgnoreCase(dropped.getAddress()) && !type.equals(ConnectionType.PARTIAL) && !type.equals(ConnectionType.NONE) && !type.equals(ConnectionType.EXCEPTION)) {
                type = ConnectionType.DISCONNECT;
                // Cleared before reconnect so prints issued during the reconnect show the
                // not-connected toast and return without writing.
                mBluetoothSocket = null;
                Log.d("MiraPrinter", "mReceiverDisconnection: Start Reconnecting...from disconnect listener..");
                reconnect("");

                Log.d("MiraPrinter", "mReceiverDisconnection: attempt to close socket...");

            } else {
                Log.d("MiraPrinter", "mReceiverDisconnection: else part");
            }

        }
    };

    /**
     * Toasts each adapter state change; only STATE_TURNING_OFF acts, calling bluetooth(), which
     * asks the user to enable the adapter whenever it reports disabled.
     */
    private final BroadcastReceiver mBroadcastReceiverState = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(MainActivity.this, "State OFF", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(MainActivity.this, "State on ", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Toast.makeText(MainActivity.this, "State turning on ", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Toast.makeText(MainActivity.this, "State turning off ", Toast.LENGTH_SHORT).show();
                        bluetooth();
                        break;
                }
            }

        }
    };
    /**
     * Receives the local "updateView" broadcast and reloads the order list.
     */
    private BroadcastReceiver mMessageReceiverView = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("SampleEats", "Message Received... broadreceiver update view on received===");
            getOrderData();
        }
    };

    /**
     * Registers the new-order and Bluetooth receivers for as long as the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Local broadcast, so only senders inside this app reach mMessageReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("MyData"));
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Fires on unlock; the filter is copied into a new IntentFilter before registering.
        registerReceiver(mReceiverScreenOn, new IntentFilter(filter));
        registerReceiver(mReceiverConnection, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        registerReceiver(mReceiverDisconnection, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        registerReceiver(mBroadcastReceiverState, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Reloaded each time the screen becomes visible, so a printer saved while another screen
        // was in front is picked up.
        Constants.mDeviceAddress = manager.getMacAddress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registered until onDestroy: AssignDriverActivity sends it while it covers this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverView, new IntentFilter("updateView"));
        manager = new SessionManager(this);
        // Kiosk policies apply only to a logged-in user on a device where this package is device
        // owner.
        if (manager.isLoggedIn()) {
            myDeviceAdminReceiver = new MyDeviceAdminReceiver();
            mAdminComponentName = myDeviceAdminReceiver.getComponentName(this);
            mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // is Device Owner
                if (mDevicePolicyManager.isDeviceOwnerApp(Constants.packageName)) {
                    setKioskPolicies();
                }
            }
        }
        // Must be set before the connect check at the end of onCreate, which reads it.
        Constants.mDeviceAddress = manager.getMacAddress();
        // Binds the drawer, list and error views; drawerRecyclerView and drawerLayout are used
        // below, so this must come first.
        initializeNewContent();

        // Sends the device id and messaging token to the server on every creation of this screen.
        getDeviceInfo();
        // Prompts to enable Bluetooth if the adapter is off; the answer arrives in
        // onActivityResult under REQUEST_ENABLE_BT.
        bluetooth();
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        drawerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        toolbar = findViewById(R.id.toolbar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The drawer shows entries in this list order; the first two carry icons and the rest pass
        // 0.
        itemList.add(new NavigationView_DataModel(R.drawable.ic_exit, "Logout"));
        itemList.add(new NavigationView_DataModel(R.drawable.ic_print, "Setup Printer"));
        itemList.add(new NavigationView_DataModel(0, "Location Settings"));
        itemList.add(new NavigationView_DataModel(0, "Active Orders"));
        itemList.add(new NavigationView_DataModel(0, "Completed Orders"));
        itemList.add(new NavigationView_DataModel(0, "Cancelled Orders"));

        drawerLayout.addDrawerListener(mDrawerToggle);
        // Creates the drawer toggle and attaches it to the toolbar.
        setupDrawerToggle();
        // Drawer callbacks: the order entries open CompletedOrderActivity in completed or
        // cancelled mode, and onSetupPrinter starts device selection.
        NavigationView_DataAdapter navigationView_dataAdapter = new NavigationView_DataAdapter(this, itemList, new OnItemClickedListener() {
            @Override
            public void onItemClicked() {
                drawerLayout.closeDrawers();
                CompletedOrderActivity.start(MainActivity.this, true);
            }

            @Override
            public void onItemCancelledClicked() {
                drawerLayout.closeDrawers();
                CompletedOrderActivity.start(MainActivity.this, false);
            }

            @Override
            public void onSetupPrinter() {
                setupPrinter();
            }

            @Override
            public void onActiveOrders() {
                // Restarts this screen as a fresh instance; static socket and print queue carry
                // over, while the connection state resets to NONE.
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void printOrder(Orders orders) {
                if (orders != null)
                    printOrders(orders, MainActivity.this, false);
            }

            @Override
            public void logout() {

            }

            @Override
            public void onItemClicked(Orders details) {
                showRevokeTaskConfirmDialog(details);
            }
        });
        drawerRecyclerView.setAdapter(navigationView_dataAdapter);
        // First load of the order list; it shows the progress overlay until the server answers.
        getOrderData();
        Log.e("a", "onCreate: "+new SessionManager(this).getKeyId());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The swipe spinner is hidden after 100 ms whatever the network does; progress for
                // the reload is shown by the overlay in getOrderData.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This method is called when the refresh is finished
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 100);
                getOrderData();
            }
        });
        // Starts the first connect only when a printer address is stored and this instance has not
        // begun any connect.
        if (Constants.mDeviceAddress != "" && type.equals(ConnectionType.NONE)) {
            Log.d("MiraPrinter", "onCreate: Attempt to reconnect..");

            reconnect("Connecting...");
        }
    }

    //set locks for app for kiosk mode
    private void setKioskPolicies() {
        // The lock-task and persistent-preferred-activity calls need API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Allowing this package for lock task lets startLockTask pin the app without asking
            // the user.
            mDevicePolicyManager.setLockTaskPackages(mAdminComponentName, new String[]{Constants.packageName});

            startLockTask();

            // Registers MainActivity as the persistent HOME handler, so pressing Home or booting
            // returns to this screen.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mDevicePolicyManager.addPersistentPreferredActivity(mAdminComponentName, filter, new ComponentName(this, MainActivity.class));


            // setKeyguardDisabled exists only from API 23, so older devices keep their lock
            // screen.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                mDevicePolicyManager.setKeyguardDisabled(mAdminComponentName, true);
            // The value is the bitwise OR of the AC, USB and wireless plug flags, written as a
            // decimal string, so the screen stays on with any charger.
            mDevicePolicyManager.setGlobalSetting(mAdminComponentName, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, Integer.toString(BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB | BatteryManager.BATTERY_PLUGGED_WIRELESS));
        }
    }

    /**
     * Asks for both storage permissions together with request code 100 when either is missing;
     * below API 23 they are granted at install.
     */
    public void getPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        }
    }

    @SuppressLint("HardwareIds")
    private void getDeviceInfo() {
        device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.v("device id", device_id);
        token_id = FirebaseInstanceId.getInstance().getToken();
        sendToServer(manager.getUserMobileNumber(), device_id, token_id);
    }

    /**
     * Posts device details asynchronously; the outcome is only logged and nothing on screen
     * depends on it.
     */
    private void sendToServer(String phone, String id, String token) {
        RetrofitInterfaces services = RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class);
        Call<UpdateReservationModel> model = services.sendDeviceInfoToserver(phone, id, token);
        model.enqueue(new Callback<UpdateReservationModel>() {
            @Override
            public void onResponse(Call<UpdateReservationModel> call, Response<UpdateReservationModel> response) {
                // The body is null on an HTTP error, so the status code is logged instead of the
                // status field.
                Log.v("Response for Token", response.body() != null ? response.body().getStatus() : "HTTP " + response.code());
            }

            @Override
            public void onFailure(Call<UpdateReservationModel> call, Throwable t) {
                Log.d("onFailure for token", t.toString());
            }
        });
    }

    /**
     * The overridden callbacks only call super; the toggle mainly syncs the hamburger icon with
     * the drawer.
     */
    private void setupDrawerToggle() {
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        //This is necessary to change the icon of the Drawer Toggle upon state change.
        drawerLayout.addDrawerListener(mDrawerToggle);
        // Makes the icon match the drawer's current open or closed state right away.
        mDrawerToggle.syncState();
    }

    /**
     * A null default adapter means the device has no Bluetooth; otherwise a disabled adapter
     * triggers the enable prompt.
     */
    public void bluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Message1", Toast.LENGTH_SHORT).show();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    // show orders data
    private void getOrderData() {
        layout_ProgressBar_Holder.setVisibility(View.VISIBLE);
        avi.smoothToShow();
        RetrofitInterfaces services = RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class);

        Call<OrderDetail> data = services.getOrders(manager.getKeyId(), "0");
        data.enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                avi.smoothToHide();
                layout_ProgressBar_Holder.setVisibility(View.GONE);
                // Only status "1" switches to the list view. Any other status, or an HTTP error
                // with no body, shows the "No item found" panel.
                if (response.body() != null && response.body().getStatus().equals("1")) {
                    Layout_Main.setVisibility(View.VISIBLE);
                    Layout_Error.setVisibility(View.GONE);
                    getAllOrders(response.body().getData());
                } else {
                    callFailureMessage("noitem", null);
                }
            }

            @Override
            public void onFailure(Call<OrderDetail> call, Throwable t) {
                avi.smoothToHide();
                layout_ProgressBar_Holder.setVisibility(View.GONE);
                // Network-level failures show a message picked by GetError in both the panel and a
                // toast.
                callFailureMessage("failure", t);
                Log.d("Mira", "get Order failure==" + t.toString());
            }
        });
    }

    /**
     * Keeps Delivery orders unless status is "5" or "2", and other orders unless status is "3" or
     * "2"; a Delivery order with status "3" is kept, a pickup with status "3" is dropped.
     */
    private void getAllOrders(List<Orders> list) {
        List<Orders> filteredList = new ArrayList<>();
        for (Orders ordersList : list) {
            if (ordersList.getOrder_type().equalsIgnoreCase("Delivery")) {
                if (!ordersList.getStatus().equalsIgnoreCase("5") && !ordersList.getStatus().equalsIgnoreCase("2")) {
                    filteredList.add(ordersList);
                }
            } else if (!ordersList.getStatus().equalsIgnoreCase("3") && !ordersList.getStatus().equalsIgnoreCase("2")) {
                filteredList.add(ordersList);
            }
        }
        // A new adapter replaces the old one on every load, so a search filter applied earlier is
        // not carried over.
        mainAdapter = new MainAdapter(this, filteredList, new OnItemClickedListener() {
            @Override
            public void onItemClicked() {
                // The adapter's no-argument click reloads the whole list from the server.
                getOrderData();
            }

            @Override
            public void onItemCancelledClicked() {
                drawerLayout.closeDrawers();
                CompletedOrderActivity.start(MainActivity.this, false);
            }

            @Override
            public void onItemClicked(Orders details) {

                showRevokeTaskConfirmDialog(details);
            }

            @Override
            public void onSetupPrinter() {
                setupPrinter();
            }

            @Override
            public void onActiveOrders() {
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void printOrder(Orders orders) {
                if (orders != null)
                    printOrders(orders, MainActivity.this, false);
            }

            @Override
            public void logout() {

            }
        }, mBluetoothAdapter);
        // mBluetoothAdapter is handed to the adapter and may be null if bluetooth() found no
        // hardware.
        recyclerView.setAdapter(mainAdapter);
    }

    /**
     * Not cancelable, so only Confirm (which revokes the task) or Cancel closes the dialog.
     */
    private void showRevokeTaskConfirmDialog(Orders details) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AppTheme1);

        alert.setMessage("Are you sure to revoke this task?")
                .setCancelable(false)
                .setTitle("Revoke Task Assigned")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cancelAssignedTask(details);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alert.create().show();
    }

    /**
     * Sends the order's driver id and order id; only a successful response with status "1" shows
     * the message and reloads the list, other replies are only logged.
     */
    private void cancelAssignedTask(Orders details) {
        Log.d("Mira", "cancelAssignedTask: inside==");
        RetrofitInterfaces services = RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class);
        Call<ApiResponse> apiResponseCall = services.cancel_assigned_task(details.getDriver_id(), String.valueOf(details.getID()));
        apiResponseCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                avi.smoothToHide();

                if (response.isSuccessful()) {
                    Log.d("Mira", "onResponse:revoke task " + response.body().getMsg());
                    if (response.body().getStatus().equalsIgnoreCase("1")) {

                        Toast.makeText(MainActivity.this, response.body().getMsg(), Toast.LENGTH_LONG).show();
                        mainAdapter.notifyDataSetChanged();
                        getOrderData();
                    }
                } else
                    Log.d("Mira", "onResponse: revoke task error====" + response.message());
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                avi.smoothToHide();
                Log.d("Mira", "onResponse: revoke task failure==" + t.getMessage());
            }
        });
    }

    /**
     * With Bluetooth off it asks to enable it first; onActivityResult then opens the device list
     * only if no printer is saved, otherwise it reconnects to the saved one.
     */
    public void setupPrinter() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Message1", Toast.LENGTH_SHORT).show();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                // Logs the bonded devices before DeviceListActivity lets the user choose one.
                ListPairedDevices();
                Intent connectIntent = new Intent(MainActivity.this, DeviceListActivity.class);
                startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
            }
        }
    }

    /**
     * Writes name and address of each bonded device to the log; nothing is returned.
     */
    private void ListPairedDevices() {
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
        if (mPairedDevices.size() > 0) {
            for (BluetoothDevice mDevice : mPairedDevices) {
                Log.v("MiraPrinter", "PairedDevices: " + mDevice.getName() + "  " + mDevice.getAddress());
            }
        }
    }

    @Override
    public void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        switch (mRequestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (mResultCode == Activity.RESULT_OK) {
                    Bundle mExtra = mDataIntent.getExtras();
                    // DeviceListActivity returns the chosen address under "DeviceAddress"; it is
                    // saved in the session and in Constants so reconnect and onStart use it later.
                    String mDeviceAddress = mExtra.getString("DeviceAddress");
                    manager.saveMacAddress(mDeviceAddress);
                    Constants.mDeviceAddress = mDeviceAddress;
                    Log.v("MiraPrinter", "Coming incoming address " + mDeviceAddress);
                    mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
                    // isConnectingNow is static, so it stays set across instances of this
                    // activity.
                    isConnectingNow = true;
                    mBluetoothConnectProgressDialog = new ProgressDialog(this, R.style.AppTheme1);
                    mBluetoothConnectProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mBluetoothConnectProgressDialog.setTitle("Connecting...");
                    mBluetoothConnectProgressDialog.setCancelable(false);
                    mBluetoothConnectProgressDialog.show();
                    // Closed and cleared so a print started before the new socket exists returns
                    // early.
                    closeSocketWithoutRetry();
                    // connect blocks, so it runs on a worker thread; discovery is cancelled first
                    // because an active scan slows the connection.
                    mBluetoothConnectThread = new Thread(new Runnable() {
                        //Lets start connection:
                        public void run() {
                            try {

                                mBluetoothSocket = mBluetoothDevice
                                        .createRfcommSocketToServiceRecord(applicationUUID);
                                mBluetoothAdapter.cancelDiscovery();
                                mBluetoothSocket.connect();
                                // Success is handed to mHandler on the UI thread, which sets
                                // CONNECTED and dismisses the dialog.
                                mHandler.sendEmptyMessage(0);

                            } catch (IOException eConnectException) {
                                Log.d("MiraPrinter", "CouldNotConnectToSocket", eConnectException);
                                // Failure closes the socket and schedules the 3 s retry through
                                // mHandlerNotConnected.
                                closeSocket(mBluetoothSocket);
                                return;
                            }
                        }
                    });

                    mBluetoothConnectThread.start();
                }
                break;
            case REQUEST_ENABLE_BT:
                Toast.makeText(this, "Message isenabled===" + mBluetoothAdapter.isEnabled(), Toast.LENGTH_SHORT).show();
                if (mResultCode == Activity.RESULT_OK) {
                    // No saved printer means the user picks one; with one saved, the state resets
                    // to NONE and a connect starts immediately.
                    if (manager.getMacAddress().equalsIgnoreCase("")) {
                        ListPairedDevices();
                        Intent connectIntent = new Intent(MainActivity.this, DeviceListActivity.class);
                        startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                    } else {
                        type = ConnectionType.NONE;
                        reconnect("Connecting again...");
                    }

                } else if (!mBluetoothAdapter.isEnabled()) {
                    if (mBluetoothSocket != null) {
                        closeSocket(mBluetoothSocket);
                    }
                    bluetooth();
                }
                break;

        }
    }

    /**
     * Does nothing when no printer address is stored; otherwise it shows a dialog and connects on
     * a new thread. The msg argument is not shown; the dialog title is always "Connecting...".
     */
    private void reconnect(String msg) {
        if (!Constants.mDeviceAddress.equalsIgnoreCase("")) {
            Log.v("MiraPrinter", "Coming incoming address " + Constants.mDeviceAddress);
            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(Constants.mDeviceAddress);
            mBluetoothConnectProgressDialog = new ProgressDialog(this, R.style.AppTheme1);
            mBluetoothConnectProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mBluetoothConnectProgressDialog.setTitle("Connecting...");
            mBluetoothConnectProgressDialog.setCancelable(false);
            mBluetoothConnectProgressDialog.show();
            // Cleared before the thread starts so printOrders sees no socket while this attempt is
            // in flight.
            mBluetoothSocket = null;
            mBluetoothConnectThread = new Thread(new Runnable() {
                //Lets start connection:
                public void run() {
                    try {

                        mBluetoothSocket = mBluetoothDevice
                                .createRfcommSocketToServiceRecord(applicationUUID);
                        mBluetoothAdapter.cancelDiscovery();

                        mBluetoothSocket.connect();
                        Log.d("MiraPrinter", "reconnect: Start Reconnecting..try.");

                        mHandler.sendEmptyMessage(0);

                    } catch (IOException eConnectException) {
                        Log.d("MiraPrinter", "CouldNotConnectToSocket", eConnectException);
                        closeSocket(mBluetoothSocket);
                        return;
                    }
                }
            });

            mBluetoothConnectThread.start();
        }
    }

    //print order to printer
    public static void printOrders(final Orders orders, Context context, boolean isNewArrival) {
        // The toast only informs the user; the print thread re-checks the socket itself.
        if (mBluetoothSocket == null) {
            Toast.makeText(context, "Bluetooth is not connected.", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(context, "Printing Order..", Toast.LENGTH_SHORT).show();

        // The date is taken and formatted in the default locale when printOrders is called, not
        // when the thread runs.
        final String date = DateFormat.getDateInstance().format(new Date());
        Thread t = new Thread() {
            public void run() {

                try {
                    // A missing socket returns here without throwing, so even a new arrival is not
                    // added to queueList in this case.
                    if (mBluetoothSocket == null) {
                        Log.d("Mira", "run: bluetooth nulll");
                        return;
                    }
                    OutputStream os = mBluetoothSocket
                            .getOutputStream();
                    String BILL = "";
                    String payment = "";

                    // "Restaurant" prints as Cash Counter, "Cash" as Cash on Delivery, and any
                    // other payment type as Paid Online.
                    if (orders.getPaymentType().equalsIgnoreCase("Restaurant")) {
                        payment = "Cash Counter";
                    } else if (orders.getPaymentType().equalsIgnoreCase("Cash")) {
                        payment = "Cash on Delivery";
                    } else
                        payment = "Paid Online";

                    BILL = " Order Id : " + orders.getID() + "\n"
                            + " Date : " + date + "\n"
                            + " Cus : " + orders.getName() + "\n"
                            + " Ph No : " + orders.getPhone() + "\n"
                            + " Issue By : Spice Corner's\n"
                            + " Branch: " + new SessionManager(context).getKeyLocation()
                            + "\n";

                    // Non-delivery orders also print the order's date_time, reformatted from
                    // "yyyy-MM-dd HH:mm:ss" to "hh:mm a,MMM dd,yy".
                    if (orders.getOrder_type().equalsIgnoreCase("Delivery"))
                        BILL = BILL + " Payment : " + payment + "\n";
                    else
                        BILL = BILL + " Pickup Date:" + DateTimeUtils.parseDateTime(orders.getDate_time(), "yyyy-MM-dd HH:mm:ss", "hh:mm a,MMM dd,yy") + "\n" +
                                " Payment : " + payment + "\n";

                    BILL = BILL + "-----------------------------\n";

                    // The pattern left-aligns in a field of at least 10 characters; "ORDER DESC"
                    // is exactly 10, so it prints unchanged.
                    BILL += String.format("%1$-10s", "ORDER DESC");
                    BILL += "\n";
                    BILL += "";

                    int k = 0;
                    int totalQuantity = 0;

                    while (k != orders.getOrder_list().size()) {
                        OrderList productList = orders.getOrder_list().get(k);

                        // Drops the first character of the price and every minus sign from price
                        // and quantity before parsing.
                        String price = productList.getPrice().substring(1);
                        price = price.replace("-", "");
                        String quantity = productList.getQuantity().replace("-", "");

                        Log.e("Mira", "price==" + price);
                        Log.e("Mira", "quantitiy==" + quantity);

                        // Unit price rounded to two decimals: price "500.00" and quantity "3" give
                        // 166.666…, times 100 is 16666.67, rounded 16667, printed as 166.67.
                        float temp = Float.parseFloat(price) / (Float.parseFloat(quantity));
                        temp *= 100;
                        int tempInt = Math.round(temp);
                        double newDouble = (double) tempInt / 100;

                        String itemPrice = newDouble + "";

                        // A quantity that is not a whole number throws here; the catch below then
                        // ends the print before any byte is written.
                        totalQuantity += Integer.parseInt(quantity);

                        BILL += "\n ";
                        BILL += String.format("%1$-7s", productList.getOrder_name() + "\n " + itemPrice + " * " + quantity + " = Rs " + productList.getPrice());

                        k++;
                    }
                    BILL += "\n" + "-----------------------------";
                    BILL += "\n\n";

                    // Special instructions print only when the comment is non-null and non-empty.
                    if (!TextUtils.isEmpty(orders.getComment())) {
                        BILL += "Special Instructions:" + "\n";
                        BILL += orders.getComment() + "\n";
                        BILL += "\n";
                    }

                    BILL += "Total Qty: " + totalQuantity + "\n";
                    BILL += "Amount: Rs " + "" + orders.getAmount() + "\n";

                    BILL += "Tax: Rs " + "" + orders.getTax() + "\n";
                    BILL += "Total Amount: Rs " + "" + orders.getTotalAmount() + "\n";
                    BILL += "\n";

                    BILL += "Thank you for your business" + "\n\n\n\n";

                    // getBytes uses the platform default charset (UTF-8 on Android), so non-ASCII
                    // text becomes multi-byte sequences.
                    // One receipt at a time on the shared stream, so two print threads do not
                    // interleave their bytes.
                    synchronized (os) {
                        os.write(BILL.getBytes());

                        // GS h 162: barcode height
                        os.write(intToByte(0x1D));
                        os.write(intToByte(104));
                        os.write(intToByte(162));
                        // GS w 2: barcode width
                        os.write(intToByte(0x1D));
                        os.write(intToByte(119));
                        os.write(intToByte(0x02));
                    }

                    Log.d("Mira", "run: print success");
                    // On success the order is removed if it was queued; contains and remove match
                    // through Orders.equals, and a replay passes the same queued object.
                    if (queueList.size() > 0) {
                        if (queueList.contains(orders)) {
                            Log.d("Tara", "run: order was in the queue");
                            queueList.remove(orders);
                            Log.d("Tara", "run: order was in the queue size==" + queueList.size());

                        }
                    }

                } catch (Exception e) {
                    Log.d("Tara", "run: isNewArrival==" + isNewArrival);
                    if (isNewArrival) {
                        queueList.add(orders);
                        Log.d("Tara", "run: print exception==adding to queue==" + e.getLocalizedMessage());
                    }
                    Log.d("Tara", "run: print exception===" + e.getLocalizedMessage());
                    Log.e("Mira", "Exe ", e);
                }
            }
        };
        t.start();
    }

    /**
     * Writes the int big-endian into 4 bytes and returns the last, the low byte: 0x1D gives 0x1D,
     * and 162 gives 0xA2, which reads as -94 in Java's signed byte. Every call also prints all
     * four bytes to standard output.
     */
    public static byte intToByte(int value) {
        byte[] b = ByteBuffer.allocate(4).putInt(value).array();

        for (int k = 0; k < b.length; k++) {
            System.out.println("Nilo  [" + k + "] = "
                    + "0x" + UnicodeFormatter.byteToHex(b[k]));
        }

        return b[3];
    }

    /**
     * Returns the 4 big-endian bytes of val; flip changes only the buffer's position and limit,
     * not the returned array, so 1 gives {0, 0, 0, 1}.
     */
    public byte[] sel(int val) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(val);
        buffer.flip();//need flip
        return buffer.array();
    }

    /**
     * Runs on the connect thread after a failed connect, whose socket may not exist. It dismisses
     * the dialog and then posts to mHandlerNotConnected, which starts the next attempt 3 s later.
     */
    private void closeSocket(BluetoothSocket nOpenSocket) {
        if (mBluetoothConnectProgressDialog != null) {
            mBluetoothConnectProgressDialog.dismiss();

        } else {
            Log.d("MiraPrinter", "closeSocket: Progress bar null");
        }
        // Both the argument and the field are closed since they usually refer to the same socket;
        // if close throws, the field stays set and no retry is scheduled.
        try {
            if (nOpenSocket != null) {
                nOpenSocket.close();
            }
            if (mBluetoothSocket != null) {
                mBluetoothSocket.close();
            }
            mBluetoothSocket = null;
            mHandlerNotConnected.sendEmptyMessageDelayed(0, 3000);
            Log.d("MiraPrinter", "SocketClosed");
        } catch (IOException ex) {
            Log.d("MiraPrinter", "CouldNotCloseSocket");
        }

    }

    /**
     * "failure" shows the GetError text in the panel and a toast; any other value shows "No item
     * found" and renames the button "Refresh", a label that stays for later failures.
     */
    private void callFailureMessage(String message, Throwable t) {
        Layout_Main.setVisibility(View.GONE);
        Layout_Error.setVisibility(View.VISIBLE);
        if (message.equalsIgnoreCase("failure")) {
            txtViewError.setText(GetError(t));
            Toast.makeText(MainActivity.this, GetError(t), Toast.LENGTH_SHORT).show();
        } else {
            txtViewError.setText("No item found");
            btn_TryAgain.setText("Refresh");
        }
        // The retry button's listener is set again on each call and always reloads the order list.
        btn_TryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderData();
            }
        });
    }

    /**
     * Maps network exceptions to user messages; unknown host and refused connections read the
     * same, and null or any other throwable gives "Something Went Wrong".
     */
    public static String GetError(Throwable t) {
        if (t instanceof SocketTimeoutException) {
            return "Connection timeout";
        } else if (t instanceof UnknownHostException) {
            return "Failed to connect to internet";
        } else if (t instanceof ConnectException) {
            return "Failed to connect to internet";
        }
        return "Something Went Wrong";
    }

    /**
     * Looks up the views that later code uses without null checks; it must run right after
     * setContentView.
     */
    private void initializeNewContent() {
        layout_ProgressBar_Holder = findViewById(R.id.layout_ProgressBar_Holder);
        avi = findViewById(R.id.avi);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerRecyclerView = findViewById(R.id.left_drawer);
        Layout_Main = findViewById(R.id.Layout_Main);
        Layout_Error = findViewById(R.id.Layout_Error);
        txtViewError = findViewById(R.id.txtError);
        btn_TryAgain = findViewById(R.id.btn_tryAgain);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the search menu, recolors the search field and its icons, then wires query
        // changes to the list filter.
        getMenuInflater().inflate(R.menu.search, menu);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();

        EditText txtSearch = searchView.findViewById(R.id.search_src_text);
        txtSearch.setTextColor(getResources().getColor(R.color.colorAccent));
        txtSearch.setHintTextColor(getResources().getColor(R.color.colorAccent));
        ((ImageView) searchView.findViewById(R.id.search_button)).setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageDrawable(getResources().getDrawable(R.drawable.ic_cross));

        search(searchView);
        return true;
    }

    /**
     * Each text change filters the current adapter; changes before the first load are ignored
     * since mainAdapter is still null, and submit returns false so the default handling applies.
     */
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.w("Mira", "new Text====" + newText);
                if (mainAdapter != null) {
                    mainAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    /**
     * Unregisters exactly the receivers registered in onStart; unregistering a receiver that is
     * not registered throws, so the two methods must stay paired.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        unregisterReceiver(mReceiverConnection);
        unregisterReceiver(mReceiverDisconnection);
        unregisterReceiver(mReceiverScreenOn);
        unregisterReceiver(mBroadcastReceiverState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverView);
        // Drops any pending retry message so no reconnect starts after the activity is gone.
        mHandlerNotConnected.removeCallbacksAndMessages(null);
        if (Constants.mDeviceAddress != "" && mBluetoothSocket != null) {
            closeSocketWithoutRetry();
        }

    }

    /**
     * Closes the socket without queuing a retry and clears the field even if close throws.
     */
    private void closeSocketWithoutRetry() {
        try {
            if (mBluetoothSocket != null) {
                mBluetoothSocket.close();
            }
            Log.d("MiraPrinter", "SocketClosed");
        } catch (IOException ex) {
            Log.d("MiraPrinter", "CouldNotCloseSocket");
        }
        mBluetoothSocket = null;
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * While logged in Back is ignored, keeping the kiosk screen in front; logged-out users get
     * normal Back behavior.
     */
    @Override
    public void onBackPressed() {
        if (! manager.isLoggedIn()) {
            super.onBackPressed();
        }
    }
}
