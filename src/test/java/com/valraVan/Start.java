package com.valraVan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.valraVan.activities.HorizontalMainActivity;
import com.valraVan.stubs.OrderServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), not a test: starts the order server stand-in on localhost and
 * the app under Robolectric as Android would, from the manifest's launcher entry, and prints what
 * each screen shows. -Dscreen=tablet opens the tablet entry instead; -Dmobile=N first signs in on
 * the login screen with that number and follows to the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OrderServer server = new OrderServer(AppTest.DATA, Integer.getInteger("port", 0));
        // the host's part: the device's id and position, and Firebase's init provider, which a device runs
        AppTest.hostFor(app, server);
        AppTest.lastKnownFix(app, 40.7128, -74.0060);
        System.out.println("Order server stand-in at " + server.baseUrl());

        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        String tablet = HorizontalMainActivity.class.getName(), login = null;
        for (ResolveInfo launcherEntry : entries) {
            login = launcherEntry.activityInfo.name.equals(tablet) ? login : launcherEntry.activityInfo.name;
        }
        String entry = "tablet".equals(System.getProperty("screen")) ? tablet : login;
        String mobile = System.getProperty("mobile");
        if (mobile != null) {
            Activity screen = show(login, null);
            ((EditText) screen.findViewById(R.id.input_number)).setText(mobile);
            screen.findViewById(R.id.sign_in).performClick();
            System.out.println("-- signing in as " + mobile);
            Screen.waitUntil("the login reply", () -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && entry.equals(login)) {
                show(next.getComponent().getClassName(), next);
            }
        }
        if (mobile == null || !entry.equals(login)) {
            show(entry, null);
        }
        server.stop();
    }

    private Activity show(String activityName, Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(activityName).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Screen.settle();
        System.out.println("== " + type.getSimpleName() + " ==");
        for (String text : Screen.texts(activity)) {
            System.out.println("  " + text.replace("\n", " / "));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
        return activity;
    }
}
