/*
 * Tests the history screen against the stub server. A comment on the user's post shows in the
 * private tab and opens its room. Paging retries after a failure, a reload drops a page in flight,
 * and an empty follow tab offers user search. Paging is driven by calling the list's scroll
 * listener directly through reflection in scrollToEnd. The last test builds HistoryNew rows from
 * JSON and checks the Intent each click starts.
 */
package tv.selrerix.ad.hitomebo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubhost.Host;
import stubserver.ApiServer;
import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.model.HistoryNew;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private ApiServer server;
    /**
     * The world screen from sign-up, used both for the user's id and as the context in which a
     * history row is clicked.
     */
    private HitomeboActivity world;

    @Before
    public void setUp() throws Exception {
        server = Host.setUp();
        world = Host.signUp("はなこ", 2);
    }

    @Test
    public void aCommentOnMyPostShowsInPrivateAndOpensItsRoom() throws Exception {
        int post = server.addPost(def.getUserId(world), 2, 35.68, 139.76, "話そう", "本文", true);
        // Member 12 comments on the user's post, with a percent-encoded body.
        Host.actAs(12, "hitomebo_comment_post?episode_id=" + post + "&hitomebo_comment_body=%E3%81%84%E3%81%84%E3%81%AD");
        HistoryActivity history = Host.start(HistoryActivity.class, new Intent().putExtra("mode", 0));
        ListView rows = history.findViewById(R.id.list_view);
        Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        View row = rows.getAdapter().getView(0, null, rows);
        // Member 12 appears as たけし in the row title.
        assertEquals("たけしさんからコメントがつきました", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The row's relation line names the episode and opens its room.
        assertEquals("話そう", ((TextView) row.findViewById(R.id.relation_text)).getText().toString());
        // Tapping the relation line starts the episode screen for the post. Tapping the row itself
        // opens the meeting room for the same post.
        row.findViewById(R.id.relation).performClick();
        assertEquals(String.valueOf(post), Host.nextStarted().getStringExtra("episode_id"));
        shadowOf(rows).performItemClick(0);
        Intent room = Host.nextStarted();
        assertEquals(MeetingRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(String.valueOf(post), room.getStringExtra("episode_id"));
    }

    /** The list's last row comes into view, as a scroll to its end shows it. */
    private static void scrollToEnd(ListView rows) throws Exception {
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(rows)).onScroll(rows, 0, 11, 11);
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAReloadDropsThePageInFlight() throws Exception {
        int post = server.addPost(def.getUserId(world), 2, 35.68, 139.76, "話そう", "本文", true);
        for (int i = 0; i < 11; i++) {
            Host.actAs(12, "hitomebo_comment_post?episode_id=" + post + "&hitomebo_comment_body=c" + i);
        }
        HistoryActivity history = Host.start(HistoryActivity.class, new Intent().putExtra("mode", 0));
        ListView rows = history.findViewById(R.id.list_view);
        // One footer means another page exists: the 11 comments fill page one with 10 rows and
        // leave one over.
        Host.waitFor(() -> rows.getAdapter() != null && rows.getFooterViewsCount() == 1);
        // With the server down the page request fails. Once the server is back, the same page is
        // asked for again, and all 11 rows arrive.
        server.down = true;
        scrollToEnd(rows);
        Host.settle();
        server.down = false;
        scrollToEnd(rows);
        Host.waitFor(() -> rows.getAdapter().getCount() - rows.getFooterViewsCount() == 11);

        // A pull while the next page is on its way starts again from page 1 alone.
        history.findViewById(R.id.button_reload).performClick();
        // The reload shows page 1 alone again, with a footer for the next page.
        Host.waitFor(() -> rows.getAdapter().getCount() - rows.getFooterViewsCount() == 10 && rows.getFooterViewsCount() == 1);
        scrollToEnd(rows);
        // The pull lands while page 2 is pending. After settling only 10 rows show, so the late
        // page was not appended.
        Host.pull(history.findViewById(R.id.swipe_layout));
        Host.settle();
        assertEquals(10, rows.getAdapter().getCount() - rows.getFooterViewsCount());
    }

    @Test
    public void anEmptyFollowTabOffersUserSearch() throws Exception {
        // Mode 1 is the follow tab, which shows no_follow when nothing is followed.
        HistoryActivity history = Host.start(HistoryActivity.class, new Intent().putExtra("mode", 1));
        TextView empty = history.findViewById(R.id.no_history_text);
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(history.getString(R.string.no_follow), empty.getText().toString());
        history.findViewById(R.id.button_user_search).performClick();
        // User search opens mode 15.
        assertEquals(15, Host.nextStarted().getIntExtra("mode", 0));
    }

    @Test
    public void aRowOpensTheScreenItsActionNames() throws Exception {
        // Each route is an action, the expected activity, an extra key and its expected value.
        // Some screens take the id as a string and others as an int, and profile, hello and animal
        // are told apart by web view mode instead.
        Object[][] routes = {
                {"episode", EpisodeActivity.class, "episode_id", "7"},
                {"no_display", EpisodeActivity.class, "episode_id", "7"},
                {"profile", WebViewActivity.class, "mode", 4},
                {"hello", WebViewActivity.class, "mode", 5},
                {"hello_episode", HelloActivity.class, "user_id", 7},
                {"hello_episode_comment", MeetingRoomHelloActivity.class, "user_id", 7},
                {"meeting", MeetingRoomActivity.class, "episode_id", "7"},
                {"fashion", WebViewActivity.class, "fasion_id", "7"},
                {"like_fashion", WebViewActivity.class, "like_fasion_id", "7"},
                {"column", WebViewActivity.class, "aid", "7"},
                {"comment", ColumnCommentActivity.class, "column_comment_id", "7"},
                {"comment_responses", MeetingRoomColumnCommentActivity.class, "column_comment_id", "7"},
                {"animal", WebViewActivity.class, "mode", 13},
        };
        for (Object[] route : routes) {
            // Clicking a row built from JSON with content_id 7 starts its screen, with world as
            // the context.
            new HistoryNew(new JSONObject().put("action", route[0]).put("content_id", 7).put("pmid", 3)).onClick(world, 0);
            Intent next = Host.nextStarted();
            assertEquals(route[0].toString(), ((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            // The action name is the assertion message, so a failure names its route.
            assertEquals(route[0].toString(), route[3], next.getExtras().get((String) route[2]));
        }
        // These actions start nothing; each is checked on its own, with nextStarted returning
        // null.
        for (String quiet : new String[]{"none", "goodbye", "be_goodbye"}) {
            new HistoryNew(new JSONObject().put("action", quiet).put("content_id", 7)).onClick(world, 0);
            assertNull(quiet, Host.nextStarted());
        }
    }
}
