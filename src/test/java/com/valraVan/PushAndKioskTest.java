/*
 * Robolectric tests that hand messages straight to MyFirebaseMessagingService and then check the
 * local MyData broadcast and the notification it posts. They also check the push token it stores
 * in SessionManager, and how MainActivity and HorizontalMainActivity behave once the app is device
 * owner. newOrder collects broadcasts into a list that the tests inspect, and
 * NotificationManager's shadow supplies the posted notifications.
 */
package com.valraVan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.valraVan.Firebase.MyFirebaseMessagingService;
import com.valraVan.Session.SessionManager;
import com.valraVan.Utils.MyDeviceAdminReceiver;
import com.valraVan.activities.HorizontalMainActivity;
import com.valraVan.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New-order push messages (the test plays Firebase Cloud Messaging's part), the push token, and
 * the kiosk mode of a device that has the app as its owner.
 */
public class PushAndKioskTest extends AppTest {

    /**
     * Every MyData intent seen by the receivers that newOrder registers; a test that calls
     * newOrder twice has two receivers, so each later broadcast would be counted twice.
     */
    private final List<Intent> newOrderBroadcasts = new ArrayList<>();

    private void newOrder(String location) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                newOrderBroadcasts.add(intent);
            }
        }, new IntentFilter("MyData"));
        // Builds and creates the service, then calls onMessageReceived on the test thread with
        // location, name and message data; settle lets any broadcast and notification finish.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("1234567890@gcm.googleapis.com")
                .addData("location", location).addData("name", "Asha Rao").addData("message", "Order #120: 2 items").build());
        Screen.settle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNewOrderForTheBranchIsBroadcastAndNotified() {
        loggedInAs("9000000013");
        // The branch name arrives in capitals and must still match the logged-in branch.
        newOrder("DOWNTOWN");
        assertEquals(1, newOrderBroadcasts.size());
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        // The title is fixed, the big text names the customer, the short text is the message data,
        // and tapping the notification opens MainActivity.
        assertEquals("Order Manager", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("you have received new order from Asha Rao", notification.extras.getString(NotificationCompat.EXTRA_BIG_TEXT));
        assertEquals("Order #120: 2 items", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anotherBranchsOrderOrNobodyLoggedInGivesNothing() {
        loggedInAs("9000000013");
        // A message for another branch, and one for the right branch after logout, must each
        // produce neither a broadcast nor a notification.
        newOrder("Harbour");
        new SessionManager(app).logoutUser();
        newOrder("Downtown");
        assertTrue(newOrderBroadcasts.isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aNewPushTokenIsKeptInTheSession() {
        // onNewToken is called with nobody logged in, and the token still lands in SessionManager.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("push-token-1");
        assertEquals("push-token-1", new SessionManager(app).getTokenId());
    }

    @Test
    public void theDeviceOwnersOrderScreensLockTheDeviceToTheApp() {
        DevicePolicyManager devicePolicy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);
        loggedInAs("9000000013");

        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> homes = new ArrayList<>();
        // Without device ownership the order screen neither starts lock task nor registers as
        // home, so the query returns 0 and fills neither list.
        MainActivity notOwned = openOrders();
        assertFalse(shadowOf(notOwned).isLockTask());
        assertEquals(0, shadowOf(app.getPackageManager()).getPersistentPreferredActivities(filters, homes, app.getPackageName()));

        // Once the admin receiver is device owner, both order screens enter lock task, the app's
        // package is whitelisted, and MainActivity becomes the persistent HOME activity; the lists
        // are still empty from the first query, so index 0 is that entry.
        shadowOf(devicePolicy).setDeviceOwner(admin);
        for (android.app.Activity screen : new android.app.Activity[]{openOrders(), open(HorizontalMainActivity.class, null)}) {
            assertTrue(shadowOf(screen).isLockTask());
        }
        assertEquals(Arrays.asList("com.example.ordermanagement"), Arrays.asList(devicePolicy.getLockTaskPackages(admin)));
        shadowOf(app.getPackageManager()).getPersistentPreferredActivities(filters, homes, app.getPackageName());
        assertEquals(new ComponentName(app, MainActivity.class), homes.get(0));
        assertTrue(filters.get(0).hasCategory(Intent.CATEGORY_HOME));
    }
}
