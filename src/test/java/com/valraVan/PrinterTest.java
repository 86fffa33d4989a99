package com.valraVan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.valraVan.Session.SessionManager;
import com.valraVan.activities.CompletedOrderActivity;
import com.valraVan.activities.DeviceListActivity;
import com.valraVan.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Bluetooth receipt printer of MainActivity; Robolectric's Bluetooth shadows play the adapter,
 * the paired printer and its RFCOMM socket.
 */
public class PrinterTest extends AppTest {
    static final String PRINTER = "00:11:22:33:44:55";
    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final String COMMANDS = "\u001Dh\u00A2\u001Dw\u0002";

    private BluetoothAdapter adapter;
    private BluetoothDevice printer;

    @Before
    public void pairPrinter() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("Receipt printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    /** The socket the app gets for the printer (the shadow hands out one until it is reset). */
    private BluetoothSocket socket() throws IOException {
        return printer.createRfcommSocketToServiceRecord(SERIAL_PORT);
    }

    /** What the app has written to the printer, read until it ends with the printer's commands. */
    private static String printed(BluetoothSocket socket, int receipts) throws IOException {
        PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
        StringBuilder out = new StringBuilder();
        Screen.waitUntil(receipts + " receipts", () -> {
            try {
                byte[] bytes = new byte[sink.available()];
                out.append(new String(bytes, 0, sink.read(bytes, 0, bytes.length), StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return out.toString().split(COMMANDS, -1).length > receipts;
        });
        return out.toString();
    }

    private MainActivity connectedOrders() {
        new SessionManager(app).saveMacAddress(PRINTER);
        MainActivity main = openOrders();
        Screen.waitUntil("the printer", () -> "Device Connected".equals(ShadowToast.getTextOfLatestToast()));
        return main;
    }

    @Test
    public void setupPrinterPicksAPairedDeviceConnectsAndKeepsIt() {
        loggedInAs("9000000013");
        MainActivity main = openOrders();
        row(main.findViewById(R.id.left_drawer), 1).performClick();
        Intent pick = nextStarted();
        assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
        Activity list = open(DeviceListActivity.class, pick);
        assertTrue(Screen.texts(list).contains("Receipt printer\n" + PRINTER));
        ListView devices = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(devices).performItemClick(0);
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        Screen.waitUntil("the connection", () -> "Device Connected".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PRINTER, new SessionManager(app).getMacAddress());
        assertEquals(PRINTER, Constants.mDeviceAddress);

        shadowOf(adapter).setEnabled(false);
        row(main.findViewById(R.id.left_drawer), 1).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, nextStarted().getAction());
    }

    @Test
    public void aRowsPrintIconPrintsTheReceipt() throws IOException {
        loggedInAs("9000000013");
        MainActivity main = connectedOrders();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        row(list, "101").findViewById(R.id.print_link).performClick();
        String receipt = printed(socket(), 1);
        for (String line : new String[]{" Order Id : 101\n", " Cus : Farah Khan\n", " Ph No : 5550106\n",
                " Branch: Downtown\n", " Payment : Cash on Delivery\n", "Paneer Tikka\n 6.5 * 2 = Rs $13.00",
                "Garlic Naan\n 2.25 * 2 = Rs $4.50", "Special Instructions:\nExtra spicy\n", "Total Qty: 4\n",
                "Amount: Rs 17.50\n", "Tax: Rs 5\n", "Total Amount: Rs 18.38\n", "Thank you for your business\n\n\n\n" + COMMANDS}) {
            assertTrue(line + " in " + receipt, receipt.contains(line));
        }

        row(list, "108").findViewById(R.id.print_link).performClick();
        String pickUp = printed(socket(), 1);
        assertTrue(pickUp, pickUp.contains(" Pickup Date:12:36 PM,Dec 17,26\n Payment : Cash Counter\n"));

        row(main.findViewById(R.id.left_drawer), 4).performClick();
        RecyclerView completed = CompletedOrdersTest.shown(open(CompletedOrderActivity.class, nextStarted()));
        row(completed, "106").findViewById(R.id.print_link).performClick();
        assertTrue(printed(socket(), 1).contains(" Order Id : 106\n"));
    }

    @Test
    public void withBluetoothOffPrintingSaysSo() {
        loggedInAs("9000000013");
        shadowOf(adapter).setEnabled(false);
        MainActivity main = openOrders();
        row(main.findViewById(R.id.recycler_view), "101").findViewById(R.id.print_link).performClick();
        assertEquals("bluetooth null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyThePrintersOwnDisconnectionReconnects() throws IOException {
        loggedInAs("9000000013");
        MainActivity main = connectedOrders();
        int dialogs = ShadowDialog.getShownDialogs().size();
        Intent dropped = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        app.sendBroadcast(dropped.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("66:77:88:99:AA:BB")));
        Screen.settle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        row(main.findViewById(R.id.recycler_view), "101").findViewById(R.id.print_link).performClick();
        assertTrue(printed(socket(), 1).contains(" Order Id : 101\n"));

        app.sendBroadcast(dropped.putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        Screen.waitUntil("the reconnect", () -> ShadowDialog.getShownDialogs().size() > dialogs);
    }

    @Test
    public void aFailedConnectIsTriedAgainUntilItSucceeds() throws Exception {
        loggedInAs("9000000013");
        socket().close(); // the printer is out of reach: connecting fails until the shadow hands out a new socket
        new SessionManager(app).saveMacAddress(PRINTER);
        openOrders();
        Screen.waitUntil("a failed try", () -> !ShadowDialog.getLatestDialog().isShowing());
        int tries = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < 20; i++) { // the screen's thread runs, the clock stands: no retry yet
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(tries, ShadowDialog.getShownDialogs().size());
        Screen.waitUntil("a second try", () -> ShadowDialog.getShownDialogs().size() > tries);
        assertTrue(!"Device Connected".equals(ShadowToast.getTextOfLatestToast()));

        ShadowBluetoothDevice.reset();
        Screen.waitUntil("the connection", () -> "Device Connected".equals(ShadowToast.getTextOfLatestToast()));
    }
}
