package tv.selrerix.ad.hitomebo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import stubhost.Host;
import stubserver.ApiServer;
import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Replaced before every test, so each test sees a new base URL and its own accounts.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.setUp();
    }

    private static WebView webView(WebViewActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static String loaded(WebViewActivity activity) {
        // Host.waitFor keeps running the main looper until the WebView has a last loaded URL, so
        // network replies can arrive first; it fails after its timeout.
        return Host.waitFor(() -> shadowOf(webView(activity)).getLastLoadedUrl());
    }

    private static boolean follow(WebViewActivity activity, String url) {
        // Mimics a user's tap on a top-frame GET link: main frame, with a gesture and not a
        // redirect.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // A true result means the app handled the address itself instead of letting the WebView
        // load it.
        return shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), request);
    }

    @Test
    public void theOwnProfileLoadsAfterLoginWithItsSessionAndSettings() throws Exception {
        HitomeboActivity world = Host.signUp("はなこ", 2);
        StartActivity.Profile(world, def.getUserId(world));
        WebViewActivity profile = Host.follow(WebViewActivity.class);
        String url = loaded(profile);
        // The profile goes through the webstart entry point, and the page and member id are
        // expected at the end of the query string.
        assertTrue(url, url.startsWith(server.baseUrl() + "webstart?") && url.endsWith("&page=profile&mid=" + def.getUserId(world)));
        assertTrue(def.getYMSes(profile).length() > 0);
        // The session value from login must also be set as the YMSES cookie for the web domain, so
        // pages share the app's session.
        assertTrue(CookieManager.getInstance().getCookie(".webapp.example").contains("YMSES=" + def.getYMSes(profile)));
        profile.findViewById(R.id.close_button_settings).performClick();
        assertEquals(WebViewActivity.MODE_SETTINGS, Host.nextStarted().getIntExtra("mode", -1));
    }

    @Test
    public void linksInPagesOpenTheirScreens() throws Exception {
        Host.signUp("はなこ", 2);
        WebViewActivity page = Host.start(WebViewActivity.class, new Intent().putExtra("mode", 8));
        loaded(page);
        // Each row holds the link, the expected Activity, an extra key and its value. The value's
        // type matters because assertEquals compares Objects: "7" is a String extra, while 11 and
        // 1 must be ints.
        Object[][] links = {
                {"hitomebo://episode/detail?hitomebo_id=7", EpisodeActivity.class, "episode_id", "7"},
                {"hitomebo://history/follows", HistoryActivity.class, "mode", 1},
                {"hitomebo://column/rank", ColumnActivity.class, "mode", 1},
                {"hitomebo://column/detail?column_id=501", WebViewActivity.class, "aid", "501"},
                {"hitomebo://hello_episode?member_id=11", HelloActivity.class, "user_id", 11},
                {"hitomebo-develop://hello?member_id=11", WebViewActivity.class, "mode", 5},
                {"hitomebo://column_comment?hitomebo_comment_id=9", ColumnCommentActivity.class, "column_comment_id", "9"},
                {"hitomebo://column_response_comment?hitomebo_comment_id=9", MeetingRoomColumnCommentActivity.class, "column_comment_id", "9"},
        };
        for (Object[] link : links) {
            assertTrue((String) link[0], follow(page, (String) link[0]));
            Intent next = Host.nextStarted();
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), next.getComponent().getClassName());
            assertEquals((String) link[0], link[3], next.getExtras().get((String) link[2]));
        }
        assertTrue(follow(page, "https://example.org/help#Safari"));
        assertEquals(Intent.ACTION_VIEW, Host.nextStarted().getAction());

        WebViewClient client = shadowOf(webView(page)).getWebViewClient();
        // A finished page, not just a tapped link, can open a screen: this hello URL starts one
        // whose user_id is 12.
        client.onPageFinished(webView(page), server.baseUrl() + "web/extend.php/hello?member_id=12");
        assertEquals(12, Host.nextStarted().getIntExtra("user_id", 0));
        assertTrue(follow(page, "hitomebo://episode/map?latitude=35.68&longitude=139.76&spot_id=71&column_id=502"));
        Intent map = Host.nextStarted();
        // A map opened from a link is marked with boot "scheme", and the spot id is passed on as a
        // String.
        assertEquals("scheme", map.getStringExtra("boot"));
        assertEquals("71", map.getStringExtra("spot_id"));
        // Once a map has been booted, links only update the page.
        follow(page, "hitomebo://history/public");
        assertNull(Host.nextStarted());
        // After the map, a finished user_data page still starts an Activity, with type 0.
        client.onPageFinished(webView(page), server.baseUrl() + "web/extend.php/user_data");
        assertEquals(0, Host.nextStarted().getIntExtra("type", -1));
    }

    @Test
    public void aLoginRefusedWithAStatusShowsItsAlertAndLoadsNothing() throws Exception {
        // The UIID is read before it is overwritten with "forged", so the login below sends an id
        // the server refuses.
        def.getUIID(RuntimeEnvironment.getApplication());
        def.setUIID(RuntimeEnvironment.getApplication(), "forged");
        WebViewActivity page = Host.start(WebViewActivity.class, new Intent().putExtra("mode", 13).putExtra("aid", "1"));
        AlertDialog alert = Host.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(page.getString(R.string.alert_12, 12), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // After the refusal, the WebView must not have been given any URL.
        assertNull(shadowOf(webView(page)).getLastLoadedUrl());
    }
}
