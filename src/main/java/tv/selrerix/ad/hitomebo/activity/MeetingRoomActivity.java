/*
 * Shows one episode's comment thread and lets the user post, reply to, edit and delete comments.
 * onCreate either takes a serialized Hitomebo from the intent and loads comments at once, or takes
 * only an episode_id and fetches the Hitomebo first. getList loads pages of comments, appends
 * their views to contentsView and advances offset; scrolling to the bottom loads the next page,
 * and swipe-refresh clears the list and loads from offset 0. All requests are Volley POSTs or GETs
 * on this screen's own queue. When a response sets retry_connection, retryLogin logs in again and
 * then repeats getHitomebo or getList, chosen by retryMode.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adjust.sdk.Adjust;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.connection.HitomeboResponse;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.ResponseHitomeboList;
import tv.selrerix.ad.hitomebo.connection.ResponseLoginUiid;
import tv.selrerix.ad.hitomebo.connection.ResponseMeetingComment;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.Comment;
import tv.selrerix.ad.hitomebo.model.Hitomebo;
import tv.selrerix.ad.hitomebo.view.CommentMeetingView;
import tv.selrerix.ad.hitomebo.view.MeetingHeaderDataView;
import tv.selrerix.ad.hitomebo.view.MeetingScrollView;

public class MeetingRoomActivity extends BaseActivity {
    /**
     * Sent with every list, send and edit request. It stays empty until onCreate fills it from the
     * Hitomebo or from the episode_id extra.
     */
    private String episode_id = "";

    /**
     * Set before the first getList call on both onCreate paths. setHeaderView, addNoCommentView
     * and showCommentFunction read its fields.
     */
    private Hitomebo hitomebo = null;
    /**
     * Set by getList when a page comes back empty, and cleared by addNoCommentView's posted
     * runnable once the placeholder is added.
     */
    private boolean no_comment = false;

    private boolean next_connection = false;

    /**
     * Id of the comment being replied to, or -1 for a plain comment. resComment sets it;
     * onTouchEvent and a successful reply in sendComment reset it.
     */
    private int res_id = -1;
    /**
     * res_sex and res_nickname are copied from the comment being replied to, so the new comment's
     * view can show its reply target.
     */
    private int res_sex = 0;
    private String res_nickname;
    /**
     * Count of comments already shown, sent as hitomebo_list_offset. For example, after two pages
     * of 20 it is 40, and after one more sent comment it is 41. onReload resets it to 0.
     */
    private int offset = 0;

    /**
     * Created in onCreate before any request and stopped in onDestroy.
     */
    private RequestQueue mQueue;
    /**
     * Latest getList response. The scroll listener reads its page_next to decide whether another
     * page exists.
     */
    private ResponseMeetingComment con;

    /**
     * True while a getList request is in flight, so reaching the bottom of the scroll view does
     * not start a second page request.
     */
    private boolean connect = false;

    private View list_footer;
    /**
     * The inflated empty-thread placeholder. sendComment removes it before it inserts new
     * comments.
     */
    private LinearLayout no_comment_text;

    private InputMethodManager inputMethodManager;

    /**
     * Tells retryLogin what to repeat after a successful login: 0 repeats getHitomebo, 1 repeats
     * getList.
     */
    private int retryMode = 0;

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.scrollView)
    MeetingScrollView scrollView;
    @BindView(R.id.meeting_header)
    MeetingHeaderDataView meetingHeaderDataView;
    @BindView(R.id.root)
    LinearLayout root;
    @BindView(R.id.contents_view)
    LinearLayout contentsView;

    @BindView(R.id.edit_text)
    EditText editText;

    @OnClick(R.id.close_button)
    void onClickClose() {
        // Opened from a push, which puts "mode" (0 or "push") rather than the "push" flag that
        // bootPush() reads, HistoryActivity is opened before this screen finishes, with no
        // transition animation.
        if (bootPush() || getIntent().hasExtra("mode")) {
            startActivity(new Intent(this, HistoryActivity.class));
            overridePendingTransition(0, 0);
        }
        finish();
    }

    @OnClick(R.id.comment_send)
    void onClickSend(View view) {
        // Only a null text is skipped here, so an empty string is still sent to the server.
        SpannableStringBuilder b = (SpannableStringBuilder) editText.getText();
        if (b != null) {
            // view is the send button, and its window token is used to close the keyboard before
            // the request starts.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // 入力待ち状態にあるビューから入力状態を解除.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            sendComment(b.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from the setup below, such as a failed cast of the hitomebo_data extra, is
        // caught here, and StartActivity.AppliTop(this) is called instead.
        try {
            // Keeps the keyboard closed when the screen opens, even though the layout contains
            // edit_text.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);       // activity_meeting_room起動時
            setContentView(R.layout.activity_meeting_room);
            // Must follow setContentView so the bound views exist; the listeners set below use
            // scrollView and swipeLayout.
            ButterKnife.bind(this);
            // The queue has to exist before getList or getHitomebo is called a few lines down.
            mQueue = Volley.newRequestQueue(this);

            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            // A full Hitomebo extra takes priority over a bare episode_id. If the intent has
            // neither, no request is made and episode_id stays empty.
            if (hasBootHitomeboData()) {
                Intent intent = getIntent();
                Bundle extra = intent.getExtras();
                hitomebo = (Hitomebo) extra.getSerializable("hitomebo_data");
                // The id is converted to a String because all request parameters are strings.
                episode_id = String.valueOf(hitomebo.episode_id);
                getList();
            } else {
                if (hasBootEpisodeId()) {
                    Intent intent = getIntent();
                    Bundle extra = intent.getExtras();
                    episode_id = extra.getString("episode_id");
                    // getHitomebo loads the Hitomebo needed for the header, then calls getList
                    // itself.
                    getHitomebo();
                }
            }
            scrollView.setScrollToBottomListener(new MeetingScrollView.ScrollToBottomListener() {
                @Override
                public void onScrollToBottom(MeetingScrollView scrollView) {
                    // con is set by the first getList response, and before it there is no next
                    // page. Another page is requested only while the server reports more pages
                    // and no request is running.
                    if (con != null && con.page_next) {
                        if (connect == false) {
                            Timber.d("====bottom!!");
                            getList();
                        }
                    }
                }
            });

            // Pull-to-refresh clears the comment views and reloads from offset 0. The spinner is
            // stopped in getList's response or error handler.
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onReload();
                }
            });
        } catch (Exception e) {
            //APPLIに遷移
            StartActivity.AppliTop(this);
            e.printStackTrace();
        }
    }

    public void getHitomebo() {
        // Posts episode_id and the device dpi to the list URL and expects the matching Hitomebo in
        // the response.
        String URL = def.getUrl(this,HitomeboURL.TYPE_HITOMEBO_LIST);
        Map<String, String> param = new HashMap<String, String>();
        param.put("episode_id", episode_id);
        param.put("device_dpi", String.valueOf(def.getDeviceDpi(this)));
        JSONObject jobj = new JSONObject(param);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, URL, jobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            ResponseHitomeboList resp = new ResponseHitomeboList(MeetingRoomActivity.this,
                                    response, mQueue);
                            // The server asked for a new login, so retryMode 0 makes retryLogin
                            // repeat this same request afterwards.
                            if (resp.retry_connection) {
                                retryMode = 0;
                                retryLogin();
                            } else {
                                // Only the first Hitomebo is used. An empty list means no comments
                                // are loaded and the screen stays blank.
                                if (resp.hitomebo_list.size() > 0) {
                                    hitomebo = resp.hitomebo_list.get(0);
                                    getList();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is only logged; no retry or message follows.
                Timber.d("====test2");
            }
        });
        mQueue.add(req);
    }

    public void sendComment(String text) {
        // The progress dialog is closed in both the response and error handlers, including after a
        // parse exception.
        startDialog();
        String URL = def.getUrl(this,HitomeboURL.TYPE_MEETING_COMMENT_SEND);
        Map<String, String> param = new HashMap<String, String>();
        param.put("episode_id", episode_id);
        param.put("hitomebo_comment_body", text);
        param.put("device_dpi", String.valueOf(def.getDeviceDpi(this)));
        // Replies carry the target comment id, and plain comments omit the key entirely.
        if (res_id != -1) {
            Timber.d("====comment_id:"+res_id);
            param.put("response_hitomebo_comment_id", String.valueOf(res_id));
        }
        JSONObject jobj = new JSONObject(param);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, URL, jobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Timber.d(response.toString(4));
                            ResponseMeetingComment resp = new ResponseMeetingComment(MeetingRoomActivity.this, response, mQueue);
                            // Removes the empty-thread placeholder before new comments are
                            // inserted.
                            if (no_comment_text != null) {
                                contentsView.removeView(no_comment_text);
                            }
                            // New comment views are added only when resp.status is false.
                            if (!resp.status) {
                                EditText tv_1 = (EditText) findViewById(R.id.edit_text);
                                tv_1.setText("");
                                for (int i = 0; i < resp.comment_list.size(); i++) {
                                    CommentMeetingView c = new CommentMeetingView(MeetingRoomActivity.this, mQueue);
                                    // res_id is reset inside this loop, so if the response holds
                                    // more than one comment, only the first one gets the
                                    // reply-target fields.
                                    if (res_id != -1) {
                                        resp.comment_list.get(i).response_user_id =
                                            String.valueOf(res_id);
                                        resp.comment_list.get(i).response_user_sex = res_sex;
                                        resp.comment_list.get(i).response_user_nickname =
                                                        String.valueOf(res_nickname);

                                        // 送信ボタン
                                        TextView tv = (TextView) findViewById(R.id.send_message);

                                        tv.setText(R.string.meeting_room_send);
                                        res_id = -1;
                                    }

                                    c.init(resp.comment_list.get(i));
                                    // Index 1 places the comment just after the first child, which
                                    // onReload keeps, and its divider goes at 2. With comments A
                                    // then B in the list, B ends up above A.
                                    contentsView.addView(c, 1);

                                    ImageView img = new ImageView(MeetingRoomActivity.this);
                                    img.setBackgroundResource(R.color.black);
                                    img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                                    contentsView.addView(img, 2);
                                }
                                // Keeps later pages from repeating the sent comments. For example,
                                // with 20 shown and 1 sent, the next page starts at 21.
                                offset += resp.comment_list.size();
                            }
                            connect = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        closeDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connect = false;
                closeDialog();
                Timber.d("====test2");
            }
        });
        mQueue.add(req);
    }

    public void getList() {
        // Set before the request so the scroll listener cannot start a second page load meanwhile.
        connect = true;
        String URL = def.getUrl(this,HitomeboURL.TYPE_MEETING_COMMENT_LIST);
        Map<String, String> param = new HashMap<String, String>();
        param.put("episode_id", episode_id);
        param.put("device_dpi", String.valueOf(def.getDeviceDpi(this)));
        param.put("hitomebo_list_offset", String.valueOf(offset));
        JSONObject jobj = new JSONObject(param);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, URL, jobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Replaced on every response, so page_next always reflects the latest
                        // page.
                        con = new ResponseMeetingComment(MeetingRoomActivity.this, response, mQueue);
                        // retryMode 1 makes retryLogin repeat getList with the same offset after
                        // logging in again.
                        if (con.retry_connection) {
                            retryMode = 1;
                            retryLogin();
                        } else {
                            // An empty page sets no_comment whether it is the first page or a
                            // later one, so the placeholder follows any comments already shown.
                            if (con.comment_list.size() == 0) {
                                no_comment = true;
                                Timber.d("====no comment");
                            } else {
                                Timber.d("====comment_size:"+con.comment_list.size());
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs for every page, so each page refreshes the header and
                                    // appends one more divider before its comments.
                                    setHeaderView();
                                    Timber.d("====consize:"+con.comment_list.size());
                                    for (int i = 0; i < con.comment_list.size(); i++) {
                                        CommentMeetingView c = new CommentMeetingView(MeetingRoomActivity.this, mQueue);
                                        c.init(con.comment_list.get(i));
                                        contentsView.addView(c);
                                        addLayoutLine(contentsView);
                                    }
                                    if (no_comment) {
                                        addNoCommentView();
                                    }
                                    // For example, with offset 0 and 20 comments returned, the
                                    // next request asks from 20.
                                    offset += con.comment_list.size();
                                    // Hides the bottom loading view once the server reports no
                                    // further page.
                                    if (con.page_next == false) {
                                        scrollView.findViewById(R.id.bottomView).setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                        // These run before the posted runnable, and also after a retry_connection
                        // response, so connect is already false while the login retry is running.
                        closeSwipeRefresh();
                        connect = false;
                        closeDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The swipe spinner and connect flag are reset on failure; there is no closeDialog
                // call here.
                closeSwipeRefresh();
                connect = false;
                Timber.d("====test2");
            }
        });
        mQueue.add(req);
    }

    public void addNoCommentView() {
        // Posted rather than run inline, so the placeholder is added after the comment views from
        // the same page.
        handler.post(new Runnable() {
            @Override
            public void run() {
                no_comment = false;
                no_comment_text = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.scrollview_item_no_comment, null);
                TextView tv_comment = (TextView) no_comment_text.findViewById(R.id.no_comment);
                // Switch type 1 picks one placeholder text, and every other value picks the other.
                if (hitomebo.getSwitchType() == 1) {
                    //ひとめぼのコメント欄
                    tv_comment.setText(R.string.meeting_room_no_comment_hitomebo);
                } else {
                    //ひとことのコメント欄
                    tv_comment.setText(R.string.meeting_room_no_comment_hitokoto);
                }
                contentsView.addView(no_comment_text);
            }
        });
    }

    public void showCommentFunction(final Comment comment) {
        AlertDialog.Builder builder = null;
        // Picks one of four menus from two checks: whether the current user owns the thread
        // (hitomebo.user_id) and whether they wrote the comment. The owner also gets delete on
        // other users' comments.
        if (def.checkMyUserId(this, hitomebo.user_id)) {
            //自分のコメントタイムラインの場合、相手のコメントが自分のコメントか判定
            if (def.checkMyUserId(this,comment.user_id)) {
                final CharSequence[] items = { "コメントにレス", "編集","削除","キャンセル"};
                // ダイアログの生成
                builder = new AlertDialog.Builder(this);
                builder.setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped item's index in items. The last item
                                // (cancel) has no branch, so tapping it just closes the dialog.
                                if(which == 0){
                                    resComment(comment);
                                }else if(which == 1){
                                    editComment(comment);
                                }else if(which == 2){
                                    deleteComment(comment);
                                }
                            }
                        });
                builder.create().show();
            } else {
                final CharSequence[] items = { "コメントにレス", "サヨナラ（非表示設定）","違反報告","削除","キャンセル"};
                // ダイアログの生成
                builder = new AlertDialog.Builder(this);
                builder.setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Indices here are reply, onMoveSayonara, onMoveIhanhoukoku and
                                // delete, matching this four-action menu.
                                if(which == 0){
                                    resComment(comment);
                                }else if(which == 1){
                                    onMoveSayonara(comment);
                                }else if(which == 2){
                                    onMoveIhanhoukoku(comment);
                                }else if(which == 3){
                                    deleteComment(comment);
                                }
                            }
                        });
                builder.create().show();
            }
            //自分以外のコメントタイムラインの場合、自分のコメントか判定
        } else if (def.checkMyUserId(this,comment.user_id)) {
            final CharSequence[] items = { "コメントにレス", "編集","削除","キャンセル"};
            // ダイアログの生成
            builder = new AlertDialog.Builder(this);
            builder.setItems(items,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Indices here are reply, edit and delete.
                            if(which == 0){
                                resComment(comment);
                            }else if(which == 1){
                                editComment(comment);
                            }else if(which == 2){
                                deleteComment(comment);
                            }
                        }
                    });
            builder.create().show();
        } else {
            final CharSequence[] items = { "コメントにレス", "サヨナラ（非表示設定）","違反報告","キャンセル"};
            // ダイアログの生成
            builder = new AlertDialog.Builder(this);
            builder.setItems(items,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Indices here are reply, onMoveSayonara and onMoveIhanhoukoku; delete
                            // is not offered.
                            if(which == 0){
                                resComment(comment);
                            }else if(which == 1){
                                onMoveSayonara(comment);
                            }else if(which == 2){
                                onMoveIhanhoukoku(comment);
                            }
                        }
                    });
            builder.create().show();
        }
    }

    //コメントを削除
    public void deleteComment(final Comment comment) {
        // Asks for confirmation first and only sends the delete request after that.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getString(R.string.meeting_delete_alert));
        // The yes label is on the negative button, which runs the delete. The positive button,
        // labelled no, has no listener and only dismisses.
        alertDialog.setPositiveButton(getString(R.string.no), null);
        alertDialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            //OKだった時の処理
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDialog();
                String URL = def.getUrl(MeetingRoomActivity.this,HitomeboURL.TYPE_MEETING_COMMENT_DELETE);
                Map<String, String> param = new HashMap<String, String>();
                // Only the comment id is sent; episode_id and dpi are not included.
                param.put("hitomebo_comment_id", comment.hitomebo_comment_id);

                JSONObject jobj = new JSONObject(param);
                JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, URL, jobj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Timber.d(response.toString(4));
                                    HitomeboResponse resp = new HitomeboResponse(MeetingRoomActivity.this, response, mQueue);
                                    // On success the whole list is rebuilt from offset 0, because
                                    // the deleted view is not removed directly.
                                    if (!resp.status) {
                                        //アクティビティ更新
                                        onReload();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                closeDialog();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.d("====test2");
                        closeDialog();
                    }
                });
                mQueue.add(req);
            }
        }).show();
    }


    //コメントにレス
    public void resComment(Comment comment) {
        //フォーカスを得て開く
        EditText tv = (EditText) findViewById(R.id.edit_text);

        // Focus is enabled before requestFocus so the field can take focus and the keyboard can
        // open on it.
        tv.setFocusable(true);
        tv.setFocusableInTouchMode(true);
        tv.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.showSoftInput(tv, 0);
        }
        // hitomebo_comment_id must be a decimal integer string. Otherwise parseInt throws before
        // res_id or the button label changes.
        res_id = Integer.parseInt(comment.hitomebo_comment_id);
        res_nickname =comment.user_nickname;
        res_sex =comment.user_sex;

        // 送信ボタン
        TextView sendButtonText = (TextView) findViewById(R.id.send_message);
        // The button keeps the reply label until a send succeeds or onTouchEvent cancels reply
        // mode.
        sendButtonText.setText(R.string.meeting_room_res);
        Timber.d("=====" + res_id + "/" + comment.hitomebo_comment_id);
    }

    public void addLayoutLine(LinearLayout ll) {
        // A 1-pixel-high black line across the full width, appended after the container's current
        // children.
        ImageView img = new ImageView(this);
        img.setBackgroundResource(R.color.black);
        img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        ll.addView(img);
    }

    public void setHeaderView() {
        // Fills the header from hitomebo, then appends a divider after whatever contentsView
        // already holds.
        meetingHeaderDataView.setView(hitomebo);
        addLayoutLine(contentsView);
    }

    /**
     * Logs in again, then repeats the request chosen by retryMode. With status 700, the response
     * data is saved and WebViewActivity opens in MODE_NEW_ACCOUNT instead of retrying. Other
     * statuses do nothing.
     */
    private void retryLogin() {
        String URL_UIID = def.getUrl(this,HitomeboURL.TYPE_LOGIN);
        Timber.d("==== Login:" + URL_UIID);
        // A GET with no body to the login URL. The listener below decides by status what happens
        // next.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, URL_UIID,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Timber.d("====test55");
                            final ResponseLoginUiid res = new ResponseLoginUiid(MeetingRoomActivity.this, response, mQueue);
                            if (res.getStatus() == 0) {
                                Timber.d("====ログイン完了");
                                res.saveResposeData(MeetingRoomActivity.this);
                                // retryMode was set by whichever request last got
                                // retry_connection, so only that request is repeated.
                                if (retryMode == 0) {
                                    getHitomebo();
                                } else {
                                    getList();
                                }
                            } else if (res.getStatus() == 700) {
                                //アカウント旧登録ユーザのユーザー登録フローへ
                                Timber.d("====アカウント登録");
                                res.saveResposeData(MeetingRoomActivity.this);
                                Intent intent = new Intent(MeetingRoomActivity.this, WebViewActivity.class);
                                intent.putExtra("mode", WebViewActivity.MODE_NEW_ACCOUNT);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            }
                            // Logged for every status, including the ones that trigger no action.
                            Timber.d("====" + response.toString(4));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Timber.d("====error2");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.d("====test2");
            }
        });
        mQueue.add(req);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent gets only touches that no view consumed, so a tap on empty space
        // closes the keyboard.
        inputMethodManager.hideSoftInputFromWindow(root.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        root.requestFocus();
        //赤ID状態を解除
        res_id = -1;
        TextView tv = (TextView) findViewById(R.id.send_message);
        tv.setText(R.string.meeting_room_send);
        // Returns false so the touch is not reported as consumed.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Adjust SDK is told about resume and pause so its session tracking follows this
        // screen.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's own request queue and its threads end with it.
        mQueue.stop();
    }

    public void onReload() {
        ArrayList<View> children = new ArrayList<>();
        // Children from index 1 on are collected first, because removing them while indexing would
        // shift later positions. Child 0 is kept. For example, 5 children leave 1.
        for (int i = 1; i < contentsView.getChildCount(); i++) {
            children.add(contentsView.getChildAt(i));
        }
        for (int i = 0; i < children.size(); i++) {
            contentsView.removeView(children.get(i));
        }
        // Loading restarts from the first page because all comment views were just removed.
        offset = 0;
        getList();
    }

    public void closeSwipeRefresh() {
        try {
            // Looks the layout up by id again rather than using the bound swipeLayout, and any
            // exception is only printed.
            SwipeRefreshLayout swipe_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
            swipe_layout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasBootHitomeboData() {
        Intent intent = getIntent();
        // hasExtra checks only that the key is present, so the value can still fail the cast in
        // onCreate.
        if (intent.hasExtra("hitomebo_data")) {
            return true;
        }
        return false;
    }

    private boolean hasBootEpisodeId() {
        Intent intent = getIntent();
            if (intent.hasExtra("episode_id")) {
            return true;
        }
        return false;
    }

    /**
     * Opens WebViewActivity in MODE_REPORT_FORM with the comment's episode, comment id and author
     * as string extras.
     */
    private void onMoveIhanhoukoku(Comment comment) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("mode", WebViewActivity.MODE_REPORT_FORM);
        intent.putExtra("episode_id", String.valueOf(comment.episode_id));
        intent.putExtra("episode_comment_id", String.valueOf(comment.hitomebo_comment_id));
        // String.valueOf turns a null field into the text "null" rather than leaving the extra
        // out.
        intent.putExtra("mid", String.valueOf(comment.user_id));
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Opens WebViewActivity in MODE_REJECT_FORM with the comment author's user_id.
     */
    private void onMoveSayonara(Comment comment) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("mode", WebViewActivity.MODE_REJECT_FORM);
        intent.putExtra("user_id", String.valueOf(comment.user_id));
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    //コメント編集
    public void editComment(final Comment comment) {

        //文字入力欄を作成
        final EditText editView = new EditText(this);
        //ミニマムライン
        editView.setMinLines(5);
        // Together with setMinLines(5), the field shows between five and eight lines.
        editView.setMaxLines(8);
        editView.setText(comment.hitomebo_comment_body);
        editView.setGravity(Gravity.TOP | Gravity.LEFT);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(editView);
        //送信ボタン
        dialog.setNegativeButton("送信", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                startDialog();
                SpannableStringBuilder b = (SpannableStringBuilder) editView.getText();
                Timber.d("====そうしん:" + b.toString());
                String URL = def.getUrl(MeetingRoomActivity.this, HitomeboURL.TYPE_MEETING_COMMENT_SEND);
                Map<String, String> param = new HashMap<String, String>();
                param.put("episode_id", episode_id);
                param.put("hitomebo_comment_body", b.toString());
                // The edited comment's id goes under hitomebo_comment_id, unlike a reply, which
                // uses response_hitomebo_comment_id.
                param.put("hitomebo_comment_id", comment.hitomebo_comment_id);
                param.put("device_dpi", String.valueOf(def.getDeviceDpi(MeetingRoomActivity.this)));
                JSONObject jobj = new JSONObject(param);
                JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, URL, jobj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The progress dialog is closed before parsing here, so a parse
                                // exception still leaves it closed.
                                closeDialog();
                                try {
                                    Timber.d(response.toString(4));
                                    ResponseMeetingComment resp = new ResponseMeetingComment(MeetingRoomActivity.this, response, mQueue);
                                    // Success here is judged by status_code == 0, and it triggers
                                    // a full reload that shows the edited text.
                                    if (resp.status_code == 0) {
                                        //アクティビティ更新
                                        onReload();
                                    }
                                    // connect is cleared here even though this request never set
                                    // it.
                                    connect = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        connect = false;
                        closeDialog();
                        Timber.d("====test2");
                    }
                });
                mQueue.add(req);
            }
        });
        //キャンセルボタン
        dialog.setPositiveButton("キャンセル", new DialogInterface.OnClickListener() {
            // No action is needed, since the dialog dismisses itself when a button is tapped.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Timber.d("====show");
                // Done in onShow because the field must be in a shown window for showSoftInput to
                // open the keyboard. The cursor is placed after the existing text.
                editView.setSelection(editView.getText().length());
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editView, 0);
            }
        });
        alertDialog.show();

    }
}
