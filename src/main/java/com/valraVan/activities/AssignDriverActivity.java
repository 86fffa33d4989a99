/*
 * Lets the user hand one order to a driver, picked either from a server-provided driver list or
 * from drivers found within 1 km through GeoFire. onCreate reads the order from the launch intent,
 * points GeoFire at the Firebase "drivers" node, builds the views and then checks permissions.
 * Once both permissions are granted, it loads the server list and starts the nearby query. Driver
 * ids from GeoFire are resolved into details under "driverDetail" and kept in nearby_list, which
 * the nearby adapter, the GeoFire callbacks and the auto-assign button share; the button is
 * enabled only while that list holds drivers. Tapping a driver calls assign_task, the button sends
 * all nearby drivers at once, and either success finishes the screen and broadcasts "updateView"
 * locally.
 */
package com.valraVan.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valraVan.Constants;
import com.valraVan.GPSTracker;
import com.valraVan.R;
import com.valraVan.Retrofit.RetrofitClient;
import com.valraVan.Retrofit.RetrofitInterfaces;
import com.valraVan.Session.SessionManager;
import com.valraVan.adapter.AvailableDriverAdapters;
import com.valraVan.interfaces.OnDriverItemClickedListener;
import com.valraVan.model.ApiResponse;
import com.valraVan.model.DriverDetails;
import com.valraVan.model.DriversResponse;
import com.valraVan.model.Orders;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssignDriverActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Code sent with the runtime request and matched in onRequestPermissionsResult.
     * checkPermissions also passes it when it calls that method itself.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * The order comes in the Intent that start builds, so the screen must be opened through start.
     * assign_task and sendLink read it.
     */
    private Orders ordersDetails;
    /**
     * Both permissions must be granted. A denial of either one closes the screen before any driver
     * list loads.
     */
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Toolbar toolbar = null;
    private RecyclerView recycler_view;
    private AvailableDriverAdapters adapters;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AVLoadingIndicatorView avi;

    private DatabaseReference mDatabase;
    /**
     * GeoFire stores driver positions under this node, keyed by driver id. The matching details
     * live under the separate driverDetail node.
     */
    private DatabaseReference myRef;
    private AvailableDriverAdapters nearby_adapters;
    /**
     * Backs nearby_adapters directly, so each add, remove or clear must be followed by a notify
     * call to keep the RecyclerView in step.
     */
    private List<DriverDetails> nearby_list = new ArrayList<>();
    private RecyclerView recycler_view_nearby;

    //for getting drivers near the business
    GeoFire geoFire;
    /**
     * Held so its listeners can be removed before a new query starts and in onDestroy; otherwise
     * the old query would keep adding drivers to nearby_list.
     */
    private GeoQuery geoQuery;
    double lat1 = 0.0, lon1 = 0.0;
    Location location = new Location("");
    Location dest_location = new Location("");
    private GPSTracker gpsTracker;
    Button btn_auto_assign;
    private LocalBroadcastManager broadcastManager;
    /**
     * Rebuilt from scratch on each createJson call, so one auto-assign request never carries
     * drivers from an earlier one.
     */
    private JSONArray driver_list_json = new JSONArray();


    /**
     * Puts the order in the Intent, which the system keeps when it recreates the screen.
     */
    public static void start(Context context, Orders orders) {
        Intent starter = new Intent(context, AssignDriverActivity.class);
        starter.putExtra("orders", orders);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_driver);
        // Null when the intent lacks the "orders" extra. assign_task and sendLink both dereference
        // it.
        ordersDetails = (Orders) getIntent().getSerializableExtra("orders");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        //Firebase database initialization
        mDatabase = FirebaseDatabase.getInstance().getReference();
        myRef = mDatabase.child("drivers");
        // creates a new instance of GeoFire
        geoFire = new GeoFire(myRef);
        //for getting nearby drivers
        gpsTracker = new GPSTracker(this);
        // initViews must run before checkPermissions. When the permissions are already granted,
        // driver loading starts synchronously and at once uses nearby_adapters and
        // btn_auto_assign, which initViews sets up.
        initViews();
        //request permissions, then load drivers
        checkPermissions();
    }

    /**
     * Collects the permissions not yet granted. If any are missing, only those are requested, and
     * the system answers later through onRequestPermissionsResult.
     */
    protected void checkPermissions() {
        final List<String> missingPermissions = new ArrayList<>();
        // check all required dynamic permissions
        for (final String permission : REQUIRED_SDK_PERMISSIONS) {
            final int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // request all missing permissions
            final String[] permissions = missingPermissions
                    .toArray(new String[missingPermissions.size()]);
            ActivityCompat
                    .requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            // With nothing missing, the result handler is called directly with an all-granted
            // array for both permissions. This way the already-granted path and the just-granted
            // path run the same loading code.
            final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS, REQUIRED_SDK_PERMISSIONS,
                    grantResults);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Walks every returned result. The first denial found shows a toast naming that
                // permission and finishes the activity without loading anything. For example, if
                // only storage was requested and it is denied, grantResults holds one DENIED entry
                // and the screen closes.
                for (int index = permissions.length - 1; index >= 0; --index) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        // close the screen if one permission is not granted
                        Toast.makeText(this, "Required permission '" + permissions[index]
                                + "' not granted, exiting", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                }
                // all permissions were granted
                getAvailableDrivers();
                getNearbyDrivers();

                break;
        }
    }


    /**
     * Starts a 1 km GeoFire query around the tracker's current position. Results arrive later
     * through the listener. Each call replaces the previous query, whose listeners are removed.
     */
    private void getNearbyDrivers() {
        if (gpsTracker != null) {
            // gpsTracker is set in onCreate and not cleared afterwards, so a fresh tracker is
            // built on every call before the query reads its position.
            gpsTracker = new GPSTracker(this);
        }
        // Old results are dropped and the button is disabled before the new query. GeoFire reports
        // each driver already inside the radius through onKeyEntered again, which refills the
        // list.
        nearby_list.clear();
        nearby_adapters.notifyDataSetChanged();
        btn_auto_assign.setEnabled(false);
        btn_auto_assign.setTextColor(getResources().getColor(R.color.black_overlay));
        if (geoQuery != null) {
            geoQuery.removeAllListeners();
        }
        // query all nearby drivers within 1 km radius
        geoQuery = geoFire.queryAtLocation(new GeoLocation(gpsTracker.getLatitude(), gpsTracker.getLongitude()), 1.0);
        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                Log.d("StoreDemo", "onKeyEntered: key===" + key);

                if (key != null) {

                    // Each entered key is a driver id, whose details are read once from
                    // driverDetail/<key>. Because these reads finish independently, drivers are
                    // appended in the order their reads complete, not by distance.
                    FirebaseDatabase.getInstance().getReference("driverDetail").child(key)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    DriverDetails driverDetails = dataSnapshot.getValue(DriverDetails.class);
                                    if (driverDetails != null) {
                                        Log.d("StoreDemo", "onKeyEntered: user=====" + driverDetails.toString());
                                        nearby_list.add(driverDetails);
                                        nearby_adapters.notifyDataSetChanged();
                                        // Appending a driver makes the list non-empty, so the
                                        // auto-assign button is switched on here.
                                        if (nearby_list.size() > 0) {
                                            btn_auto_assign.setEnabled(true);
                                            btn_auto_assign.setTextColor(getResources().getColor(R.color.colorAccent));
                                        }

                                    } else {
                                        // A key with no driverDetail record is only logged and
                                        // never appears in the list.
                                        Log.d("onKeyEntered", "onDataChange: key== user id==" + key + "== null");
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    Toast.makeText(AssignDriverActivity.this, "Database error", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    Log.d("StoreDemo", "getNearBy: all key==" + nearby_list.toString());
                }

            }


            @Override
            public void onKeyExited(String key) {
                Log.d("OrderApp", "onKeyExited: key==" + key);
                for (int i = 0; i < nearby_list.size(); i++) {
                    if (key != null) {
                        // The GeoFire key is compared, ignoring case, with each listed driver's
                        // getEmpId. A driver is removed only if that id matches the key under
                        // which its location is stored.
                        if (nearby_list.get(i).getEmpId().equalsIgnoreCase(key)) {
                            nearby_list.remove(i);
                            nearby_adapters.notifyItemRemoved(i);
                            // The button follows the remaining size: it stays enabled while
                            // drivers are left and is disabled once the list is empty.
                            if (nearby_list.size() > 0) {
                                btn_auto_assign.setEnabled(true);
                                btn_auto_assign.setTextColor(getResources().getColor(R.color.colorAccent));
                            } else {
                                btn_auto_assign.setEnabled(false);
                                btn_auto_assign.setTextColor(getResources().getColor(R.color.black_overlay));
                            }
                        }
                    }
                }


            }


            // Movement inside the radius leaves the list unchanged.
            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {  //Error listener for getting location from firebase
                // Query errors are only logged, and the list keeps whatever it held.
                Log.d("StoreDemo", "onGeoQueryError: error===" + error.getMessage());

            }
        });

        // Runs right after the list was cleared and before any asynchronous result arrives, so it
        // logs a size of 0.
        Log.d("StoreDemo", "getNearbyDrivers: list sixe======" + nearby_list.size());
    }

    private void initViews() {
        btn_auto_assign = findViewById(R.id.btn_auto_assign);
        btn_auto_assign.setEnabled(false);
        btn_auto_assign.setTextColor(getResources().getColor(R.color.black_overlay));
        recycler_view_nearby = findViewById(R.id.recycler_view_nearby);
        recycler_view_nearby.setLayoutManager(new LinearLayoutManager(this));
        recycler_view_nearby.setNestedScrollingEnabled(false);
        // Taps in the nearby list go straight to assign_task. Unlike the server list's listener,
        // this one does not show the loading indicator first.
        nearby_adapters = new AvailableDriverAdapters(this, nearby_list, new OnDriverItemClickedListener() {
            @Override
            public void onItemClicked(DriverDetails driverDetails, Button button) {
                assign_task(driverDetails, button);
            }
        });

        recycler_view_nearby.setAdapter(nearby_adapters);

        avi = findViewById(R.id.avi);
        // The loading indicator starts hidden and is shown only while an assign or auto-assign
        // request runs.
        avi.smoothToHide();
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Configure the refreshing colors
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts the GeoFire query and refetches the server list. Only the
                // callbacks of getAvailableDrivers turn the refresh spinner off.
                swipeRefreshLayout.setRefreshing(true);
                getNearbyDrivers();
                getAvailableDrivers();
            }
        });
        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view.setNestedScrollingEnabled(false);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Clicks on the auto-assign button are routed to this activity's onClick.
        btn_auto_assign.setOnClickListener(this);
    }

    private void getAvailableDrivers() {
        RetrofitInterfaces apiInterface = RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class);
        Log.d("DriverApp", "getAvailableDrivers: location===" + new SessionManager(this).getKeyId());
        // The session's getKeyId is sent as the location field, so with no stored session the
        // request carries an empty string.
        Call<DriversResponse> response = apiInterface.getDrivers(new SessionManager(this).getKeyId());
        response.enqueue(new Callback<DriversResponse>() {
            @Override
            public void onResponse(Call<DriversResponse> call, Response<DriversResponse> response) {
                // The refresh spinner stops on every reply, including one with a non-1 status or
                // an HTTP error.
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    Log.d("Mira", "onResponse: " + response.body().getMsg());
                    Log.d("Mira", "onResponse: url====" + response.raw().request().url());
                    // Status "1" marks success. Each time, a new adapter over the returned drivers
                    // replaces the previous one, while any other status leaves the old list shown.
                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                        adapters = new AvailableDriverAdapters(AssignDriverActivity.this, response.body().getData(), new OnDriverItemClickedListener() {
                            @Override
                            public void onItemClicked(DriverDetails driverDetails, Button button) {
                                avi.smoothToShow();
                                assign_task(driverDetails, button);
                            }
                        });

                        recycler_view.setAdapter(adapters);
                    }
                } else {
                    Log.d("Mira", "onResponse: error====" + response.message());
                }
            }

            @Override
            public void onFailure(Call<DriversResponse> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                Log.d("Mira", "onResponse: failure==" + t.getMessage());
            }
        });
    }

    private void assign_task(DriverDetails driverDetails, Button button) {
        RetrofitInterfaces apiInterface = RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class);
        // Sends the driver's getEmpId and the order ID converted to a string. Both lists use this
        // same call.
        Call<ApiResponse> response = apiInterface.assignTask(driverDetails.getEmpId(), String.valueOf(ordersDetails.getID()));
        response.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The indicator is hidden on every outcome. A non-1 status or an HTTP error leaves
                // the screen open.
                avi.smoothToHide();
                if (response.isSuccessful()) {
                    Log.d("OrderManagement", "onResponse:assign task " + response.body().getMsg());
                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                        Toast.makeText(AssignDriverActivity.this, response.body().getMsg(), Toast.LENGTH_LONG).show();
                        // The toast stays visible for 1000 ms before the screen finishes, and the
                        // local "updateView" broadcast then lets receivers registered with
                        // LocalBroadcastManager refresh. The no-argument Handler posts to the
                        // looper of the thread that creates it; here that is the main thread,
                        // where Retrofit delivers callbacks on Android.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                Intent intent = new Intent("updateView");
                                broadcastManager.sendBroadcast(intent);
                            }
                        }, 1000);

                    }
                } else {
                    Log.d("OrderManagement", "onResponse: assign task error====" + response.message());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                avi.smoothToHide();
                Log.d("OrderManagement", "onResponse: assign task failure==" + t.getMessage());

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaches the GeoFire listeners so no further key events reach this screen's list and
        // views after it is destroyed.
        if (geoQuery != null) {
            geoQuery.removeAllListeners();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) { //Backbutton press
            Log.d("DriverApp", "onOptionsItemSelected: clicked back Button");
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_auto_assign) {
            Log.d("DriverApp", "onClick: auto assign");
            // Auto-assign needs at least one nearby driver. An empty list only logs, matching the
            // disabled button state.
            if (nearby_list != null) {
                if (nearby_list.size() > 0) {
                    avi.smoothToShow();
                    createJson(nearby_list);
                } else {
                    Log.v("DriverApp", "near by list size =0 in button");
                }
            } else {
                Log.v("DriverApp", "near by list nulllllllll in button");
            }
        }

    }

    private void createJson(List<DriverDetails> drivers) {
        // Builds one object per nearby driver, in list order, so two drivers yield
        // [{"driver_id":a},{"driver_id":b}]. sendLink sends the string form of this array as a
        // single form field.
        driver_list_json = new JSONArray();
        for (DriverDetails driver : drivers) {
            JSONObject object = new JSONObject();
            try {
                Log.v("DriverApp", "driver id=====" + driver.getEmpId());
                object.put("driver_id", driver.getEmpId());
            } catch (JSONException jsoe) {
                Log.v("DriverApp", "json exception==" + jsoe.getLocalizedMessage());
            }
            driver_list_json.put(object);
        }
        Log.v("DriverApp", "Json === object==" + driver_list_json.toString());
        if (driver_list_json != null) {
            sendLink(driver_list_json);
        }
    }

    private void sendLink(JSONArray driver_list) {
        RetrofitInterfaces apiInterface = RetrofitClient.getClient(Constants.BASE_URL).create(RetrofitInterfaces.class);
        // The order id goes as a string alongside the JSON text of the driver array.
        Call<ApiResponse> response = apiInterface.auto_assign_task(driver_list.toString(), String.valueOf(ordersDetails.getID()));
        response.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Skips all UI work when the activity has already been destroyed by the time the
                // reply arrives.
                if (!isDestroyed()) {
                    avi.smoothToHide();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            Log.d("DriverApp", "onResponse:send task " + response.body().getMsg());
                            Toast.makeText(AssignDriverActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                            // Unlike assign_task, success finishes the screen at once and
                            // broadcasts "updateView" with no delay. Any other status leaves the
                            // screen open after the toast.
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                finish();
                                Intent intent = new Intent("updateView");
                                broadcastManager.sendBroadcast(intent);
                            }

                        } else {
                            Log.d("DriverApp", "onResponse: send link===body==null");
                        }
                    } else {
                        Log.d("DriverApp", "onResponse: send task error====" + response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On network failure the indicator is hidden and the error is only logged. The
                // screen stays open, so the user can try again.
                avi.smoothToHide();
                Log.d("DriverApp", "onResponse: send task failure==" + t.getMessage());
            }
        });
    }
}
