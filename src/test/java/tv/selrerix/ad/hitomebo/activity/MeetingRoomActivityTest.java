/*
 * Exercises MeetingRoomActivity, the comment room of one post, against the ApiServer from
 * Host.setUp. setUp signs up a user whose id, me, is the author of every post the tests add, while
 * other users act directly on the server through Host.actAs. The helpers read the room's rows in
 * screen order, type and send a comment, and pick an item from a row's menu. The tests use them to
 * check that sending, replying, editing, liking and deleting show in the room, that a server error
 * code and a lapsed login are handled, that an early scroll to the bottom waits for the first
 * page, and where closing a push-opened room leads.
 */
package tv.selrerix.ad.hitomebo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubhost.Host;
import stubserver.ApiServer;
import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.view.CommentMeetingView;
import tv.selrerix.ad.hitomebo.view.MeetingScrollView;

@RunWith(RobolectricTestRunner.class)
public class MeetingRoomActivityTest {
    private ApiServer server;
    /**
     * The id of the user signed up in setUp; posts created with it are this user's own posts.
     */
    private int me;

    @Before
    public void setUp() throws Exception {
        server = Host.setUp();
        me = def.getUserId(Host.signUp("はなこ", 2));
    }

    /** The comment rows shown, top to bottom. */
    private static List<CommentMeetingView> rows(MeetingRoomActivity room) {
        LinearLayout contents = room.findViewById(R.id.contents_view);
        List<CommentMeetingView> rows = new ArrayList<>();
        // Only CommentMeetingView children count as rows and any other child of contents_view is
        // skipped, so list indexes follow the comment order on screen.
        for (int i = 0; i < contents.getChildCount(); i++) {
            if (contents.getChildAt(i) instanceof CommentMeetingView) {
                rows.add((CommentMeetingView) contents.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> texts(MeetingRoomActivity room) {
        List<String> texts = new ArrayList<>();
        for (CommentMeetingView row : rows(room)) {
            // Reads the comment text of each row, so tests can compare whole lists in display
            // order.
            texts.add(((TextView) row.findViewById(R.id.comment)).getText().toString());
        }
        return texts;
    }

    private static void send(MeetingRoomActivity room, String text) {
        ((EditText) room.findViewById(R.id.edit_text)).setText(text);
        // Sets the input field and taps send; callers then wait for the result with Host.waitFor.
        room.findViewById(R.id.comment_send).performClick();
    }

    private static void choose(CommentMeetingView row, String item) {
        row.findViewById(R.id.comment_function).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the menu item that has the given label; if the label is not in the menu, indexOf
        // gives -1.
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(item));
        // Idling lets the item's action run before the caller looks for the dialog it opens.
        Host.idle();
    }

    private MeetingRoomActivity openFromEpisode(int post) throws Exception {
        EpisodeActivity episode = Host.start(EpisodeActivity.class,
                new Intent().putExtra("mode", 0).putExtra("episode_id", String.valueOf(post)));
        // The comment button is tapped only after the episode has loaded and its view is visible.
        Host.waitFor(() -> episode.findViewById(R.id.episode_view).getVisibility() == View.VISIBLE);
        episode.findViewById(R.id.episode_button_comment_layout).performClick();
        // Picks up the MeetingRoomActivity that the comment tap started.
        return Host.follow(MeetingRoomActivity.class);
    }

    @Test
    public void commentsRepliesEditsLikesAndDeletesShowInTheRoom() throws Exception {
        int post = server.addPost(me, 2, 35.68, 139.76, "話そう", "本文", true);
        MeetingRoomActivity room = openFromEpisode(post);
        // Text in no_comment shows that the empty room has finished its first load.
        Host.waitFor(() -> ((TextView) room.findViewById(R.id.no_comment)).getText().length() > 0);

        send(room, "一つ目");
        Host.waitFor(() -> texts(room).equals(Arrays.asList("一つ目")));
        send(room, "二つ目");
        // Newest comments come first, so the second comment appears above the first.
        Host.waitFor(() -> texts(room).equals(Arrays.asList("二つ目", "一つ目")));

        // Row 1 is the older comment; tapping its reply button switches the send label to
        // meeting_room_res.
        rows(room).get(1).findViewById(R.id.comment_res).performClick();
        assertEquals(room.getString(R.string.meeting_room_res), ((TextView) room.findViewById(R.id.send_message)).getText().toString());
        send(room, "返信");
        Host.waitFor(() -> texts(room).size() == 3);
        assertEquals("返信", texts(room).get(0));
        // The reply row's res_name shows はなこ, the only author in this room.
        assertEquals("はなこ", ((TextView) rows(room).get(0).findViewById(R.id.res_name)).getText().toString());

        choose(rows(room).get(1), "編集");
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText editor = (EditText) shadowOf(edit).getView();
        editor.setText("二つ目（編集）");
        // In this edit dialog the negative button commits the new text.
        edit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> texts(room).equals(Arrays.asList("返信", "二つ目（編集）", "一つ目")));

        // After the reply and the edit, index 2 holds the first comment, and its like count then
        // shows 1.
        rows(room).get(2).findViewById(R.id.comment_like).performClick();
        Host.waitFor(() -> ((TextView) rows(room).get(2).findViewById(R.id.comment_like_text)).getText().toString().equals("1"));

        // Deletes the reply at index 0; the follow-up alert is confirmed with its negative button.
        choose(rows(room).get(0), "削除");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> texts(room).equals(Arrays.asList("二つ目（編集）", "一つ目")));
        // Another user, 12, reads the post and sees a comment count of 2, from three sent minus
        // the one deleted.
        assertTrue(Host.actAs(12, "hitomebo_list?episode_id=" + post).contains("\"episode_comment_count\":2"));
    }

    @Test
    public void aReplyToADeletedCommentShowsTheCodesAlertAndALapsedLoginIsRenewed() throws Exception {
        int post = server.addPost(me, 2, 35.68, 139.76, "話そう", "本文", true);
        // User 12 writes the only comment before the room opens.
        Host.actAs(12, "hitomebo_comment_post?episode_id=" + post + "&hitomebo_comment_body=hello");
        MeetingRoomActivity room = openFromEpisode(post);
        Host.waitFor(() -> texts(room).equals(Arrays.asList("hello")));
        // The greedy pattern replaces the whole response with the captured group; since there is
        // one comment, that is its id.
        String id = Host.actAs(12, "hitomebo_comment_list?episode_id=" + post).replaceAll(".*\"hitomebo_comment_id\":\"(\\d+)\".*", "$1");
        // The comment is deleted on the server while the room still shows it.
        Host.actAs(12, "hitomebo_comment_delete?hitomebo_comment_id=" + id);

        rows(room).get(0).findViewById(R.id.comment_res).performClick();
        send(room, "返信");
        AlertDialog alert = Host.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        // Replying to the deleted comment brings up the alert_19 text, formatted with the code 19.
        assertEquals(room.getString(R.string.alert_19, 19), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        // The session lapses; a pull to refresh logs in again and reloads.
        server.expireSessions();
        Host.pull(room.findViewById(R.id.swipe_layout));
        // findViewById can return null here, so the view is checked before its text is read.
        Host.waitFor(() -> ((TextView) room.findViewById(R.id.no_comment)) != null
                && ((TextView) room.findViewById(R.id.no_comment)).getText().length() > 0);
        // A new login request in the log shows that the session was renewed.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET hitomebo_login_uiid")));
    }

    @Test
    public void aScrollToTheBottomBeforeTheFirstPageWaitsForIt() throws Exception {
        int post = server.addPost(me, 2, 35.68, 139.76, "話そう", "本文", true);
        Host.actAs(12, "hitomebo_comment_post?episode_id=" + post + "&hitomebo_comment_body=hello");
        // The room is opened directly, without the episode screen, so its first page may still be
        // loading.
        MeetingRoomActivity room = Host.start(MeetingRoomActivity.class, new Intent().putExtra("episode_id", String.valueOf(post)));
        MeetingScrollView scroll = room.findViewById(R.id.scrollView);
        // Reflection reads MeetingScrollView's private scrollToBottomListener so the test can fire
        // a bottom scroll at once, before the first page has arrived.
        Field listener = MeetingScrollView.class.getDeclaredField("scrollToBottomListener");
        listener.setAccessible(true);
        ((MeetingScrollView.ScrollToBottomListener) listener.get(scroll)).onScrollToBottom(scroll);
        // Exactly one "hello" row must show, so the early scroll neither loses nor duplicates the
        // first page.
        Host.waitFor(() -> texts(room).equals(Arrays.asList("hello")));
    }

    @Test
    public void closingARoomOpenedFromAPushGoesToHistory() throws Exception {
        int post = server.addPost(me, 2, 35.68, 139.76, "話そう", "本文", true);
        // Here mode is the String "push", unlike the int mode the episode screen is given.
        Intent push = new Intent().putExtra("episode_id", String.valueOf(post)).putExtra("mode", "push");
        MeetingRoomActivity room = Host.start(MeetingRoomActivity.class, push);
        room.findViewById(R.id.close_button).performClick();
        Host.idle();
        // Closing starts HistoryActivity and finishes the room.
        assertEquals(HistoryActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(room.isFinishing());
    }
}
