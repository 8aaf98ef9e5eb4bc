/*
 * Exercises the column comment screens against the stub server. A comment posted from an article's
 * web view shows in its detail and in the column list. A comment's like toggles and replies appear
 * in its thread, and authors and thread owners can delete. Taps made before loading are handled,
 * and an NG word raises the server's alert. setUp signs the test user up first, and memberComment
 * posts comments as other members so each test starts from known server data.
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
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubhost.Host;
import stubserver.ApiServer;
import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.view.CommnetColumnView;

@RunWith(RobolectricTestRunner.class)
public class ColumnActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.setUp();
        Host.signUp("はなこ", 2);
    }

    /** Another member's comment on a column, as that member posts it; returns its id. */
    private static String memberComment(int member, int column, String text) throws Exception {
        // The whole reply is matched, so the regex keeps only the digits of hitomebo_comment_id; a
        // reply containing "hitomebo_comment_id":"42" yields 42. If the field is absent,
        // replaceAll returns the reply unchanged. The text is URL-encoded as UTF-8 so Japanese
        // text survives the query string.
        return Host.actAs(member, "column_comment_post?column_id=" + column + "&hitomebo_comment_body=" + URLEncoder.encode(text, "UTF-8"))
                .replaceAll(".*\"hitomebo_comment_id\":\"(\\d+)\".*", "$1");
    }

    private static ColumnCommentActivity openComment(String id) {
        return Host.start(ColumnCommentActivity.class, new Intent().putExtra("column_comment_id", id));
    }

    /**
     * Collects only CommnetColumnView children of contentsView, in layout order; any other child
     * is skipped.
     */
    private static List<View> rows(MeetingRoomColumnCommentActivity thread) {
        LinearLayout contents = thread.findViewById(R.id.contentsView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < contents.getChildCount(); i++) {
            if (contents.getChildAt(i) instanceof CommnetColumnView) {
                rows.add(contents.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Reply texts in display order, so a whole thread can be compared with one list equality.
     */
    private static List<String> replies(MeetingRoomColumnCommentActivity thread) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(thread)) {
            texts.add(((TextView) row.findViewById(R.id.comment)).getText().toString());
        }
        return texts;
    }

    @Test
    public void aCommentFromTheArticleShowsInTheListAndItsDetail() throws Exception {
        // Mode 11 with aid opens article 501 in the web view. The wait is for the first load, so
        // browse reads a real URL.
        WebViewActivity article = Host.start(WebViewActivity.class, new Intent().putExtra("mode", 11).putExtra("aid", "501"));
        Host.waitFor(() -> shadowOf((android.webkit.WebView) article.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        assertTrue(Host.browse(article).contains("/column/sp/article/501-"));
        // The send bar must be visible in this mode before text can be entered.
        assertEquals(View.VISIBLE, article.findViewById(R.id.send_layout).getVisibility());
        ((EditText) article.findViewById(R.id.edit_text)).setText("行ってみたい");
        // Sending from the article is expected to open the new comment's detail screen, which
        // follow then picks up.
        article.findViewById(R.id.send_button).performClick();

        ColumnCommentActivity detail = Host.follow(ColumnCommentActivity.class);
        Host.waitFor(() -> ((TextView) detail.findViewById(R.id.comment_detail)).getText().toString().equals("行ってみたい"));
        assertEquals("東京駅の恋の名所", ((TextView) detail.findViewById(R.id.column_header).findViewById(R.id.title)).getText().toString());

        // Mode 0 lists the comments. The wait needs both an adapter and a row because the list
        // fills asynchronously.
        ColumnActivity list = Host.start(ColumnActivity.class, new Intent().putExtra("mode", 0));
        ListView rows = list.findViewById(R.id.list_view);
        Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // The one page there is was loaded: no footer asks for more.
        assertEquals(0, rows.getFooterViewsCount());
        // Building row 0 through the adapter gives its view without layout, so its title and its
        // first comment's detail can be read.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("東京駅の恋の名所", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("行ってみたい", ((TextView) first.findViewById(R.id.comment1).findViewById(R.id.detail)).getText().toString());
    }

    @Test
    public void aReplyShowsInTheThreadLikeTogglesAndTheAuthorDeletes() throws Exception {
        String base = memberComment(11, 502, "きれいでした");
        ColumnCommentActivity detail = openComment(base);
        TextView likes = detail.findViewById(R.id.column_comment_vote_text);
        // Each later click toggles the like, from 0 to 1 and back to 0. Each wait matches the
        // formatted like string, not a raw number.
        Host.waitFor(() -> likes.getText().toString().equals(detail.getString(R.string.column_comment_like, 0)));
        detail.findViewById(R.id.column_comment_button_vote_layout).performClick();
        Host.waitFor(() -> likes.getText().toString().equals(detail.getString(R.string.column_comment_like, 1)));
        detail.findViewById(R.id.column_comment_button_vote_layout).performClick();
        Host.waitFor(() -> likes.getText().toString().equals(detail.getString(R.string.column_comment_like, 0)));

        // The comment button opens the reply thread for this comment.
        detail.findViewById(R.id.column_button_comment_layout).performClick();
        MeetingRoomColumnCommentActivity thread = Host.follow(MeetingRoomColumnCommentActivity.class);
        ((EditText) thread.findViewById(R.id.edit_text)).setText("わたしも見たい");
        thread.findViewById(R.id.send_button).performClick();
        // Replies are awaited one send at a time. The second wait expects the older reply first,
        // so the thread lists the oldest reply at the top.
        Host.waitFor(() -> replies(thread).equals(Arrays.asList("わたしも見たい")));
        ((EditText) thread.findViewById(R.id.edit_text)).setText("また行きます");
        thread.findViewById(R.id.send_button).performClick();
        Host.waitFor(() -> replies(thread).equals(Arrays.asList("わたしも見たい", "また行きます")));
        // The thread's header shows the base comment, not a reply.
        assertEquals("きれいでした", ((TextView) thread.findViewById(R.id.comment_detail)).getText().toString());

        // The author of a comment may delete it; it is then gone.
        String mine = memberComment(tv.selrerix.ad.hitomebo.def.getUserId(thread), 503, "食べたい");
        ColumnCommentActivity own = openComment(mine);
        Host.waitFor(() -> ((TextView) own.findViewById(R.id.comment_detail)).getText().length() > 0);
        own.findViewById(R.id.navi_function).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("編集", "削除", "キャンセル"), Arrays.asList(shadowOf(menu).getItems()));
        // Item 1 is delete. In the confirmation that follows, the negative button is the one that
        // goes ahead with the delete.
        shadowOf(menu).clickOnItem(1);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> own.isFinishing());
        // The closing detail sets result code 5000, and the server then reports the comment with a
        // null column.
        assertEquals(5000, shadowOf(own).getResultCode());
        assertTrue(Host.actAs(11, "column_comment?hitomebo_comment_id=" + mine).contains("\"column\":null"));
    }

    @Test
    public void theThreadsOwnerDeletesAMembersReply() throws Exception {
        // The thread belongs to the signed-in user, and member 11 replies to it through
        // response_hitomebo_comment_id. That sets up the owner deleting another member's reply.
        String mine = memberComment(tv.selrerix.ad.hitomebo.def.getUserId(RuntimeEnvironment.getApplication()), 501, "どうかな");
        Host.actAs(11, "column_comment_post?column_id=501&response_hitomebo_comment_id=" + mine + "&hitomebo_comment_body=" + URLEncoder.encode("いいね", "UTF-8"));
        MeetingRoomColumnCommentActivity thread = Host.start(MeetingRoomColumnCommentActivity.class, new Intent().putExtra("column_comment_id", mine));
        Host.waitFor(() -> replies(thread).equals(Arrays.asList("いいね")));
        rows(thread).get(0).findViewById(R.id.comment_function).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Delete is found by its label, so the test does not depend on its position in this menu.
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf("削除"));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> replies(thread).isEmpty());
    }

    @Test
    public void tapsBeforeTheCommentHasLoadedWaitForIt() throws Exception {
        String base = memberComment(11, 501, "朝がいい");
        ColumnCommentActivity detail = openComment(base);
        // The tap lands before the comment has loaded. The test passes only if the detail still
        // fills in afterwards.
        detail.findViewById(R.id.column_button_layout).performClick();
        Host.waitFor(() -> ((TextView) detail.findViewById(R.id.comment_detail)).getText().toString().equals("朝がいい"));

        MeetingRoomColumnCommentActivity thread = Host.start(MeetingRoomColumnCommentActivity.class, new Intent().putExtra("column_comment_id", base));
        // A pull and a send made straight after opening must still leave the base comment shown
        // once it loads.
        Host.pull(thread.findViewById(R.id.swipe_layout));
        ((EditText) thread.findViewById(R.id.edit_text)).setText("早起き");
        thread.findViewById(R.id.send_button).performClick();
        Host.waitFor(() -> ((TextView) thread.findViewById(R.id.comment_detail)).getText().toString().equals("朝がいい"));
    }

    @Test
    public void aReplyWithAnNgWordShowsTheCodesAlert() throws Exception {
        // Member 12's comment; the reply below uses text the stub server rejects with status 18.
        String base = memberComment(12, 501, "待ち合わせに");
        ColumnCommentActivity detail = openComment(base);
        Host.waitFor(() -> ((TextView) detail.findViewById(R.id.comment_detail)).getText().length() > 0);
        detail.findViewById(R.id.column_button_comment_layout).performClick();
        MeetingRoomColumnCommentActivity thread = Host.follow(MeetingRoomColumnCommentActivity.class);
        ((EditText) thread.findViewById(R.id.edit_text)).setText("ばかみたい");
        thread.findViewById(R.id.send_button).performClick();
        // waitFor is given the dialog itself, so the wait ends once one exists and hands it back.
        AlertDialog alert = Host.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(thread.getString(R.string.alert_18, 18), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
