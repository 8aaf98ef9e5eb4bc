/*
 * Drives the launch screen under Robolectric against a stub API server. A first start with no
 * stored UIID goes to registration, registration leads to the world map, and a later start logs
 * straight in. The second test covers two failing logins: one the server rejects by status, and
 * one whose reply is not JSON. Each must show its alert, and no further screen may be started.
 */
package tv.selrerix.ad.hitomebo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.Host;
import stubserver.ApiServer;
import tv.selrerix.ad.hitomebo.activity.HitomeboActivity;
import tv.selrerix.ad.hitomebo.activity.WebViewActivity;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can point the app's API base at a path on this same server.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.setUp();
    }

    @Test
    public void newDeviceRegistersThenLogsInToTheWorldMap() throws Exception {
        // A fresh start is expected to open WebViewActivity in new-account mode. The -1 default
        // makes a missing mode extra fail the check instead of passing by chance.
        MainActivity main = Host.start(MainActivity.class, null);
        WebViewActivity registration = Host.follow(WebViewActivity.class);
        assertEquals(WebViewActivity.MODE_NEW_ACCOUNT, registration.getIntent().getIntExtra("mode", -1));
        // Starting the launch screen has already stored a non-empty UIID and set the world help
        // flag to 1, before any registration is sent.
        assertFalse(def.getUIID(main).isEmpty());
        assertEquals(1, HitomeboPreference.getDataInt(main, HitomeboPreference.HELP_WORLD));

        Host.register(registration, "はなこ", 2);
        HitomeboActivity world = Host.follow(HitomeboActivity.class);
        assertEquals(HitomeboActivity.MODE_WORLD, world.mode);

        // The next start logs straight in with the stored UIID.
        Host.start(MainActivity.class, null);
        assertEquals(HitomeboActivity.MODE_WORLD, Host.follow(HitomeboActivity.class).mode);
        assertTrue(def.getUserId(main) > 0);
    }

    @Test
    public void loginThatFailsStaysOnTheLaunchScreen() throws Exception {
        // A UIID the server never issued gets status 12, shown as the code's alert.
        def.getUIID(RuntimeEnvironment.getApplication());
        def.setUIID(RuntimeEnvironment.getApplication(), "forged");
        Host.start(MainActivity.class, null);
        AlertDialog alert = Host.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_12, 12),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        // A reply that is not JSON, here a 404 page, is shown as the connection error.
        System.setProperty("hitomebo.api", server.baseUrl() + "missing/");
        Host.start(MainActivity.class, null);
        // Waits for a dialog other than the status-12 alert. That alert is still recorded as the
        // latest, so the assertion below would otherwise read the old one.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_alert404, 404),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        // Lets pending work finish before checking that neither failed login started another
        // screen.
        Host.settle();
        assertNull(Host.nextStarted());
    }
}
