/*
 * Drives the tablet order screen under Robolectric against the OrderServer held by AppTest, and
 * checks both what the screen shows and what it sends. Each test signs in with loggedInAs, then
 * opens the screen through tablet(filter), which launches it as the app does and waits for the
 * first load to end in either a list or the error panel. Assertions read the requests the server
 * recorded through sent(path) and its current orders through server.order(id), so a status change
 * is checked on the screen and on the server. The details panel is found as the parent of
 * pickup_time, and dialogs through Robolectric's shadows.
 */
package com.valraVan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valraVan.activities.HorizontalMainActivity;
import com.valraVan.activities.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HorizontalMainActivity, the tablet order screen: the list on the left, the selected order on
 * the right.
 */
public class TabletTest extends AppTest {
    /**
     * The orders path is shared with OrdersTest, so sent(ORDERS) here matches the same requests
     * that test reads.
     */
    static final String ORDERS = OrdersTest.ORDERS;

    /** The tablet screen with this filter, started as HorizontalMainActivity.start does. */
    private HorizontalMainActivity tablet(int filter) {
        // The screen is started through its own start helper from a plain set-up Activity, and the
        // intent that helper fired is then opened, so the screen gets exactly the intent start
        // builds, filter included.
        HorizontalMainActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), filter);
        HorizontalMainActivity screen = open(HorizontalMainActivity.class, nextStarted());
        // Waits for either end of the first load: the list gets an adapter once orders arrive, or
        // the error layout becomes visible when the load is empty or fails; the error-panel test
        // depends on the second case.
        Screen.waitUntil("the orders", () -> ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter() != null
                || screen.findViewById(R.id.Layout_Error).getVisibility() == View.VISIBLE);
        Screen.settle();
        return screen;
    }

    private static String title(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void showsTheActiveOrdersAndTheSelectedOnesDetails() {
        loggedInAs("9000000013");
        // Filter 0 is the active list: the title says so and the first orders request carries flag
        // 0.
        HorizontalMainActivity screen = tablet(0);
        assertEquals("Active Orders", title(screen));
        assertEquals("13", sent(ORDERS).get(0).get("location"));
        assertEquals("0", sent(ORDERS).get(0).get("flag"));
        assertEquals("9000000013", sent("webservice/save_sub_admin_token.php").get(0).get("mobile_number"));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(8, list.getAdapter().getItemCount());

        // The panel is scoped through pickup_time's parent because list rows reuse ids such as
        // order_id and lbl_date; in the panel order_id reads "Order #101", in a row "#104".
        View panel = (View) screen.findViewById(R.id.pickup_time).getParent();
        // Order 101 is selected as soon as the list loads, so the panel shows it without any
        // click.
        JsonObject first = server.order(101);
        assertEquals(first.get("name").getAsString(), text(panel, R.id.cust_name));
        assertEquals("Order #101", text(panel, R.id.order_id));
        assertEquals("Dec 17 @12:47 PM", text(panel, R.id.pickup_time));
        assertEquals("Dec 17 @12:47 PM", text(row(list, "101"), R.id.lbl_date));
        assertEquals("2 item", text(panel, R.id.lbl_item_count));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler_view_order_list)).getAdapter().getItemCount());
        assertEquals("Extra spicy", text(panel, R.id.comment));
        assertEquals("Pending", text(panel, R.id.order_status));
        // A pending status is drawn in the red colour resource.
        assertEquals(screen.getResources().getColor(R.color.red), ((TextView) screen.findViewById(R.id.order_status)).getCurrentTextColor());
        // Worked totals: 17.50 plus 5% tax is 17.50 + 0.875 = 18.375, shown rounded as "$ 18.38".
        assertEquals("$ 17.50", text(panel, R.id.txtOrderAmount));
        assertEquals("5%", text(panel, R.id.txtOrderTax));
        assertEquals("$ 18.38", text(panel, R.id.txtOrderTotalAmount));

        // A row is picked by clicking its main_layout; the test then waits on the panel's order id
        // instead of reading the panel straight after the click.
        row(list, "109").findViewById(R.id.main_layout).performClick();
        Screen.waitUntil("the other order", () -> text(panel, R.id.order_id).equals("Order #109"));
        assertEquals("No Instructions", text(panel, R.id.comment));
        assertEquals("Confirmed", text(panel, R.id.order_status));

        row(list, "105").findViewById(R.id.main_layout).performClick();
        Screen.waitUntil("the picked order", () -> text(panel, R.id.order_id).equals("Order #105"));
        assertEquals("Completed", text(panel, R.id.order_status));
        // A completed order's status tap only toasts; the assertion passes whether no dialog was
        // ever made or the last one is not showing.
        screen.findViewById(R.id.layout_status).performClick();
        assertEquals("Order is Completed !", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDrawerSwitchesTheFilterOpensSettingsAndAsksBeforeLogout() {
        loggedInAs("9000000013");
        RecyclerView drawer = tablet(0).findViewById(R.id.left_drawer);
        // Each pair is a drawer row and the flag its screen sends: row 2 sends 3 (Completed), row
        // 3 sends 2 (Cancelled), row 1 sends 0 (Active), so row numbers and flags differ.
        int[][] rows = {{2, 3}, {3, 2}, {1, 0}};
        String[] titles = {"Completed Orders", "Cancelled Orders", "Active Orders"};
        for (int i = 0; i < rows.length; i++) {
            // A drawer choice starts a fresh HorizontalMainActivity rather than reloading this
            // one, so the drawer is read again from the new screen before the next click.
            row(drawer, rows[i][0]).performClick();
            Intent started = nextStarted();
            assertEquals(HorizontalMainActivity.class.getName(), started.getComponent().getClassName());
            HorizontalMainActivity switched = open(HorizontalMainActivity.class, started);
            Screen.settle();
            assertEquals(titles[i], title(switched));
            // The newest orders request, the last one recorded, carries the flag of the filter
            // just chosen.
            assertEquals(String.valueOf(rows[i][1]), sent(ORDERS).get(sent(ORDERS).size() - 1).get("flag"));
            drawer = switched.findViewById(R.id.left_drawer);
        }

        // Row 4 opens settings; row 0 only asks before logging out, and the test stops at the
        // question without answering it.
        row(drawer, 4).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        row(drawer, 0).performClick();
        assertEquals("Do you want to Logout ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void searchNarrowsTheRows() {
        loggedInAs("9000000013");
        HorizontalMainActivity screen = tablet(0);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        SearchView search = searchBox(screen);
        // Searching by order 104's email leaves one row, so the filter matches on email; passing
        // false filters as typed, without submitting.
        search.setQuery(server.order(104).get("email").getAsString(), false);
        Screen.waitUntil("the filter", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("#104", text(row(list, 0), R.id.order_id));
    }

    @Test
    public void anEmptyListOrAFailureShowsTheErrorPanelWithItsRetry() throws Exception {
        // This account's list comes back empty: the error panel reads "No item found" and the
        // swipe list is hidden.
        loggedInAs("9000000015");
        HorizontalMainActivity empty = tablet(0);
        assertEquals("No item found", text(empty.getWindow().getDecorView(), R.id.txtError));
        assertEquals(View.GONE, empty.findViewById(R.id.swipeRefreshLayout).getVisibility());

        loggedInAs("9000000013");
        // With the orders and token requests refused, the panel shows the same "No item found" as
        // an empty list.
        server.failing.add(ORDERS);
        server.failing.add(LoginTest.TOKEN);
        HorizontalMainActivity refused = tablet(0);
        assertEquals("No item found", text(refused.getWindow().getDecorView(), R.id.txtError));
        // no order is picked yet: the panel's status and pdf and the search have nothing to act on
        refused.findViewById(R.id.layout_status).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        refused.findViewById(R.id.view_pdf).performClick();
        assertEquals("No pdf available", ShadowToast.getTextOfLatestToast());
        searchBox(refused).setQuery("Asha", false);
        Screen.settle();

        // Stopping the server makes the load fail to connect, which shows a different message; a
        // new server on the same port lets the retry reach the address used before.
        int port = server.port();
        server.stop();
        HorizontalMainActivity failed = tablet(0);
        assertEquals("Failed to connect to internet", text(failed.getWindow().getDecorView(), R.id.txtError));
        server = new com.valraVan.stubs.OrderServer(DATA, port);
        failed.findViewById(R.id.btn_tryAgain).performClick();
        // After the retry the swipe list shows again with all 8 orders and the error layout is
        // hidden.
        Screen.waitUntil("the orders", () -> failed.findViewById(R.id.swipeRefreshLayout).getVisibility() == View.VISIBLE);
        assertEquals(8, ((RecyclerView) failed.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, failed.findViewById(R.id.Layout_Error).getVisibility());
    }

    /** The status choices of the dialog on screen. */
    private static ListView choices() {
        // The status dialog is an androidx AlertDialog, so it is read through ShadowDialog; the
        // cancel-reason dialog is framework-based and is read through ShadowAlertDialog instead.
        return ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void choose(int item) {
        // Clicks the list item through its shadow, as a tap on that choice would.
        shadowOf(choices()).performItemClick(item);
    }

    @Test
    public void aStatusChoiceIsSentAndShown() {
        loggedInAs("9000000013");
        HorizontalMainActivity screen = tablet(0);
        View panel = (View) screen.findViewById(R.id.pickup_time).getParent();
        screen.findViewById(R.id.layout_status).performClick();
        // A pending order offers three choices, Confirm first; choosing it sets the server status
        // to "1" and the panel to Confirmed.
        assertEquals(3, choices().getAdapter().getCount());
        assertEquals("Confirm", choices().getAdapter().getItem(0).toString().trim());
        choose(0);
        Screen.waitUntil("the update", () -> "1".equals(server.order(101).get("status").getAsString()));
        Screen.waitUntil("the panel", () -> text(panel, R.id.order_status).equals("Confirmed"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        screen.findViewById(R.id.layout_status).performClick();
        // A confirmed order offers one choice, which completes it: server status "3" and the panel
        // Completed.
        assertEquals(1, choices().getAdapter().getCount());
        choose(0);
        Screen.waitUntil("completed", () -> text(panel, R.id.order_status).equals("Completed"));
        assertEquals("3", server.order(101).get("status").getAsString());
        screen.findViewById(R.id.layout_status).performClick();
        assertEquals("Order is Completed !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelAsksForAReasonFirst() {
        loggedInAs("9000000013");
        HorizontalMainActivity screen = tablet(0);
        screen.findViewById(R.id.layout_status).performClick();
        // Choice 1 on a pending order is cancel, which first opens a reason dialog whose submit
        // stays disabled until a reason is typed.
        choose(1);
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        Button submit = reason.findViewById(R.id.btnSubmit);
        assertFalse(submit.isEnabled());
        ((EditText) reason.findViewById(R.id.txtCancelbox)).setText("Customer called");
        submit.performClick();
        Screen.waitUntil("the cancel", () -> "2".equals(server.order(101).get("status").getAsString()));
        // The typed reason goes out as the reason parameter of the first status request, and the
        // order's server status becomes "2".
        assertEquals("Customer called", sent(OrdersTest.STATUS).get(0).get("reason"));
        Screen.waitUntil("the panel", () -> text(screen.findViewById(R.id.layout_status), R.id.order_status).equals("Cancelled"));
        screen.findViewById(R.id.layout_status).performClick();
        assertEquals("Order is Cancelled !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewPdfOpensTheViewerOrSaysThereIsNone() {
        loggedInAs("9000000013");
        HorizontalMainActivity screen = tablet(0);
        screen.findViewById(R.id.view_pdf).performClick();
        // With order 101 selected, the started intent wraps the server's PDF address for that
        // order in the Google Docs viewer link.
        assertEquals("https://docs.google.com/viewerng/viewer?url=" + server.baseUrl() + "api/order_101.pdf", nextStarted().getDataString());

        // Order 105 has no PDF, so the same tap only toasts.
        row(screen.findViewById(R.id.recycler_view), "105").findViewById(R.id.main_layout).performClick();
        Screen.waitUntil("order 105", () -> text((View) screen.findViewById(R.id.pickup_time).getParent(), R.id.order_id).equals("Order #105"));
        screen.findViewById(R.id.view_pdf).performClick();
        assertEquals("No pdf available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewOrderSoundsTheAlarmAndShowsInActiveOrders() throws Exception {
        // a device's audio knows the raw sounds' length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the screen creates is collected so the test can count how many are
        // playing at the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        loggedInAs("9000000013");
        // Opened on the completed filter (3) so the switch to active orders on a new order can be
        // seen.
        HorizontalMainActivity screen = tablet(3);
        assertEquals("Completed Orders", title(screen));
        int before = sent(ORDERS).size();

        // A local "MyData" broadcast makes the screen reload with flag 0, retitle itself to Active
        // Orders and start its alarm looping.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("MyData"));
        Screen.waitUntil("the reload", () -> sent(ORDERS).size() > before);
        assertEquals("0", sent(ORDERS).get(before).get("flag"));
        assertEquals("Active Orders", title(screen));
        // The alarm player sits in the private field mp, so reflection is used to reach it.
        Field alarm = HorizontalMainActivity.class.getDeclaredField("mp");
        alarm.setAccessible(true);
        assertTrue(((MediaPlayer) alarm.get(screen)).isPlaying());
        assertTrue(((MediaPlayer) alarm.get(screen)).isLooping());

        // Order 114 is a copy of order 112 under a new ID, added on the server after the first
        // reload was asked for.
        JsonObject placed = server.order(112).deepCopy();
        placed.addProperty("ID", 114);
        server.add(placed);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The first reload gives 8 active rows; a second broadcast fetches again and brings the
        // added order, making 9, and row 114 must be found.
        Screen.waitUntil("the active orders", () -> list.getAdapter().getItemCount() == 8);
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("MyData"));
        Screen.waitUntil("the new order", () -> list.getAdapter().getItemCount() == 9);
        row(list, "114");
        int playing = 0;
        for (MediaPlayer player : players) {
            playing += shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED ? 1 : 0;
        }
        // Across both broadcasts only one created player is in the started state, so a second new
        // order does not start a second alarm.
        assertEquals(1, playing);
    }
}
