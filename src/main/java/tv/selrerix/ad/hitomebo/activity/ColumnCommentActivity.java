/*
 * Shows one column comment, fetched by the id in the "column_comment_id" intent extra, and lets
 * the user like, edit, delete, hide or report it. getColumnComment runs on every onResume and
 * again after a like or an edit; its listener stores the result in columnComment and calls reload,
 * which fills the views. columnComment is null until the first fetch ends, so every click handler
 * checks it before acting. Requests show a progress dialog with startDialog and hide it with
 * closeDialog. A successful delete finishes with result code 5000.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.emoji.widget.EmojiTextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.connection.HitomeboResponse;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.HttpLib;
import tv.selrerix.ad.hitomebo.connection.task.ColumnCommentSendTask;
import tv.selrerix.ad.hitomebo.connection.task.ColumnCommentTask;
import tv.selrerix.ad.hitomebo.connection.task.ColumnCommnetLikeTask;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.ColumnCommentItem;
import tv.selrerix.ad.hitomebo.model.ColumnCommnet;
import tv.selrerix.ad.hitomebo.model.Comment;
import tv.selrerix.ad.hitomebo.view.AvaterStatusView;
import tv.selrerix.ad.hitomebo.view.ColumnHeaderView;

public class ColumnCommentActivity extends BaseActivity {
    /**
     * Set by the first reload so ColumnHeaderView.init runs once, even though reload runs after
     * every fetch.
     */
    private boolean start = false;
    /**
     * Replaced wholesale by each successful fetch; null until the first one, which is why every
     * click handler guards on it.
     */
    private ColumnCommnet columnComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column_comment);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.column_button_comment_layout)
    void onClickMeetingRoom() {
        if (columnComment != null){
            StartActivity.MeetingRoomColumnComment(this, columnComment);
        }
    }

    @OnClick(R.id.column_button_layout)
    void onClickColumnSend() {
        // Before the comment has loaded there is no column to open.
        if (columnComment != null) {
            StartActivity.WebColumn(this, "", columnComment.column.id);
        }
    }

    @OnClick(R.id.column_comment_button_vote_layout)
    void onClickVote() {
        if (columnComment != null) {
            // Toggles the like on the base comment; likeComment reads the current vote state from
            // it.
            likeComment(columnComment.base_comment);
        }
    }

    @OnClick(R.id.navi_back)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.navi_function)
    void onClickFunction() {
        if (columnComment != null){
            CharSequence[] list = null;
            Timber.d("====s:" + columnComment.base_comment.user_id);
            // The comment's author gets edit/delete, everyone else hide/report
            if (columnComment.base_comment.user_id != null && Integer.parseInt(columnComment.base_comment.user_id) == def.getUserId(this)){

                list = new CharSequence[] {"編集","削除","キャンセル"};
            }else {
                list = new CharSequence[] {"サヨナラ（非表示設定）","違反報告","キャンセル"};
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // A final copy, so the anonymous listener can read the array chosen above.
            final CharSequence[] finalList1 = list;
            builder.setItems(list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Dispatches on the label rather than the index because the two menus differ
                    // at indexes 0 and 1; "キャンセル" matches no branch, so choosing it only closes
                    // the menu.
                    if (finalList1[which].equals("編集")) {
                        editComment();
                    } else if (finalList1[which].equals("サヨナラ（非表示設定）")) {
                        sayonaraLink();
                    } else if (finalList1[which].equals("違反報告")) {
                        ihanhoukoku();
                    } else if (finalList1[which].equals("削除")) {
                        // Deletion asks first; only the button labelled R.string.yes, set as the
                        // negative button, calls delete.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ColumnCommentActivity.this);
                        builder.setMessage("コメントを削除します。\nよろしいですか？");
                        builder.setPositiveButton(R.string.no, null);
                        builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete();
                            }
                        });
                        builder.show();
                    }
                }

            });
            AlertDialog dialog1 = builder.create();
            dialog1.show();
        }
    }

    private void refreshCommentCount() {
        TextView countText = findViewById(R.id.column_button_comment_text);
        // Reads the count from the current columnComment, so it must run after a fetch has set the
        // field.
        countText.setText(def.getKetaString(this,columnComment.base_comment.comment_response_count,R.string.comment_button_count_text));
    }

    private void refreshLikeCount() {
        TextView countText = findViewById(R.id.column_comment_vote_text);
        countText.setText(def.getKetaString(this,columnComment.base_comment.comment_vote_count,R.string.column_comment_like));

        ImageView vote_image = (ImageView)findViewById(R.id.column_comment_vote);
        // The icon follows comment_vote_post: the "on" image when the user has already liked.
        if (columnComment.base_comment.comment_vote_post){
            vote_image.setImageResource(R.mipmap.topic_button_like_on);
        }else {
            vote_image.setImageResource(R.mipmap.topic_button_like_off);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on each resume refreshes the screen after returning from the edit,
        // meeting-room or web-view screens.
        getColumnComment();
    }

    private void getColumnComment(){
        new ColumnCommentTask(this, getIntent().getStringExtra("column_comment_id"),new ColumnCommentTask.ColumnCommentListener(){
            @Override
            public void onEnd(ColumnCommnet columnComment) {
                // Later reads of columnComment see the new object; ColumnCommentItem references
                // captured earlier, as in likeComment, keep the old data.
                ColumnCommentActivity.this.columnComment = columnComment;
                Timber.d("====base_id:" + ColumnCommentActivity.this.columnComment.getBaseId());

                reload();
            }

            @Override
            public void onError() {

            }

            @Override
            public void onNone() {
                // The fetch found no comment; an OK-only dialog closes the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(ColumnCommentActivity.this);
                builder.setMessage(R.string.column_comment_move_delete);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            }
        });
    }

    public void likeComment(final ColumnCommentItem comment) {
        startDialog();
        // Sends the current vote state with the id so the task can tell liking from unliking.
        new ColumnCommnetLikeTask(this, comment.id,comment.comment_vote_post, new ColumnCommnetLikeTask.ColumnCommentLikeListener() {
            @Override
            public void onEnd() {
                // Updates the local copy first: a liked comment with 10 votes becomes unliked with
                // 9, an unliked one with 10 becomes liked with 11.
                if (comment.comment_vote_post){
                    comment.comment_vote_count--;
                }else {
                    comment.comment_vote_count++;
                }
                comment.comment_vote_post = !comment.comment_vote_post;


                // The refetch replaces the local change with the fetched values and redraws
                // through reload.
                getColumnComment();
                closeDialog();
            }
            @Override
            public void onError() {
                closeDialog();
            }
        });
    }

    private void reload() {
        if (!start) {
            start = true;
            ColumnHeaderView columnHeaderView = findViewById(R.id.column_header);

            // The header is built from the whole comment object, including its column.
            columnHeaderView.init(columnComment);
        }


        AvaterStatusView avater_status_view = findViewById(R.id.avater_status_view);
        final ColumnCommentItem base_comment = columnComment.base_comment;
        // Fills the avatar row with the author's id, nickname, a relative time from comment_date,
        // the no_where string and the avatar URL.
        avater_status_view.setData(base_comment.user_id, base_comment.nick_name, def.getHistoryTime(base_comment.comment_date), getString(R.string.no_where), base_comment.boretar_whole_url);

        //コメント
        EmojiTextView Hiragana_Detail = findViewById(R.id.comment_detail);
        Hiragana_Detail.setText(base_comment.comment);

        // Both counters are redrawn on each reload, so a refetch after a like or a reply shows
        // fresh numbers.
        refreshCommentCount();

        refreshLikeCount();
    }

    private void ihanhoukoku(){

        Intent intent = new Intent(ColumnCommentActivity.this, WebViewActivity.class);

        // Web view mode for the violation report page
        intent.putExtra("mode", WebViewActivity.MODE_REPORT_FORM);
        // The report form gets the column's episode id and the base comment's id as strings; "mid"
        // is added only when an author id exists.
        intent.putExtra("episode_id", String.valueOf(columnComment.column.episode_id));
        intent.putExtra("episode_comment_id", String.valueOf(columnComment.base_comment.id));
        if (columnComment.base_comment.user_id != null) {
            intent.putExtra("mid", String.valueOf(columnComment.base_comment.user_id));
        }

        startActivity(intent);
        // Passing 0, 0 turns off the transition animation for the web view.
        overridePendingTransition(0, 0);
    }
    private void sayonaraLink(){
        Intent intent = new Intent(ColumnCommentActivity.this, WebViewActivity.class);

        // Web view mode for the hide-user page
        intent.putExtra("mode", WebViewActivity.MODE_REJECT_FORM);
        // Without an author id, the hide form opens with no "user_id" extra.
        if (columnComment.base_comment.user_id != null) {
            intent.putExtra("user_id", String.valueOf(columnComment.base_comment.user_id));
        }

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void delete(){
        startDialog();

        // The delete endpoint URL comes from def for the column-comment-delete type.
        String url = def.getUrl(ColumnCommentActivity.this,HitomeboURL.TYPE_COLUMN_COMMENT_DELETE);

        JSONObject jsonObject = new JSONObject();
        try {
            //id
            jsonObject.put("hitomebo_comment_id", String.valueOf(columnComment.base_comment.id));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpLib.post(url, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the progress dialog closes and the screen stays open
                // without a message.
                closeDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {


                    // The body is read on OkHttp's callback thread; parsing and finish are posted
                    // through handler.
                    final String res = response.body().string();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HitomeboResponse aho = new HitomeboResponse(ColumnCommentActivity.this, new JSONObject(res));
                                int status_code = aho.status_code;
                                // Only status code 0 finishes the screen; any other code or a
                                // parse error leaves it open.
                                if (status_code == 0) {
                                    Intent intent = new Intent();
                                    // Tells the caller that the comment was deleted
                                    setResult(5000, intent);
                                    finish();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Runs right after the Runnable is posted, so the progress dialog may close before
                // the posted parse runs.
                closeDialog();
            }

        });
    }

    public void editComment(){
        final EditText editView = new EditText(this);
        editView.setMinLines(5);
        editView.setMaxLines(8);
        // Pre-filled with the current text so the user edits it in place.
        editView.setText(columnComment.base_comment.comment);
        // TOP and LEFT use separate gravity bits, so adding them gives the same value as OR-ing
        // them.
        editView.setGravity(Gravity.TOP + Gravity.LEFT);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(editView);
        // "送信" sits on the negative button and "キャンセル" on the positive one.
        dialog.setNegativeButton("送信", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                startDialog();
                SpannableStringBuilder sp = (SpannableStringBuilder) editView.getText();

                Timber.d("====そうしん:" + sp.toString());

                // Sends the column id, the base comment id and the edited text; a successful send
                // refetches so the new text is shown.
                new ColumnCommentSendTask(ColumnCommentActivity.this, columnComment.column.id, columnComment.base_comment.id, sp.toString(), new ColumnCommentSendTask.ColumnCommentSendListener() {
                    @Override
                    public void onEnd(Comment comment) {

                        closeDialog();
                        getColumnComment();
                    }

                    @Override
                    public void onError() {
                        closeDialog();
                    }
                });
            }
        });
        dialog.setPositiveButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });


        AlertDialog alert = dialog.create();

        // Once the dialog is visible, the cursor moves to the end and the soft keyboard opens for
        // the edit box.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Timber.d("====show");
                editView.setSelection(editView.getText().length());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editView, 0);
            }

        });

        alert.show();
    }

    @Override
    public void finish() {
        super.finish();

        // Only when the "push" extra exists and is true does closing this screen also open the
        // history screen; a missing or false extra just closes it.
        if (getIntent().hasExtra("push") && getIntent().getBooleanExtra("push", false)){
            StartActivity.History(this);
        }
    }

}
