/*
 * Tests that the drawer's completed and cancelled entries open CompletedOrderActivity with the
 * matching filter, and that its rows, pull-to-refresh and error panel behave. Each test first
 * stores a sub-admin session for branch 13 or 15 and opens MainActivity. It then opens the list
 * screen itself from the Intent that MainActivity started, because Robolectric only records
 * started activities and does not launch them.
 */
package com.valraVan;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valraVan.activities.CompletedOrderActivity;
import com.valraVan.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The completed and cancelled order lists, opened from the drawer (CompletedOrderActivity).
 */
public class CompletedOrdersTest extends AppTest {
    static final String ORDERS = OrdersTest.ORDERS;

    /**
     * Drawer row 4 leads to the completed list and row 5 to the cancelled one. The started Intent
     * is checked for its target class, then opened.
     */
    private RecyclerView fromDrawer(int row) {
        MainActivity main = openOrders();
        row(main.findViewById(R.id.left_drawer), row).performClick();
        Intent started = nextStarted();
        assertEquals(CompletedOrderActivity.class.getName(), started.getComponent().getClassName());
        return shown(open(CompletedOrderActivity.class, started));
    }

    /**
     * Waits until either an adapter is set or the error panel shows, because an empty or failed
     * reply sets no adapter.
     */
    static RecyclerView shown(android.app.Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        Screen.waitUntil("the list", () -> list.getAdapter() != null
                || screen.findViewById(R.id.Layout_Error).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void completedOrdersOfTheBranchAndPullToRefreshAfterTheCancelledOnesWereOpened() throws Exception {
        loggedInAs("9000000013");
        RecyclerView list = fromDrawer(4);
        assertEquals(Arrays.asList("106", "110", "113"), OrdersTest.orderIds(list));
        List<java.util.Map<String, String>> lists = sent(ORDERS);
        // Each list call sends the branch id as location and the filter as flag: 5 for completed,
        // 2 for cancelled.
        assertEquals("13", lists.get(lists.size() - 1).get("location"));
        assertEquals("5", lists.get(lists.size() - 1).get("flag"));
        row(list, "106").findViewById(R.id.status_layout).performClick();
        assertEquals("Order is Completed !", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Binds order 110 onto the row that showed 106. This checks that a reused row shows 110's
        // own date views rather than keeping the old ones.
        View pickUp = reused(list, "106", "110");
        assertEquals(View.VISIBLE, pickUp.findViewById(R.id.layout_date).getVisibility());
        assertEquals("12:50:00 PM, 17-Dec-2026", text(pickUp, R.id.date));
        assertEquals("12:20:00 PM, 17-Dec-2026", text(pickUp, R.id.tnx_date));

        // Opening the cancelled list sends flag 2 in between. The completed list's refresh must
        // still send 5, which shows that each screen keeps its own filter.
        fromDrawer(5);
        SwipeRefreshLayout swipe = ((View) list.getParent()).findViewById(R.id.swipeRefreshLayout);
        int before = sent(ORDERS).size();
        pullToRefresh(swipe);
        Screen.waitUntil("the refresh", () -> sent(ORDERS).size() == before + 1);
        assertEquals("5", sent(ORDERS).get(before).get("flag"));
        Screen.settle();
        assertEquals(Arrays.asList("106", "110", "113"), OrdersTest.orderIds(list));
    }

    @Test
    public void cancelledOrdersFromTheDrawer() {
        loggedInAs("9000000013");
        assertEquals(Arrays.asList("107", "111"), OrdersTest.orderIds(fromDrawer(5)));
        assertEquals("2", sent(ORDERS).get(sent(ORDERS).size() - 1).get("flag"));
    }

    @Test
    public void noOrdersAndFailureShowTheErrorPanel() {
        loggedInAs("9000000015");
        // Branch 15 has no completed orders, so the panel shows the empty text. Then the server is
        // stopped, and Try again must show the failure text instead.
        CompletedOrderActivity.start(openOrders(), true);
        CompletedOrderActivity screen = open(CompletedOrderActivity.class, nextStarted());
        shown(screen);
        assertEquals("No item found", AppTest.text(screen.getWindow().getDecorView(), R.id.txtError));

        loggedInAs("9000000013");
        server.stop();
        screen.findViewById(R.id.btn_tryAgain).performClick();
        Screen.waitUntil("the failure", () -> AppTest.text(screen.getWindow().getDecorView(), R.id.txtError)
                .equals("Something went wrong.."));
    }
}
