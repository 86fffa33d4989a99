/*
 * Tests LoginActivity's sign-in against the order server. An empty number stops before any request
 * is sent. A known number stores the session, opens MainActivity and then sends the device token.
 * An unknown number or a failing server leaves the screen open so the person can try again. signIn
 * opens the screen, types the number and presses Sign In; replies arrive later on the main thread,
 * so each test waits for their effect.
 */
package com.valraVan;

import android.widget.Button;
import android.widget.EditText;

import com.valraVan.Session.SessionManager;
import com.valraVan.activities.LoginActivity;
import com.valraVan.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {
    /**
     * This is the path of the device-token call, which the tests make fail or look up among the
     * sent requests.
     */
    static final String TOKEN = "webservice/save_sub_admin_token.php";

    private LoginActivity signIn(String number) {
        LoginActivity activity = open(LoginActivity.class, null);
        ((EditText) activity.findViewById(R.id.input_number)).setText(number);
        activity.findViewById(R.id.sign_in).performClick();
        return activity;
    }

    @Test
    public void emptyNumberAsksForOne() {
        signIn("");
        assertEquals("Enter Mobile Number to continue", ShadowToast.getTextOfLatestToast());
        // No request at all shows that the empty check runs before the login call.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void knownNumberStoresTheSessionOpensOrdersAndSendsTheDevice() {
        LoginActivity activity = signIn("9000000013");
        Screen.waitUntil("login", activity::isFinishing);
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        assertEquals("13", session.getKeyId());
        assertEquals("Downtown", session.getKeyLocation());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The token call is sent only after the login reply, so it is the second request. It
        // carries the number and the ANDROID_ID that hostFor set.
        Screen.waitUntil("token call", () -> server.requests.size() == 2);
        Map<String, String> token = server.requests.get(1);
        assertEquals(TOKEN, token.get("path"));
        assertEquals("9000000013", token.get("mobile_number"));
        assertEquals("9774d56d682e549c", token.get("device_id"));
    }

    @Test
    public void unknownNumberIsRefusedAndCleared() {
        LoginActivity activity = signIn("9999");
        Screen.waitUntil("reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("User does not exists!", ShadowToast.getTextOfLatestToast());
        // A refused number empties the field, and the button stays usable for another attempt.
        assertEquals("", ((EditText) activity.findViewById(R.id.input_number)).getText().toString());
        assertTrue(((Button) activity.findViewById(R.id.sign_in)).isEnabled());
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void aFailedTokenCallStillSignsIn() {
        // The token call is made to fail. Signing in must not depend on it, so the session stays
        // stored.
        server.failing.add(TOKEN);
        LoginActivity activity = signIn("9000000013");
        Screen.waitUntil("login", activity::isFinishing);
        Screen.waitUntil("the token reply", () -> !sent(TOKEN).isEmpty());
        Screen.settle();
        assertTrue(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void aFailingOrUnreachableServerLetsThePersonTryAgain() {
        server.failing.add("webservice/sub_admin_login.php");
        LoginActivity activity = signIn("9000000013");
        Screen.waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something Wents Wrong! Try again Later.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.sign_in).isEnabled());

        // Toasts are reset so the wait below sees only the second message. With the server
        // stopped, the next attempt fails to connect, and that must give the same message and keep
        // the screen open.
        ShadowToast.reset();
        server.stop();
        activity.findViewById(R.id.sign_in).performClick();
        Screen.waitUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something Wents Wrong! Try again Later.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.sign_in).isEnabled());
        assertFalse(activity.isFinishing());
    }
}
