/*
 * Robolectric tests for how HitomeboFirebaseMessagingService turns pushes into notifications and
 * screens. Each test starts the stub API server through Host and a fresh service. It builds a
 * RemoteMessage with push(), then reads the newest notification's tap intent with tapped(). The
 * tests cover routing by push type, direct starts for the column comment types, the data-only
 * fallback, and the token being sent with the next login when MainActivity is launched from a
 * push.
 */
package extra.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubhost.Host;
import stubserver.ApiServer;
import tv.selrerix.ad.hitomebo.MainActivity;
import tv.selrerix.ad.hitomebo.activity.ColumnActivity;
import tv.selrerix.ad.hitomebo.activity.ColumnCommentActivity;
import tv.selrerix.ad.hitomebo.activity.HelloActivity;
import tv.selrerix.ad.hitomebo.activity.HistoryActivity;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomActivity;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomColumnCommentActivity;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomHelloActivity;
import tv.selrerix.ad.hitomebo.activity.WebViewActivity;
import tv.selrerix.ad.hitomebo.def;

@RunWith(RobolectricTestRunner.class)
public class HitomeboFirebaseMessagingServiceTest {
    private ApiServer server;
    private HitomeboFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        // Host.setUp returns the stub server that tests add posts to and whose received requests
        // they inspect.
        server = Host.setUp();
        // Created through Robolectric so the service has its full lifecycle and context.
        service = Robolectric.setupService(HitomeboFirebaseMessagingService.class);
    }

    /** A push as FCM hands it to the service: a notification with a title and body, and data. */
    private static RemoteMessage push(String type, String cid, boolean withNotification) {
        Bundle bundle = new Bundle();
        if (withNotification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "ヒトメボ");
            bundle.putString("gcm.n.body", "お知らせです");
        }
        if (type != null) {
            bundle.putString("type", type);
        }
        if (cid != null) {
            bundle.putString("cid", cid);
        }
        return new RemoteMessage(bundle);
    }

    /** The screen the newest notification opens when tapped. */
    private static Intent tapped() {
        // Robolectric's shadow keeps every posted notification, so the last one in the list is the
        // newest.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The saved intent is the one the PendingIntent would start when tapped.
        return shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void aCommentPushsNotificationOpensTheRoomOfItsEpisode() throws Exception {
        // The signed-up user owns the post; user 12 then comments on it, so a real comment exists
        // when the room opens.
        int me = def.getUserId(Host.signUp("はなこ", 2));
        int post = server.addPost(me, 2, 35.68, 139.76, "話そう", "本文", true);
        Host.actAs(12, "hitomebo_comment_post?episode_id=" + post + "&hitomebo_comment_body=hi");
        service.onMessageReceived(push("comment", String.valueOf(post), true));
        Intent tap = tapped();
        assertEquals(MeetingRoomActivity.class.getName(), tap.getComponent().getClassName());
        MeetingRoomActivity room = Host.launch(tap);
        // Waiting for the comment view shows the room loaded that episode's thread from the
        // server.
        Host.waitFor(() -> room.findViewById(tv.selrerix.ad.hitomebo.R.id.comment) != null);
    }

    @Test
    public void eachTypeLeadsToItsScreen() throws Exception {
        // Each row holds the push type, the expected screen, an extra key and its expected value;
        // a null key skips the extra check. "hello" expects the integer 7, while "episode_id"
        // expects the string "7".
        Object[][] routes = {
                {"news", WebViewActivity.class, "type", "news"},
                {"history", HistoryActivity.class, null, null},
                {"episode_detail", MeetingRoomActivity.class, "episode_id", "7"},
                {"column", ColumnActivity.class, null, null},
                {"hello", HelloActivity.class, "user_id", 7},
                {"hello_episode", HelloActivity.class, "push", true},
                {"hello_episode_comment", MeetingRoomHelloActivity.class, "user_id", 7},
                {"episode", MainActivity.class, null, null},
                {"unknown", MainActivity.class, null, null},
        };
        for (Object[] route : routes) {
            service.onMessageReceived(push((String) route[0], "7", true));
            Intent tap = tapped();
            // The push type is the assertion message, so a failure names the row.
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), tap.getComponent().getClassName());
            if (route[2] != null) {
                assertEquals((String) route[0], route[3], tap.getExtras().get((String) route[2]));
            }
        }
        // The column comment types open their screen at once, as the push arrives.
        service.onMessageReceived(push("column_comment", "9", true));
        // These types start an activity directly, so the test reads the next started intent
        // instead of a notification.
        Intent now = Host.nextStarted();
        assertEquals(ColumnCommentActivity.class.getName(), now.getComponent().getClassName());
        assertEquals("9", now.getStringExtra("column_comment_id"));
        service.onMessageReceived(push("column_comment_responses", "9", true));
        assertEquals(MeetingRoomColumnCommentActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aNewerPushForTheSameScreenOpensItsOwnPage() throws Exception {
        // The news and column_detail pushes are sent in turn; the newest notification must carry
        // the column_detail extras, not the news ones.
        service.onMessageReceived(push("news", "5", true));
        service.onMessageReceived(push("column_detail", "502", true));
        assertEquals("column_detail", tapped().getStringExtra("type"));
        assertEquals("502", tapped().getStringExtra("cid"));
        service.onMessageReceived(push("comment", "1004", true));
        // Two comment pushes in a row: the newest notification must carry the second episode id.
        service.onMessageReceived(push("comment", "1005", true));
        assertEquals("1005", tapped().getStringExtra("episode_id"));
    }

    @Test
    public void aDataOnlyPushFallsBackToTheAppNameAndMainActivity() throws Exception {
        service.onMessageReceived(push("comment", "7", false));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each test has a fresh environment, so index 0 is this push's notification.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The body falls back to the same string push() uses as a title.
        assertEquals("ヒトメボ", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), tapped().getComponent().getClassName());
    }

    @Test
    public void theTokenGoesWithTheNextLoginAndAClosedAppOpensThePushsScreenAfterIt() throws Exception {
        // The first token comes before anything is stored on the device.
        service.onNewToken("fcm-token-1");
        int me = def.getUserId(Host.signUp("はなこ", 2));
        int post = server.addPost(me, 2, 35.68, 139.76, "話そう", "本文", true);
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("type", "comment").putExtra("cid", String.valueOf(post));
        // MainActivity is launched with push extras, as when the app is opened from a push while
        // closed; after login it should go straight to the push's room.
        Host.start(MainActivity.class, launch);
        MeetingRoomActivity room = Host.follow(MeetingRoomActivity.class);
        assertEquals(String.valueOf(post), room.getIntent().getStringExtra("episode_id"));
        // The stub server's request log must show the login carrying the token received before
        // sign-up.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET hitomebo_login_uiid") && r.contains("device_token=fcm-token-1")));
    }
}
