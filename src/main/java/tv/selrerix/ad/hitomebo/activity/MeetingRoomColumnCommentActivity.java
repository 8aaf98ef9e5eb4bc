/*
 * Shows one column comment with its replies and lets the user reply to, edit, delete, hide or
 * report them. The comment either arrives serialized in the launch intent or is fetched by id
 * through ColumnCommentTask. In both cases init fills the header, and onReload rebuilds the reply
 * rows below it in contentsView. Each successful send, edit or delete calls getList again with
 * headerReload false, so only the rows are rebuilt. The field columnComment is shared state that
 * most handlers read, and res_id records which reply, if any, the next send answers.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.emoji.widget.EmojiTextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.ColumnCommentItem;
import tv.selrerix.ad.hitomebo.model.ColumnCommnet;
import tv.selrerix.ad.hitomebo.model.Comment;
import tv.selrerix.ad.hitomebo.view.AvaterStatusView;
import tv.selrerix.ad.hitomebo.view.CommnetColumnView;

public class MeetingRoomColumnCommentActivity extends BaseActivity{
	private InputMethodManager inputMethodManager;
	/**
	 * Null until the intent data or the first fetch supplies it. The click handlers check for
	 * null, and the row menus exist only once it is set.
	 */
	private ColumnCommnet columnComment = null;
	/**
	 * Id of the comment the next send replies to, or -1 for a plain comment. resComment sets it,
	 * and initEditText puts it back to -1 after each send attempt.
	 */
	private int res_id = -1;

	@OnClick(R.id.navi_close)  void onClickClose() {
		// When bootPush is true the history screen opens before finishing. finish also opens that
		// screen when the "push" extra is true.
		if(bootPush()) {
			StartActivity.History(this);
		}
		finish();
	}

	@OnClick(R.id.column_read_button)  void onClickColumnSend() {
		// Does nothing until the comment has loaded, because the column id comes from it.
		if(columnComment != null) {
			StartActivity.WebColumn(this, "", columnComment.column.id);
		}
	}

	@OnClick(R.id.send_button)  void onClickCommentSend(View v) {
		EditText editText = (EditText)findViewById(R.id.edit_text);
		SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder)editText.getText();
		// Nothing is sent before the comment has loaded, as it names the column.
		if(spannableStringBuilder == null || columnComment == null) {
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard using the send button's window token before the request starts.
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

		String send = spannableStringBuilder.toString();
		sendComment(send);
	}


	/**
	 * Placeholder row shown when there are no replies. It is kept here so setList can remove it
	 * once replies arrive.
	 */
	private LinearLayout no_comment_text;
	private boolean connect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the layout is inflated so the keyboard stays hidden on entry, even though the
		// page has an edit box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_room_column_commnet);

		ButterKnife.bind(this);

		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// A serialized comment in the intent is shown at once. Otherwise it is fetched by id with
		// headerReload true, so the header is filled as well.
		if(getIntent().hasExtra("data")){
			columnComment = (ColumnCommnet)getIntent().getSerializableExtra("data");
			init();
		}else{
			String id = getIntent().getStringExtra("column_comment_id");
			getList(id, true);
		}

		SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_layout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// A refresh keeps the header and rebuilds only the reply rows. Before the comment
				// has loaded there is nothing to refresh.
				if(columnComment == null) {
					closeSwipeRefresh();
					return;
				}
				getList(columnComment.base_comment.id, false);
			}
		});
	}

	/**
	 * Fills the header with avatar, nickname, relative time and comment text from base_comment,
	 * then rebuilds the reply rows. It needs columnComment to be set first.
	 */
	private void init(){
		AvaterStatusView avaterStatusView = (AvaterStatusView)findViewById(R.id.avater_status_view);
		ColumnCommentItem comment = columnComment.base_comment;
		avaterStatusView.setData(comment.user_id,
				comment.nick_name,
				def.getHistoryTime(comment.comment_date),
				getString(R.string.no_where),
				comment.boretar_whole_url);

		EmojiTextView comment_detail = (EmojiTextView) findViewById(R.id.comment_detail);
		comment_detail.setText(comment.comment);
		onReload();
	}

	/**
	 * Clears every row below the header, adds the current replies with a leading divider, and
	 * stops the refresh spinner.
	 */
	private void onReload() {
		removeContentsView();
		setList(columnComment.commnet, true);
		closeSwipeRefresh();
	}

	/**
	 * コンテンツ部分をリセット
	 */
	private void removeContentsView() {
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.contentsView);

		// 再描画
		List<View> list = new ArrayList<View>();
		// Starts at 1 so the first child stays. Children are collected first because removing by
		// index while counting would shift the rest and skip every other view. For example,
		// [header, line, rowA, line] ends as [header].
		for(int i = 1; i < linearLayout.getChildCount(); i ++) {
			list.add(linearLayout.getChildAt(i));
		}

		for(int i = 0 ; i < list.size(); i++){
			linearLayout.removeView(list.get(i));
		}
	}

	/**
	 * リフレッシュのくるくるを止める
	 */
	private void closeSwipeRefresh() {
		try {
			SwipeRefreshLayout layout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
			layout.setRefreshing(false);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addNoCommentView() {
		// Posted to the handler so the placeholder is added after the current work, such as the
		// clearing done just before it in setList.
		handler.post(new Runnable() {
			public void run() {
				LinearLayout linearLayout = (LinearLayout)findViewById(R.id.contentsView);
				setLine(linearLayout, -1);
				no_comment_text = (LinearLayout)getLayoutInflater().inflate(R.layout.scrollview_item_no_comment, null);
				TextView textView = (TextView)no_comment_text.findViewById(R.id.no_comment);
				textView.setText(R.string.meeting_room_hello_no_comment);
				linearLayout.addView(no_comment_text);
				Timber.d("=====ああああああああ");
			}
		});
	}

	/**
	 * Adds a 1-pixel black divider. Position -1 appends it; any other value inserts it at that
	 * child index.
	 */
	private void setLine(LinearLayout linearLayout, int position) {
		ImageView line = new ImageView(this);
		line.setBackgroundResource(R.color.black);
		line.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		if(position == -1)
			linearLayout.addView(line);
		else
			linearLayout.addView(line, position);
	}


	/**
	 * Builds the row menu. A viewer who owns the reply can reply to, edit or delete it. For
	 * someone else's reply the menu offers hide and report instead, plus delete when the viewer
	 * owns the base comment.
	 */
	private CharSequence[] getFunctionTitle(ColumnCommentItem comment) {
		CharSequence[] sequences;
		// 自身のコメント
		if(columnComment.base_comment.user_id != null && Integer.parseInt(columnComment.base_comment.user_id) == def.getUserId(this)) {
			// 編集できる条件
			if(Integer.parseInt(comment.user_id) == def.getUserId(this)) {
				sequences = new CharSequence[] {
						"コメントにレス",
						"編集",
						"削除",
						"キャンセル"
				};
			}else{
				sequences = new CharSequence[] {
						"コメントにレス",
						"サヨナラ（非表示設定）",
						"違反報告",
						"削除",
						"キャンセル"
				};
			}
		}else{
			// 編集できる条件
			if(Integer.parseInt(comment.user_id) == def.getUserId(this)) {
				sequences = new CharSequence[] {
						"コメントにレス",
						"編集",
						"削除",
						"キャンセル"
				};
			}else{
				sequences = new CharSequence[] {
						"コメントにレス",
						"サヨナラ（非表示設定）",
						"違反報告",
						"キャンセル"
				};
			}
		}
		return sequences;
	}

	/**
	 * Fetches the comment and its replies by base comment id. headerReload true redraws the header
	 * too; false rebuilds only the rows, as used by refresh and after each change.
	 */
	private void getList(String id, final boolean headerReload) {
		new ColumnCommentTask(this, id, new ColumnCommentTask.ColumnCommentListener() {
			@Override
			public void onError() {
				closeSwipeRefresh();
			}

			@Override
			public void onNone() {
				// The comment no longer exists on the server, so OK in the dialog closes the
				// screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(MeetingRoomColumnCommentActivity.this);
				builder.setMessage(R.string.column_comment_move_delete);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.show();
			}

			@Override
			public void onEnd(ColumnCommnet columnCommnet) {
				columnComment = columnCommnet;

				Timber.d("====base_id:" + columnComment.getBaseId());

				// Stores the fresh data before redrawing, so later sends, edits and menus use the
				// new ids.
				if(headerReload) {
					init();
				}else{
					onReload();
				}

				closeSwipeRefresh();
			}
		});
	}

	/**
	 * With items, it inserts a divider at index 1 when firstline is set, then appends each reply
	 * view followed by its own divider and removes the placeholder. With a null or empty list, it
	 * clears the rows and posts the placeholder. Exceptions are printed, and any rows already
	 * added stay.
	 */
	private void setList(ArrayList<ColumnCommentItem> list, boolean firstline) {
		try {
			if(list != null && list.size() != 0) {
				LinearLayout linearLayout = (LinearLayout)findViewById(R.id.contentsView);
				if(firstline)
					setLine(linearLayout, 1);

				for(int i = 0; i < list.size(); i++) {
					// 糸表示
					CommnetColumnView commnetColumnView = new CommnetColumnView(this);
					// Each row gets the base comment id alongside its own item.
					commnetColumnView.init(list.get(i), columnComment.base_comment.id,
							new CommnetColumnView.ColumnCommentListener() {
								@Override
								public void onRes(ColumnCommentItem comment) {
									resComment(comment);
								}

								@Override
								public void onLike(ColumnCommentItem comment) {}

								@Override
								public void onFunction(final ColumnCommentItem comment) {
									final CharSequence[] sequences = getFunctionTitle(comment);
									AlertDialog.Builder builder = new AlertDialog.Builder(MeetingRoomColumnCommentActivity.this);
									builder.setItems(sequences, new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Dispatches on the chosen label's text, so these
											// strings must match those built in getFunctionTitle
											// exactly.
											if(sequences[which].equals("コメントにレス")) {
												resComment(comment);
											}else if(sequences[which].equals("サヨナラ（非表示設定）")) {
												Intent intent = new Intent(MeetingRoomColumnCommentActivity.this, WebViewActivity.class);
												intent.putExtra("mode", WebViewActivity.MODE_REJECT_FORM);
												intent.putExtra("user_id", String.valueOf(comment.user_id));
												startActivity(intent);
											}else if(sequences[which].equals("違反報告")) {
												Intent intent = new Intent(MeetingRoomColumnCommentActivity.this, WebViewActivity.class);
												intent.putExtra("mode", WebViewActivity.MODE_REPORT_FORM);
												intent.putExtra("episode_id", String.valueOf(columnComment.column.episode_id));
												intent.putExtra("episode_comment_id", String.valueOf(comment.id));
												intent.putExtra("mid", String.valueOf(comment.user_id));
												startActivity(intent);
												// Opens the report form without a transition
												// animation.
												MeetingRoomColumnCommentActivity.this.overridePendingTransition(0, 0);
											}else if(sequences[which].equals("編集")) {
												editComment(comment);
											}else if(sequences[which].equals("削除")) {
												AlertDialog.Builder builder = new AlertDialog.Builder(MeetingRoomColumnCommentActivity.this);
												builder.setMessage("コメントを削除します。\nよろしいですか？");
												builder.setPositiveButton(R.string.no, null);
												// The delete runs from the negative button, which
												// carries the yes label. The positive button carries
												// no and only dismisses.
												builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														sendDelete(comment);
													}
												});
												builder.show();
											}
										}
									});
									AlertDialog alertDialog = builder.create();
									alertDialog.show();
								}
							});
					linearLayout.addView(commnetColumnView);
					setLine(linearLayout, -1);
				}

				if(no_comment_text != null) {
					LinearLayout contentsView = (LinearLayout)findViewById(R.id.contentsView);
					contentsView.removeView(no_comment_text);
				}
			}else{
				removeContentsView();
				addNoCommentView();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * コメント送信
	 */
	private void sendComment(String send_text) {
		startDialog();
		// res_id decides whether the text goes out as a reply to a row or as a plain comment on
		// the base comment.
		new ColumnCommentSendTask(this, columnComment.column.id, send_text, res_id, columnComment.base_comment.id, new ColumnCommentSendTask.ColumnCommentSendListener() {
			@Override
			public void onError() {
				closeDialog();
				// On error the input is still reset, so the typed text and the reply target are
				// cleared either way.
				initEditText();
			}

			@Override
			public void onEnd(Comment c) {
				// On success the rows are refetched so the new comment appears.
				getList(columnComment.base_comment.id, false);
				initEditText();
				closeDialog();
			}
		});
	}

	/**
	 * コメントの削除
	 */
	private void sendDelete(ColumnCommentItem comment) {
		startDialog();
		String url = def.getUrl(this, HitomeboURL.TYPE_COLUMN_COMMENT_DELETE);
		JSONObject json = new JSONObject();
		try{
			json.put("hitomebo_comment_id", String.valueOf(comment.id));
		}catch(Exception e){
			e.printStackTrace();
		}
		// OkHttp calls back off the main thread, so parsing and the reload are posted to the
		// handler. Only a status_code of 0 triggers a refetch.
		HttpLib.post(url, json, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				closeDialog();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					final String res = response.body().string();
					handler.post(new Runnable() {
						public void run() {
							try {
								JSONObject json = new JSONObject(res);
								HitomeboResponse hitomeboResponse = new HitomeboResponse(MeetingRoomColumnCommentActivity.this,json);
								if(hitomeboResponse.status_code == 0) {
									getList(columnComment.base_comment.id, false);
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}catch(Exception e) {
					e.printStackTrace();
				}
				closeDialog();
			}
		});
	}

	/**
	 * コメントにレス
	 */
	public void resComment(ColumnCommentItem comment) {
		EditText editText = (EditText)findViewById(R.id.edit_text);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();

		if(inputMethodManager != null){
			inputMethodManager.showSoftInput(editText, 0);
		}

		res_id = Integer.parseInt(comment.id);
		TextView textView = (TextView)findViewById(R.id.send_message);
		textView.setText(R.string.meeting_room_res);
		Timber.d("=====" + res_id + "/" + comment.id);
	}

	/**
	 * テキストボックスの再描画
	 */
	private void initEditText() {
		final TextView textView = (TextView)findViewById(R.id.send_message);
		textView.setText(R.string.meeting_room_send);

		// Drops the reply target so the next send is a plain comment again.
		res_id = -1;

		EditText editText = (EditText)findViewById(R.id.edit_text);
		editText.setText("");

		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Posted so the scroll runs after layout, bringing the view back to the top where the
		// header sits.
		scrollView.post(new Runnable(){
			public void run(){
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	/**
	 * コメントを編集
	 */
	public void editComment(final ColumnCommentItem comment) {
		// Opens a dialog prefilled with the comment text. The negative button labelled 送信 sends
		// the edited text with the comment id through ColumnCommentSendTask, then refetches the
		// rows.
		final EditText editView = new EditText(this);
		editView.setMinLines(5);
		editView.setMaxLines(8);
		editView.setText(comment.comment);
		editView.setGravity(Gravity.TOP|Gravity.LEFT);
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setView(editView);
		dlg.setNegativeButton("送信", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				startDialog();
				SpannableStringBuilder text = (SpannableStringBuilder) editView.getText();
				Timber.d("====そうしん:" + text.toString());

				new ColumnCommentSendTask(MeetingRoomColumnCommentActivity.this, columnComment.column.id, comment.id, text.toString(), new ColumnCommentSendTask.ColumnCommentSendListener() {
					@Override
					public void onError() {
						closeDialog();
					}

					@Override
					public void onEnd(Comment c) {
						closeDialog();
						getList(columnComment.base_comment.id, false);
					}
				});
			}
		});

		//キャンセルボタン
		dlg.setPositiveButton("キャンセル", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		final AlertDialog alertDialog = dlg.create();
		// Done in onShow, once the edit box is on screen, so the cursor can move to the end of the
		// text and the keyboard can open on it.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Timber.d("====show");
				editView.setSelection(editView.getText().length());
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(editView, 0);
			}
		});

		alertDialog.show();
	}

	/**
	 * 終了処理
	 */
	public void finish() {
		super.finish();
		if(getIntent().hasExtra("push") && getIntent().getBooleanExtra("push", false)) {
			StartActivity.History(this);
		}
	}
}
