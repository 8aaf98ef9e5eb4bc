/*
 * Tests a member's hello card and its comment room against the stub server. The hello vote toggles
 * both the icon and the server's count, comments and replies appear and can be deleted, and menu
 * items start the report and hide forms. Error statuses show their alerts, and a post after paging
 * reloads the first page. rows and texts read the room's comment rows from its contents layout in
 * display order, and send fills the edit field and taps send.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubhost.Host;
import stubserver.ApiServer;
import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.view.CommnetHelloView;
import tv.selrerix.ad.hitomebo.view.MeetingScrollView;

@RunWith(RobolectricTestRunner.class)
public class HelloActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.setUp();
        Host.signUp("はなこ", 2);
    }

    /**
     * Reads which drawable resource the vote icon was built from, so the on and off states can be
     * told apart without pixels.
     */
    private static int voteIcon(HelloActivity hello) {
        return shadowOf(((ImageView) hello.findViewById(R.id.hello_vote)).getDrawable()).getCreatedFromResId();
    }

    private static List<CommnetHelloView> rows(MeetingRoomHelloActivity room) {
        LinearLayout contents = room.findViewById(R.id.contentsView);
        List<CommnetHelloView> rows = new ArrayList<>();
        for (int i = 0; i < contents.getChildCount(); i++) {
            if (contents.getChildAt(i) instanceof CommnetHelloView) {
                rows.add((CommnetHelloView) contents.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> texts(MeetingRoomHelloActivity room) {
        List<String> texts = new ArrayList<>();
        for (CommnetHelloView row : rows(room)) {
            texts.add(((TextView) row.findViewById(R.id.comment)).getText().toString());
        }
        return texts;
    }

    private static void send(MeetingRoomHelloActivity room, String text) {
        ((EditText) room.findViewById(R.id.edit_text)).setText(text);
        room.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void theCardShowsTheMemberAndItsHelloVoteToggles() throws Exception {
        HelloActivity hello = Host.start(HelloActivity.class, new Intent().putExtra("user_id", 11));
        // Waiting on the nickname marks the card as loaded before its detail is read.
        Host.waitFor(() -> ((TextView) hello.findViewById(R.id.nick_name)).getText().toString().equals("さくら"));
        assertEquals("週末は公園を散歩しています", ((TextView) hello.findViewById(R.id.hello_detail)).getText().toString());
        hello.findViewById(R.id.hello_button_vote_layout).performClick();
        // On shows hello_button_hello_on_2 and off shows hello_button_hello_off. Each toggle's
        // count is then read back as member 12 to confirm the server saw it.
        Host.waitFor(() -> voteIcon(hello) == R.mipmap.hello_button_hello_on_2);
        assertTrue(Host.actAs(12, "member?member_id=11").contains("\"vote_count\":1"));
        // The vote goes out as a JSON body whose ids stay numbers.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST hello_vote") && r.contains("\"member_id\":11") && r.contains("\"vote_type\":1")));
        hello.findViewById(R.id.hello_button_vote_layout).performClick();
        Host.waitFor(() -> voteIcon(hello) == R.mipmap.hello_button_hello_off);
        assertTrue(Host.actAs(12, "member?member_id=11").contains("\"vote_count\":0"));

        // The comment button starts the room for the same member, passed as an int user_id.
        hello.findViewById(R.id.hello_button_comment_layout).performClick();
        assertEquals(11, Host.nextStarted().getIntExtra("user_id", 0));
    }

    @Test
    public void commentsAndRepliesShowInTheThreadAndDeleteRemoves() throws Exception {
        MeetingRoomHelloActivity room = Host.start(MeetingRoomHelloActivity.class, new Intent().putExtra("user_id", 11));
        // no_comment appearing marks the empty room as loaded, so the sends below start from no
        // comments.
        Host.waitFor(() -> room.findViewById(R.id.no_comment) != null);
        send(room, "こんにちは");
        Host.waitFor(() -> texts(room).equals(Arrays.asList("こんにちは")));
        // Tapping comment_res on the first comment makes the next send a reply to it. The reply
        // then lists first, with はなこ in its res_name.
        rows(room).get(0).findViewById(R.id.comment_res).performClick();
        send(room, "またね");
        Host.waitFor(() -> texts(room).equals(Arrays.asList("またね", "こんにちは")));
        assertEquals("はなこ", ((TextView) rows(room).get(0).findViewById(R.id.res_name)).getText().toString());

        // Row 1 is the original comment, now below the reply; deleting it leaves only the reply.
        rows(room).get(1).findViewById(R.id.comment_function).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf("削除"));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> texts(room).equals(Arrays.asList("またね")));
    }

    @Test
    public void theMenuLabelsLeadToTheirFormsAndAPushOpenedCardClosesToHistory() throws Exception {
        // push true marks the card as opened from a push, which makes its back button start
        // HistoryActivity.
        HelloActivity hello = Host.start(HelloActivity.class, new Intent().putExtra("user_id", 12).putExtra("push", true));
        hello.findViewById(R.id.navi_function).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(menu).getItems());
        shadowOf(menu).clickOnItem(items.indexOf("違反報告"));
        Intent report = Host.nextStarted();
        assertEquals(14, report.getIntExtra("mode", 0));
        assertEquals("12", report.getStringExtra("hello_user_id"));
        // Lets the first choice finish before the menu is opened again.
        Host.idle();
        hello.findViewById(R.id.navi_function).performClick();
        menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The labels captured from the first menu give the index, so both menus must list their
        // items in the same order.
        shadowOf(menu).clickOnItem(items.indexOf("サヨナラ（非表示設定）"));
        assertEquals(16, Host.nextStarted().getIntExtra("mode", 0));

        Host.idle();
        hello.findViewById(R.id.back_button).performClick();
        Host.idle();
        assertEquals(HistoryActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void errorStatusesShowTheCodesAlert() throws Exception {
        MeetingRoomHelloActivity room = Host.start(MeetingRoomHelloActivity.class, new Intent().putExtra("user_id", 12));
        Host.waitFor(() -> room.findViewById(R.id.no_comment) != null);
        // The stub rejects this text with status 18, shown as alert_18 formatted with 18.
        send(room, "ばかだね");
        AlertDialog alert = Host.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(room.getString(R.string.alert_18, 18), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        // An unknown member id gets status 15. The ternary waits for a dialog other than the
        // status-18 one.
        Host.start(HelloActivity.class, new Intent().putExtra("user_id", 99999));
        AlertDialog missing = Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert ? (AlertDialog) ShadowAlertDialog.getLatestAlertDialog() : null);
        assertEquals(room.getString(R.string.alert_15, 15), ((TextView) missing.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aPostAfterPagingShowsTheFirstPageAgain() throws Exception {
        // Fifteen comments from member 12 need more than one page, since the room first shows 10.
        for (int i = 1; i <= 15; i++) {
            Host.actAs(12, "hello_comment_post?member_id=11&hello_comment_body=c" + i);
        }
        MeetingRoomHelloActivity room = Host.start(MeetingRoomHelloActivity.class, new Intent().putExtra("user_id", 11));
        Host.waitFor(() -> rows(room).size() == 10);
        // These are plain comments, so no reply name is shown.
        assertEquals(View.GONE, rows(room).get(0).findViewById(R.id.res_name).getVisibility());
        // The scroll view's private bottom listener is fetched by reflection and called with null,
        // loading the next page without a real scroll.
        java.lang.reflect.Field bottom = MeetingScrollView.class.getDeclaredField("scrollToBottomListener");
        bottom.setAccessible(true);
        ((MeetingScrollView.ScrollToBottomListener) bottom.get(room.findViewById(R.id.scrollView))).onScrollToBottom(null);
        Host.waitFor(() -> rows(room).size() == 15);
        // Comments list newest first, so the oldest, c1, lands at index 14 once the second page is
        // in.
        assertEquals("c1", texts(room).get(14));

        send(room, "あたらしい");
        Host.waitFor(() -> texts(room).get(0).equals("あたらしい"));
        // After the post only the first page shows again: the new comment, then c15 down to c7,
        // ten rows in all. The second page's rows are dropped.
        assertEquals(Arrays.asList("あたらしい", "c15", "c14", "c13", "c12", "c11", "c10", "c9", "c8", "c7"), texts(room));
    }
}
