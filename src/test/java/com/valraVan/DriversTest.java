/*
 * Tests the driver side of orders: offering an order to one driver or to every nearby driver
 * through AssignDriverActivity, the driver state each order row shows, and revoking an accepted
 * offer. Each test stores the branch-13 session first. assignFor opens MainActivity, presses a
 * row's Assign Task button and opens the Intent this started. It keeps the order list in the
 * orders field, so a test can look at that list again after the assign screen closes. The device
 * fix set by lastKnownFix decides which drivers from the Firebase database count as nearby.
 */
package com.valraVan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valraVan.activities.AssignDriverActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drivers for a Delivery order: AssignDriverActivity with the server's drivers and the nearby ones
 * from the Firebase database stand-in, and revoking an accepted assignment.
 */
public class DriversTest extends AppTest {
    /**
     * The device is placed at this point in the nearby test. Moving it 0.2 degrees of latitude
     * north, about 22 km, puts it well outside one kilometre of the drivers expected there.
     */
    static final double BRANCH_LAT = 40.7128, BRANCH_LNG = -74.0060;

    private RecyclerView orders;

    private AssignDriverActivity assignFor(String orderId) {
        orders = openOrders().findViewById(R.id.recycler_view);
        Button assign = row(orders, orderId).findViewById(R.id.btnAssignTask);
        assertEquals("Assign Task", assign.getText().toString());
        assign.performClick();
        return open(AssignDriverActivity.class, nextStarted());
    }

    /**
     * Collects the shown ids as a set, so the order the adapter lists them in does not matter.
     * Each row is scrolled into view first, because a row that is off screen has no view holder.
     */
    private static Set<String> driverIds(RecyclerView list) {
        Set<String> ids = new HashSet<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            ids.add(text(row(list, position), R.id.txtDriverId));
        }
        return ids;
    }

    @Test
    public void assigningADriverWaitsForTheDriversApproval() {
        loggedInAs("9000000013");
        // Both permissions are granted beforehand, so the screen loads its drivers at once instead
        // of asking. The refusal test leaves them out.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AssignDriverActivity screen = assignFor("102");
        RecyclerView drivers = screen.findViewById(R.id.recycler_view);
        Screen.waitUntil("the branch's drivers", () -> drivers.getAdapter() != null);
        assertEquals(new HashSet<>(Arrays.asList("D131", "D132", "D133", "D134")), driverIds(drivers));
        // The driver list call sends the branch id as location, the same value the order list call
        // sends.
        assertEquals("13", sent("webservice/get_driver_list.php").get(0).get("location"));

        // Presses the assign button on the row that shows D133, wherever the adapter placed that
        // row.
        for (int position = 0; position < drivers.getAdapter().getItemCount(); position++) {
            if (text(row(drivers, position), R.id.txtDriverId).equals("D133")) {
                row(drivers, position).findViewById(R.id.btn_assign).performClick();
            }
        }
        Screen.waitUntil("the assignment", () -> "Task assigned to Tom Hughes".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("102", sent("webservice/assign_task.php").get(0).get("order_id"));
        // After the toast the screen finishes. The order list must then show order 102 as waiting,
        // and the wait repeats the row lookup because the list may rebind its rows.
        Screen.waitUntil("the screen to close", screen::isFinishing);
        Screen.waitUntil("the order list to show the offer",
                () -> text(row(orders, "102"), R.id.txtDriverStatus).equals("Waiting for Approval"));
    }

    @Test
    public void nearbyDriversAreThoseWithinOneKilometreAndAutoAssignOffersThemAll() {
        loggedInAs("9000000013");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the device far north of the branch point, the nearby list is empty and auto assign
        // stays disabled.
        lastKnownFix(app, BRANCH_LAT + 0.2, BRANCH_LNG);
        AssignDriverActivity far = assignFor("102");
        Screen.settle();
        RecyclerView nearby = far.findViewById(R.id.recycler_view_nearby);
        assertEquals(0, nearby.getAdapter().getItemCount());
        assertFalse(far.findViewById(R.id.btn_auto_assign).isEnabled());
        far.finish();

        lastKnownFix(app, BRANCH_LAT, BRANCH_LNG);
        // The same order row is pressed again, now with the device at the branch point. The nearby
        // list fills later, so the test waits for its three rows.
        row(orders, "102").findViewById(R.id.btnAssignTask).performClick();
        AssignDriverActivity near = open(AssignDriverActivity.class, nextStarted());
        RecyclerView list = near.findViewById(R.id.recycler_view_nearby);
        Screen.waitUntil("the nearby drivers", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(new HashSet<>(Arrays.asList("D131", "D132", "D141")), driverIds(list));
        View autoAssign = near.findViewById(R.id.btn_auto_assign);
        assertTrue(autoAssign.isEnabled());

        autoAssign.performClick();
        Screen.waitUntil("the offer", near::isFinishing);
        Set<String> offered = new HashSet<>();
        // The offer goes out as one request. Its driver_list field is a JSON array of objects that
        // each carry a driver_id, and the ids are compared as a set.
        JsonArray driverList = JsonParser.parseString(sent("webservice/auto_assign_task.php").get(0).get("driver_list")).getAsJsonArray();
        for (JsonElement driver : driverList) {
            offered.add(driver.getAsJsonObject().get("driver_id").getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("D131", "D132", "D141")), offered);
        // The server's record of order 102 then has is_task_accepted set to 0, the waiting state.
        assertEquals("0", server.order(102).get("is_task_accepted").getAsString());
    }

    @Test
    public void refusingTheLocationPermissionClosesTheScreen() {
        loggedInAs("9000000013");
        AssignDriverActivity screen = assignFor("102");
        // Reports both requested permissions as denied, using request code 1. The screen must
        // toast, finish and never call the driver list.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        screen.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Required permission '"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("' not granted, exiting"));
        assertTrue(screen.isFinishing());
        assertTrue(sent("webservice/get_driver_list.php").isEmpty());
    }

    @Test
    public void aRowShowsWhereItsDriverIsAndLocksTheButtonOncePicked() {
        loggedInAs("9000000013");
        orders = openOrders().findViewById(R.id.recycler_view);
        // Order 103 has an offer that is not yet accepted, so its row says it is waiting and still
        // offers Assign Task. Order 105 is picked, so its button is disabled. Orders 101 and 109
        // hide the button entirely.
        View waiting = row(orders, "103");
        assertEquals("Waiting for Approval", text(waiting, R.id.txtDriverStatus));
        assertEquals("Assign Task", text(waiting, R.id.btnAssignTask));
        View picked = row(orders, "105");
        assertEquals("Ravi Kumar", text(picked, R.id.txtDriverName));
        assertEquals("Has picked order", text(picked, R.id.txtDriverStatus));
        assertFalse(picked.findViewById(R.id.btnAssignTask).isEnabled());
        assertEquals(View.GONE, row(orders, "101").findViewById(R.id.btnAssignTask).getVisibility());
        assertEquals(View.GONE, row(orders, "109").findViewById(R.id.btnAssignTask).getVisibility());
        // Binds order 103 onto the row that showed order 101. This checks that a reused row makes
        // its driver panel visible again instead of keeping it hidden.
        View reusedForWaiting = reused(orders, "101", "103");
        assertEquals(View.VISIBLE, reusedForWaiting.findViewById(R.id.driver_layout_assigned).getVisibility());
        assertEquals("Waiting for Approval", text(reusedForWaiting, R.id.txtDriverStatus));
    }

    @Test
    public void revokingAnAcceptedAssignmentAsksFirst() {
        loggedInAs("9000000013");
        orders = openOrders().findViewById(R.id.recycler_view);
        // Order 104's offer is accepted but the order is not yet picked, so its button revokes the
        // assignment rather than assigning one.
        Button revoke = row(orders, "104").findViewById(R.id.btnAssignTask);
        assertEquals("Cancel Assign", revoke.getText().toString());
        assertEquals("Has not picked order yet", text(row(orders, "104"), R.id.txtDriverStatus));

        revoke.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to revoke this task?", shadowOf(confirm).getMessage().toString());
        // The negative button must close the dialog without sending any cancel request.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.settle();
        assertTrue(sent("webservice/cancel_assigned_task.php").isEmpty());

        revoke.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitUntil("the revoke", () -> "Task assignment revoked".equals(ShadowToast.getTextOfLatestToast()));
        // The revoke request names the driver who accepted, and afterwards the row offers Assign
        // Task again.
        assertEquals("D132", sent("webservice/cancel_assigned_task.php").get(0).get("driver_id"));
        Screen.waitUntil("the row to offer a driver again",
                () -> ((Button) row(orders, "104").findViewById(R.id.btnAssignTask)).getText().toString().equals("Assign Task"));
    }
}
