/*
 * Tests the episode screens against the stub server. Cheering toggles a count both on screen and
 * on the server, and an owner's delete reloads the list. Other members' posts offer hide and
 * report, an unviewable episode closes behind an alert, and the cheer list opens the cheering
 * user. setUp signs up and keeps the new user's id in me, and server.addPost plants posts as that
 * user or as members 11 and 12. The menu and choose helpers open a function menu and pick an item
 * by its label.
 */
package tv.selrerix.ad.hitomebo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import stubhost.Host;
import stubserver.ApiServer;
import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.model.Hitomebo;
import tv.selrerix.ad.hitomebo.model.HitomeboUser;

@RunWith(RobolectricTestRunner.class)
public class EpisodeActivityTest {
    /**
     * Coordinates shared by every planted post.
     */
    private static final double LAT = 35.6812;
    private static final double LON = 139.7671;
    private ApiServer server;
    /**
     * The signed-in user's id, used to plant posts as the viewer's own.
     */
    private int me;

    @Before
    public void setUp() throws Exception {
        server = Host.setUp();
        me = def.getUserId(Host.signUp("はなこ", 2));
    }

    private static EpisodeActivity open(int episodeId) {
        // The episode id goes in as a string extra, not an int.
        Intent intent = new Intent().putExtra("mode", 0).putExtra("episode_id", String.valueOf(episodeId));
        return Host.start(EpisodeActivity.class, intent);
    }

    private static List<CharSequence> menu(View functionButton) {
        // Reads whichever dialog is latest after the click, so it relies on the click opening the
        // menu at once.
        functionButton.performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return Arrays.asList(shadowOf(menu).getItems());
    }

    private static void choose(String item) {
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Picks by label, so a missing label gives index -1. idle then runs whatever the choice
        // posted.
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(item));
        Host.idle();
    }

    @Test
    public void cheeringTwiceReturnsToTheStartCount() throws Exception {
        // Member 11's post; the final true makes it public, while the secret-episode test passes
        // false.
        int post = server.addPost(11, 2, LAT, LON, "朝の駅", "本文", true);
        EpisodeActivity episode = open(post);
        TextView count = episode.findViewById(R.id.episode_vote_text);
        Host.waitFor(() -> count.getText().toString().equals(episode.getString(R.string.episode_button_vote_text, 0)));
        episode.findViewById(R.id.episode_vote).performClick();
        Host.waitFor(() -> count.getText().toString().equals(episode.getString(R.string.episode_button_vote_text, 1)));
        // The server-side count is checked as well, through member 11's view of the same episode.
        assertTrue(Host.actAs(11, "hitomebo_list?episode_id=" + post).contains("\"episode_vote_count\":1"));
        episode.findViewById(R.id.episode_vote).performClick();
        Host.waitFor(() -> count.getText().toString().equals(episode.getString(R.string.episode_button_vote_text, 0)));
        assertTrue(Host.actAs(11, "hitomebo_list?episode_id=" + post).contains("\"episode_vote_count\":0"));
    }

    @Test
    public void ownerDeletesAPostAndItLeavesTheList() throws Exception {
        server.addPost(me, 2, LAT, LON, "消すメモ", "本文", true);
        // type 1 with start=list opens the user's own posts as a list.
        Intent intent = new Intent().putExtra("type", 1).putExtra("start", "list");
        HitomeboActivity list = Host.start(HitomeboActivity.class, intent);
        ListView rows = list.findViewById(R.id.list_view);
        Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        shadowOf(rows).performItemClick(0);
        assertEquals(Arrays.asList("編集", "削除", "キャンセル"), menu(list.findViewById(R.id.navi_function)));
        choose("削除");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        HitomeboActivity reloaded = Host.follow(HitomeboActivity.class);
        // After the delete, the screen starts itself again in list mode.
        assertEquals("list", reloaded.getIntent().getStringExtra("start"));
        // The ternary returns null until a dialog newer than the confirmation appears. The only
        // post is gone, so the reloaded list shows the no-episode alert.
        AlertDialog empty = Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm ? (AlertDialog) ShadowAlertDialog.getLatestAlertDialog() : null);
        assertEquals(list.getString(R.string.no_episode_alert), ((TextView) empty.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void othersPostsOfferHideAndReportNotEditOrDelete() throws Exception {
        int post = server.addPost(12, 2, LAT, LON, "他人の投稿", "本文", true);
        EpisodeActivity episode = open(post);
        Host.waitFor(() -> episode.findViewById(R.id.episode_view).getVisibility() == View.VISIBLE);
        List<CharSequence> items = menu(episode.findViewById(R.id.navi_function));
        // Another member's post offers hide and report instead of edit and delete.
        assertEquals(Arrays.asList("サヨナラ（非表示設定）", "違反報告", "キャンセル"), items);
        choose("違反報告");
        Intent report = Host.nextStarted();
        // Report opens mode 14, carrying the episode id and the author's id as strings. Hide then
        // opens mode 16 with the author as user_id.
        assertEquals(14, report.getIntExtra("mode", 0));
        assertEquals(String.valueOf(post), report.getStringExtra("episode_id"));
        assertEquals("12", report.getStringExtra("mid"));
        // The menu is opened again because picking an item closed it.
        menu(episode.findViewById(R.id.navi_function));
        choose("サヨナラ（非表示設定）");
        Intent hide = Host.nextStarted();
        assertEquals(16, hide.getIntExtra("mode", 0));
        assertEquals("12", hide.getStringExtra("user_id"));
    }

    @Test
    public void anEpisodeTheViewerMayNotSeeShowsTheSecretAlertAndCloses() throws Exception {
        // The false flag makes member 12's post non-public, so the viewer may not see it.
        int memo = server.addPost(12, 2, LAT, LON, "非公開", "本文", false);
        EpisodeActivity episode = open(memo);
        AlertDialog alert = Host.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(episode.getString(R.string.episode_secret), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The positive button dismisses the alert, after which the screen must be finishing.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(episode.isFinishing());
    }

    @Test
    public void cheerListShowsWhoCheeredAndOpensThatUser() throws Exception {
        int post = server.addPost(me, 2, LAT, LON, "応援して", "本文", true);
        // Member 11 cheers the viewer's post with vote type 1, so the cheer list has exactly one
        // row.
        Host.actAs(11, "hitomebo_vote?hitomebo_id=" + post + "&hitomebo_vote_type=1");
        Intent intent = new Intent().putExtra("mode", HitomeboActionActivity.MODE_CHEERS).putExtra("num", 1);
        HitomeboActionActivity cheers = Host.start(HitomeboActionActivity.class, intent);
        ListView rows = cheers.findViewById(R.id.list_view);
        Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals("さくら", ((HitomeboUser) rows.getAdapter().getItem(0)).user_app_nickname);
        shadowOf(rows).performItemClick(0);
        HitomeboActionUserActivity user = Host.follow(HitomeboActionUserActivity.class);
        assertEquals("さくら", ((TextView) user.findViewById(R.id.user_name)).getText().toString());
        // Only that the user screen's cheer count is filled is checked, not its value.
        assertFalse(((TextView) user.findViewById(R.id.chees_count)).getText().toString().isEmpty());
    }
}
