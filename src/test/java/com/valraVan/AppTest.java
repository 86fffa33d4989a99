package com.valraVan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
import com.valraVan.Session.SessionManager;
import com.valraVan.activities.MainActivity;
import com.valraVan.model.UserDetail;
import com.valraVan.stubs.OrderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: a fresh order server stand-in per test, the app pointed at it, and
 * Firebase started as a device's init provider would start it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String DATA = "stubs/data.json";
    protected OrderServer server;
    protected Application app;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = new OrderServer(DATA, 0);
        hostFor(app, server);
    }

    /**
     * The host's part, as a device would do it: the app and the database stand-in pointed at the
     * stand-ins, an ANDROID_ID (Robolectric's settings start without one), and Firebase's init
     * provider, which Robolectric skips.
     */
    public static void hostFor(Application app, OrderServer server) {
        Constants.BASE_URL = server.baseUrl();
        System.setProperty("firebase.database.source", DATA);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.example.ordermanagement.firebaseinitprovider");
    }

    /** Pulls the list down, as a person's swipe calls the layout's refresh listener. */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @After
    public void stopServerAndScreens() {
        server.stop();
        for (ActivityController<?> screen : opened) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the test's own steps
            }
        }
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the screen as Android does, and closes it after the test. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** MainActivity with its first order list loaded (or its error panel shown). */
    protected MainActivity openOrders() {
        MainActivity main = open(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        Screen.waitUntil("the order list", () -> list.getAdapter() != null
                || main.findViewById(R.id.Layout_Error).getVisibility() == View.VISIBLE);
        // what the screen asked for at its start (switching Bluetooth on) is not what a test looks at
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** Stores the session of the sub-admin with this number, as a login does. */
    protected void loggedInAs(String mobileNumber) {
        new SessionManager(app).createLoginSession(new Gson().fromJson(server.subAdmin(mobileNumber), UserDetail.class));
    }

    /** Gives the device a GPS fix, as the device's location service would. */
    public static void lastKnownFix(Application app, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The row of the list that shows this order id (in its order_id view), laid out. */
    public static View row(RecyclerView list, String orderId) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View row = row(list, position);
            if (((TextView) row.findViewById(R.id.order_id)).getText().toString().replace("#", "").equals(orderId)) {
                return row;
            }
        }
        throw new AssertionError("no row for order " + orderId);
    }

    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Screen.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row that showed one order, bound to another as the list does when it reuses a row. */
    @SuppressWarnings("unchecked")
    public static View reused(RecyclerView list, String shownOrderId, String orderId) {
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, shownOrderId));
        int position = list.getChildAdapterPosition(row(list, orderId));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The toolbar's search box of a screen that has one. */
    public static SearchView searchBox(Activity screen) {
        return (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The requests the app sent to this path. */
    protected List<Map<String, String>> sent(String path) {
        List<Map<String, String>> sent = new ArrayList<>();
        for (Map<String, String> request : server.requests) {
            if (request.get("path").equals(path)) {
                sent.add(request);
            }
        }
        return sent;
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
