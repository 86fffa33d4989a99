/*
 * Robolectric tests for the active-order screen, run against the OrderServer that the inherited
 * setup starts. Each test logs a sub-admin in by mobile number and opens MainActivity. It then
 * acts on rows, dialogs, the drawer or broadcasts, and checks both the views and what the server
 * recorded through sent(path), whose per-path request lists double as reload counters. Replies
 * arrive asynchronously, so every check after a request goes through Screen.waitUntil or
 * Screen.settle, which run the main looper. Tests steer the server by adding a path to
 * server.failing, by stopping it, or by reading an order back with server.order.
 */
package com.valraVan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.valraVan.Session.SessionManager;
import com.valraVan.activities.CompletedOrderActivity;
import com.valraVan.activities.LoginActivity;
import com.valraVan.activities.MainActivity;
import com.valraVan.activities.OrderDetailActivity;
import com.valraVan.stubs.OrderServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity, the active orders of the logged-in branch, against the order server stand-in.
 */
public class OrdersTest extends AppTest {
    /**
     * Request paths as the server records them; sent(ORDERS).size() counts how often the list was
     * loaded.
     */
    static final String ORDERS = "api/get_order_list_for_kitchen.php";
    static final String STATUS = "webservice/update_reservation_status.php";

    /**
     * Reads the order_id text at every adapter position in order, so a test can compare the whole
     * list, also after a filter or a reload has changed the item count.
     */
    static List<String> orderIds(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            ids.add(text(row(list, position), R.id.order_id));
        }
        return ids;
    }

    @Test
    public void showsTheBranchsActiveOrdersWithTheirLabels() {
        loggedInAs("9000000014");
        RecyclerView list = openOrders().findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("201", "202"), orderIds(list));
        // The list request's parameters as the server received them: location 14 and flag 0.
        assertEquals("14", sent(ORDERS).get(0).get("location"));
        assertEquals("0", sent(ORDERS).get(0).get("flag"));

        // The delivery order hides the date block, while pick-up 202 shows its pickup and
        // transaction times as time followed by day-month-year.
        View delivery = row(list, "201");
        assertEquals("Pending", text(delivery, R.id.status));
        assertEquals("Cash on Delivery", text(delivery, R.id.paymentStatus));
        assertEquals("Delivery", text(delivery, R.id.order_type));
        assertEquals(View.GONE, delivery.findViewById(R.id.layout_date).getVisibility());

        View pickUp = row(list, "202");
        assertEquals("Confirmed", text(pickUp, R.id.status));
        assertEquals("Online", text(pickUp, R.id.paymentStatus));
        assertEquals("Pick Up", text(pickUp, R.id.order_type));
        assertEquals("12:34:00 PM, 17-Dec-2026", text(pickUp, R.id.date));
        assertEquals("12:04:00 PM, 17-Dec-2026", text(pickUp, R.id.tnx_date));
        // A row view bound first to the delivery and then reused for the pick-up must show the
        // date block again, so binding has to set the visibility both ways rather than only hide
        // it.
        assertEquals(View.VISIBLE, reused(list, "201", "202").findViewById(R.id.layout_date).getVisibility());
    }

    @Test
    public void aBranchWithoutOrdersShowsNoItemFound() {
        // A login whose branch has no orders gets the error panel with its Refresh button, and the
        // main list layout stays hidden.
        loggedInAs("9000000015");
        MainActivity main = openOrders();
        assertEquals("No item found", text(main.getWindow().getDecorView(), R.id.txtError));
        assertEquals("Refresh", text(main.getWindow().getDecorView(), R.id.btn_tryAgain));
        assertEquals(View.GONE, main.findViewById(R.id.Layout_Main).getVisibility());
    }

    @Test
    public void serverErrorsShowNoItemFoundAndSearchWaitsForAList() {
        loggedInAs("9000000013");
        // Both the list request and the device-info (token) request fail; the test waits for the
        // token request to go out, then settles so that both failure replies are handled before
        // the message is checked.
        server.failing.add(ORDERS);
        server.failing.add(LoginTest.TOKEN);
        MainActivity main = openOrders();
        Screen.waitUntil("the device info reply", () -> !sent(LoginTest.TOKEN).isEmpty());
        Screen.settle();
        assertEquals("No item found", text(main.getWindow().getDecorView(), R.id.txtError));
        // No list exists behind the search box yet; the test passes as long as typing a query
        // raises nothing.
        searchBox(main).setQuery("Asha", false);
        Screen.settle();
    }

    @Test
    public void anUnreachableServerShowsTheErrorAndTryAgainReloads() throws Exception {
        loggedInAs("9000000013");
        int port = server.port();
        server.stop();
        MainActivity main = openOrders();
        assertEquals("Failed to connect to internet", text(main.getWindow().getDecorView(), R.id.txtError));

        server = new OrderServer(DATA, port);
        // Try again must send the list request once more; the adapter only appears once the reply
        // arrives, and this login then shows 8 orders with the main layout visible.
        main.findViewById(R.id.btn_tryAgain).performClick();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        Screen.waitUntil("the orders", () -> list.getAdapter() != null);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.Layout_Main).getVisibility());
    }

    @Test
    public void aStoppedAndRestartedScreenReloadsOncePerChangedOrder() {
        loggedInAs("9000000013");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Screen.waitUntil("the orders", () -> sent(ORDERS).size() == 1);
        // After a full stop-and-restart cycle, one updateView broadcast must give exactly one more
        // request; a count of 3 would mean the restart itself reloaded or the receiver was
        // registered a second time.
        screen.pause().stop().restart().start().resume();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("updateView"));
        Screen.settle();
        assertEquals(2, sent(ORDERS).size());
        // Destroys the activity so its receivers do not outlive the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void pullToRefreshAndTheOrderBroadcastsReload() throws Exception {
        loggedInAs("9000000013");
        MainActivity main = openOrders();
        assertEquals(1, sent(ORDERS).size());

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(swipe);
        // The refresh may send more than one request, so the wait uses >= 2 and later checks
        // compare against a snapshot taken after it.
        Screen.waitUntil("the refresh", () -> sent(ORDERS).size() >= 2);

        int before = sent(ORDERS).size();
        // MyData (a new order) and updateView (a changed order) each trigger a reload of their
        // own.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("MyData"));
        Screen.waitUntil("a reload for a new order", () -> sent(ORDERS).size() > before);
        int afterNewOrder = sent(ORDERS).size();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("updateView"));
        Screen.waitUntil("a reload for a changed order", () -> sent(ORDERS).size() > afterNewOrder);
    }

    @Test
    public void searchNarrowsTheRowsByNamePhoneOrEmail() {
        loggedInAs("9000000013");
        MainActivity main = openOrders();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        SearchView search = searchBox(main);
        JsonObject order = server.order(104);

        // Order 104's own name, typed in capitals, must match, so name matching ignores case.
        search.setQuery(order.get("name").getAsString().toUpperCase(), false);
        Screen.waitUntil("the name filter", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("104", text(row(list, 0), R.id.order_id));
        search.setQuery(order.get("phone").getAsString(), false);
        Screen.waitUntil("the phone filter", () -> text(row(list, 0), R.id.order_id).equals("104"));
        search.setQuery("@example.com", false);
        // The email fragment brings back all eight orders, and a term that matches nothing empties
        // the list instead of falling back to every row.
        Screen.waitUntil("the email filter", () -> list.getAdapter().getItemCount() == 8);
        search.setQuery("nobody", false);
        Screen.waitUntil("no match", () -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * Clicking a row's status text opens the status dialog, which is the most recent alert dialog
     * the shadow holds.
     */
    private AlertDialog choices(RecyclerView list, String orderId) {
        row(list, orderId).findViewById(R.id.status).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Trims each item so comparisons use the bare words, whatever spacing the labels carry.
     */
    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            items.add(item.toString().trim());
        }
        return items;
    }

    @Test
    public void theStatusChoicesFollowStatusAndOrderTypeAndConfirmIsSent() {
        loggedInAs("9000000013");
        RecyclerView list = openOrders().findViewById(R.id.recycler_view);
        // The offered choices depend on status and order type: 108 gets Confirm, Cancel and Ready,
        // 109 only Ready, 104 only Picked and Delivered, and 101 all five.
        assertEquals(Arrays.asList("Confirm", "Cancel", "Ready"), items(choices(list, "108")));
        assertEquals(Arrays.asList("Ready"), items(choices(list, "109")));
        assertEquals(Arrays.asList("Picked", "Delivered"), items(choices(list, "104")));

        AlertDialog dialog = choices(list, "101");
        assertEquals(Arrays.asList("Confirm", "Cancel", "Ready", "Picked", "Delivered"), items(dialog));
        // Item 0 is Confirm; the server's record of 101 turns to status "1", the request names the
        // logged-in mobile number and the order, and then the row reads Confirmed.
        shadowOf(dialog).clickOnItem(0);
        Screen.waitUntil("the update", () -> "1".equals(server.order(101).get("status").getAsString()));
        Map<String, String> update = sent(STATUS).get(0);
        assertEquals("9000000013", update.get("mobile_number"));
        assertEquals("101", update.get("order_id"));
        Screen.waitUntil("the row's new status", () -> text(row(list, "101"), R.id.status).equals("Confirmed"));
    }

    @Test
    public void aRefusedOrFailedUpdateLeavesTheOrderAsItWas() {
        loggedInAs("9000000013");
        RecyclerView list = openOrders().findViewById(R.id.recycler_view);
        List<String> pending = Arrays.asList("Confirm", "Cancel", "Ready", "Picked", "Delivered");
        server.failing.add(STATUS);
        shadowOf(choices(list, "101")).clickOnItem(0);
        Screen.waitUntil("the refusal", () -> "Something wents wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(pending, items(choices(list, "101")));

        // Resetting the toast shadow makes the second wait see a new toast, not the one left over
        // from the first attempt.
        ShadowToast.reset();
        server.stop();
        // Reuses the dialog that the last choices() call opened, so no row click is needed before
        // Confirm is clicked again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screen.waitUntil("the failure", () -> "Something wents wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(pending, items(choices(list, "101")));
        assertEquals("Pending", text(row(list, "101"), R.id.status));
    }

    @Test
    public void deliveredOrAPickUpsReadyIsSentAndTheOrderLeavesTheActiveList() {
        loggedInAs("9000000013");
        RecyclerView list = openOrders().findViewById(R.id.recycler_view);
        // Order 105 offers only Delivered; once the server records status "5", the list reloads
        // without it and goes from 8 to 7 rows.
        AlertDialog dialog = choices(list, "105");
        assertEquals(Arrays.asList("Delivered"), items(dialog));
        shadowOf(dialog).clickOnItem(0);
        Screen.waitUntil("the reload", () -> list.getAdapter().getItemCount() == 7);
        assertEquals("5", server.order(105).get("status").getAsString());
        assertFalse(orderIds(list).contains("105"));

        // Pick-up 109's only choice, Ready, goes out as status "3" in the second status request
        // and also removes the order, from 7 to 6 rows.
        shadowOf(choices(list, "109")).clickOnItem(0);
        Screen.waitUntil("the reload", () -> list.getAdapter().getItemCount() == 6);
        assertEquals("3", sent(STATUS).get(1).get("status"));
        assertFalse(orderIds(list).contains("109"));
    }

    @Test
    public void cancelAsksForAReasonAndSendsIt() {
        loggedInAs("9000000013");
        RecyclerView list = openOrders().findViewById(R.id.recycler_view);
        // Item 1 is Cancel; it opens a reason dialog instead of sending anything, and that
        // dialog's own cancel button closes it with no request.
        shadowOf(choices(list, "101")).clickOnItem(1);
        Screen.settle();
        assertTrue(sent(STATUS).isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCancel).performClick();

        AlertDialog dialog = choices(list, "108");
        shadowOf(dialog).clickOnItem(1);
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        Button submit = reason.findViewById(R.id.btnSubmit);
        // Submit is enabled only while the reason box holds text, and clearing the box disables it
        // again.
        assertFalse(submit.isEnabled());
        ((EditText) reason.findViewById(R.id.txtCancelbox)).setText("Out of paneer");
        assertTrue(submit.isEnabled());
        ((EditText) reason.findViewById(R.id.txtCancelbox)).setText("");
        assertFalse(submit.isEnabled());
        ((EditText) reason.findViewById(R.id.txtCancelbox)).setText("Out of paneer");
        submit.performClick();

        // The request carries the typed reason, the server's status becomes "2", and
        // CompletedOrderActivity is started; peek leaves the started intent queued.
        Screen.waitUntil("the cancel", () -> "2".equals(server.order(108).get("status").getAsString()));
        assertEquals("Out of paneer", sent(STATUS).get(0).get("reason"));
        Screen.waitUntil("the cancelled list", () -> shadowOf(app).peekNextStartedActivity() != null
                && CompletedOrderActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
    }

    @Test
    public void aRowOpensItsDetailsAlsoWhenRecreatedFromItsIntent() {
        loggedInAs("9000000013");
        RecyclerView list = openOrders().findViewById(R.id.recycler_view);
        row(list, "104").findViewById(R.id.main_layout).performClick();
        Intent started = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
        // Clicking 101 after 104's intent has been captured changes whatever the app holds in
        // memory about the chosen order, so the detail screen rebuilt below can show 104 only from
        // its intent.
        row(list, "101").findViewById(R.id.main_layout).performClick();
        // the system keeps the Intent, not the app's memory, when it recreates the screen
        Parcel kept = Parcel.obtain();
        // Writes the intent into the parcel and rewinds to position 0 before reading, so the copy
        // carries only what survives parcelling.
        started.writeToParcel(kept, 0);
        kept.setDataPosition(0);
        OrderDetailActivity detail = open(OrderDetailActivity.class, Intent.CREATOR.createFromParcel(kept));
        Screen.settle();
        JsonObject order = server.order(104);
        List<String> texts = Screen.texts(detail);
        // The detail must list 104's customer, its two items with quantities and prices, the
        // $25.00 sum, and the server's total with two decimals; the texts list serves as the
        // failure message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(order.get("name").getAsString(), order.get("phone").getAsString(),
                "Butter Chicken", "2 X ", "$18.00", "Mango Lassi", "$7.00",
                "$25.00", "5", String.format("$%.2f", order.get("totalAmount").getAsDouble()))));
    }

    @Test
    public void thePdfIconOpensTheViewerOrSaysThereIsNone() {
        loggedInAs("9000000013");
        RecyclerView list = openOrders().findViewById(R.id.recycler_view);
        row(list, "101").findViewById(R.id.pdf_link).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer URL is the server's base URL plus the order's PDF path, appended to the
        // document-viewer address.
        assertEquals("https://docs.google.com/viewerng/viewer?url=" + server.baseUrl() + "api/order_101.pdf", view.getDataString());

        row(list, "105").findViewById(R.id.pdf_link).performClick();
        // Order 105 has no PDF, so the click only shows a toast and starts nothing.
        assertEquals("No pdf available", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    @Test
    public void logoutAsksFirstThenClearsTheSession() {
        loggedInAs("9000000013");
        MainActivity main = openOrders();
        RecyclerView drawer = main.findViewById(R.id.left_drawer);
        // Drawer row 0 is logout; declining keeps the session, while confirming clears it and
        // starts LoginActivity.
        row(drawer, 0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Logout ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.settle();
        assertTrue(new SessionManager(app).isLoggedIn());

        row(drawer, 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitUntil("the logout", () -> !new SessionManager(app).isLoggedIn());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
