package com.valraVan;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
import com.valraVan.Session.SessionManager;
import com.valraVan.model.UserDetail;
import com.valraVan.stubs.OrderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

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
        Constants.BASE_URL = server.baseUrl();
        System.setProperty("firebase.database.source", DATA);
        // a device has an ANDROID_ID; Robolectric's settings start without one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.example.ordermanagement.firebaseinitprovider");
    }

    @After
    public void stopServer() {
        server.stop();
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

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
