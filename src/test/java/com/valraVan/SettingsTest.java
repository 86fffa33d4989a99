/*
 * Robolectric tests for SettingsActivity, reached through drawer row 2 of the order screen. They
 * check the location-status switch and the preparation time against the requests the server
 * records, its stored sub-admin record, and SessionManager. Each change goes through a dialog and
 * only shows up once the reply has been handled, hence the waits.
 */
package com.valraVan;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.valraVan.Session.SessionManager;
import com.valraVan.activities.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Location settings, opened from the drawer: online/offline and the preparation time.
 */
public class SettingsTest extends AppTest {
    /**
     * Path of the location-status request; sent(LOCATION) lists its requests in the order they
     * arrived.
     */
    static final String LOCATION = "webservice/update_location_status.php";

    private SettingsActivity openSettings() {
        row(openOrders().findViewById(R.id.left_drawer), 2).performClick();
        return open(SettingsActivity.class, nextStarted());
    }

    @Test
    public void goingOfflineAsksFirstAndGoingOnlineDoesNot() {
        loggedInAs("9000000013");
        SettingsActivity settings = openSettings();
        Switch offline = settings.findViewById(R.id.deactivateLocation);
        assertFalse(offline.isChecked());

        // Going offline first opens a confirmation dialog, and its cancel button sends nothing.
        settings.findViewById(R.id.layoutLocation).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_cancel).performClick();
        Screen.settle();
        assertTrue(sent(LOCATION).isEmpty());

        settings.findViewById(R.id.layoutLocation).performClick();
        // Confirming sends status "0" with id "13", ticks the switch and stores "0" in the
        // session.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        Screen.waitUntil("offline", offline::isChecked);
        assertEquals("0", sent(LOCATION).get(0).get("status"));
        assertEquals("13", sent(LOCATION).get(0).get("id"));
        assertEquals("0", new SessionManager(app).getKeyLocationStatus());

        // Going back online shows no new dialog, so the latest dialog stays the same object, while
        // status "1" is sent and saved in the server's record.
        Dialog shown = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.layoutLocation).performClick();
        assertEquals(shown, ShadowDialog.getLatestDialog());
        Screen.waitUntil("online", () -> !offline.isChecked());
        assertEquals("1", sent(LOCATION).get(1).get("status"));
        assertEquals("1", server.subAdmin("9000000013").get("location_status").getAsString());
    }

    @Test
    public void thePreparationTimeIsSentAndShown() {
        loggedInAs("9000000013");
        SettingsActivity settings = openSettings();
        TextView prepTime = settings.findViewById(R.id.prep_time);
        assertEquals("20 minutes", prepTime.getText().toString());

        // The dialog is prefilled with the current 20; 35 is then sent, shown as "35 minutes" and
        // saved in both the server record and the session.
        prepTime.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText minutes = dialog.findViewById(R.id.input_prep_time);
        assertEquals("20", minutes.getText().toString());
        minutes.setText("35");
        dialog.findViewById(R.id.btn_submit).performClick();
        Screen.waitUntil("the new time", () -> prepTime.getText().toString().equals("35 minutes"));
        assertEquals("35", server.subAdmin("9000000013").get("prep_time").getAsString());
        assertEquals("35", new SessionManager(app).getKeyPrepTime());

        // An empty time still goes out as the second preparation-time request, but the shown time
        // and the session keep 35.
        prepTime.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_prep_time)).setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        Screen.waitUntil("the refusal", () -> sent("webservice/update_order_preparation_time.php").size() == 2);
        Screen.settle();
        assertEquals("35 minutes", prepTime.getText().toString());
        assertEquals("35", new SessionManager(app).getKeyPrepTime());
    }
}
