/*
 * Shows one member's hello comment thread in contentsView: a header built from the member, then
 * the comments, each followed by a divider line. Child 0 of contentsView is always kept, and
 * everything after it is redrawn. The list comes either from a HelloData passed in the intent or
 * from a ConnectionHelloCommentListTask built from a user id. The shared listener then either
 * redraws the whole list or appends a page, depending on whether the task filled addList.
 * Scrolling to the bottom asks for the next page, while pull-to-refresh and a successful post,
 * edit or delete go back to page 1. Post, edit and delete send JSON through HttpLib, and their
 * view updates are moved back to the UI thread.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.emoji.widget.EmojiTextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.base.BaseConnectionListener;
import tv.selrerix.ad.hitomebo.connection.HitomeboResponse;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.HttpLib;
import tv.selrerix.ad.hitomebo.connection.task.ConnectionHelloCommentListTask;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.HelloComment;
import tv.selrerix.ad.hitomebo.model.HelloData;
import tv.selrerix.ad.hitomebo.model.Member;
import tv.selrerix.ad.hitomebo.view.CommnetHelloView;
import tv.selrerix.ad.hitomebo.view.MeetingScrollView;

public class MeetingRoomHelloActivity extends BaseActivity {

	// ハローコメント一覧取得タスクとリスナー
	private ConnectionHelloCommentListTask helloCommentTask = null;
	private BaseConnectionListener listener = new BaseConnectionListener(){
		// 取得完了時のコールバック
		@Override
		public void onEnd(){
			// Clearing connect first lets the scroll listener ask for another page again.
			connect = false;
			closeSwipeRefresh();
			// A null addList means the whole list in helloData.comments is redrawn, and the header
			// too while start_connection is true, as for the task built from user_id in onCreate.
			// A non-null addList is a further page appended below the current comments.
			if( helloCommentTask.addList == null ){
				if( start_connection ){// スタート onReload
					onReload(true);
				} else {
					onReload(false);
				}
			} else {
				onAddList(helloCommentTask.addList);
			}
		}
		// 取得失敗時のコールバック
		@Override
		public void onError(){
			connect = false;
			closeSwipeRefresh();
		}
	};
	private InputMethodManager inputMethodManager;
	/**
	 * True while getHelloList must build a new task from user_id instead of calling next() on the
	 * current one.
	 */
	private boolean start_connection =false;
	private LinearLayout no_comment_text;
	private boolean no_comment = false;
	private Member member = null;
	private int user_id = -1;
	/**
	 * Id of the comment being replied to, or -1 when the next post is a plain new comment;
	 * sendComment sends it as response_hello_comment_id.
	 */
	private int res_id = -1;
	/**
	 * True while a page fetch or a post or edit is in flight, so the scroll listener does not
	 * start a second page request.
	 */
	private boolean connect = false;

	@BindView(R.id.scrollView) 	MeetingScrollView scrollView;
	@BindView(R.id.swipe_layout) SwipeRefreshLayout swipeLayout;
	@BindView(R.id.root) LinearLayout root;

	@OnClick(R.id.btn_close)
	void onClickClose(){
		finish();
	}
	@OnClick(R.id.submit_button)
	void onClickSend(View v){
		final EditText edit_text = findViewById(R.id.edit_text);
		SpannableStringBuilder text = (SpannableStringBuilder) edit_text.getText();
		// Any non-null text is sent, including an empty one; the keyboard is hidden first.
		if(text != null ){
			//hideKeybord
			InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(v.getWindowToken(), 0);
			sendComment(text.toString());
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_room_hello);

		// Must follow setContentView, because the bound views are looked up in the inflated
		// layout.
		ButterKnife.bind(this);

		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// スワイプ
			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshHelloList();
				}
			});
			// With HelloData in the intent, the header and list are drawn at once from it.
			// Otherwise a task is built from user_id, and onEnd draws them when it finishes.
			if(getIntentData() == true) {
				start_connection = false;
				onReload(true);
			} else {
				user_id = getIntent().getIntExtra("user_id",0);
				start_connection = true;
				getHelloList();
			}
			scrollView.setScrollToBottomListener(new MeetingScrollView.ScrollToBottomListener() {
				@Override
				public void onScrollToBottom(MeetingScrollView s) {
					Timber.d("====gorogoro!!"+helloCommentTask.helloData.page_next+"/"+connect);
					// Runs only when the server reported another page and nothing is loading. page
					// is increased and, with start_connection false, getHelloList calls next() on
					// the same task. Example: on page 2 with page_next true, page becomes 3.
					if (helloCommentTask.helloData.page_next && connect == false) {
						connect = true;
						start_connection = false;
						Timber.d( "====bottom!!");
						helloCommentTask.helloData.page++;
						getHelloList();
					}
				}
			});
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the serialized HelloData in a task tied to the shared listener; returns false when the
	 * extra is absent, so the caller falls back to user_id.
	 */
	private boolean getIntentData() throws Exception {

		if( getIntent().hasExtra("hellodata") ){
			helloCommentTask = new ConnectionHelloCommentListTask(this,(HelloData)getIntent().getSerializableExtra("hellodata"),listener);
			return true;
		}
		return false;
	}

	/**
	 * Fills the header from the member: nickname, time of the profile message, a fixed area text,
	 * and an avatar loaded by Picasso that opens the member's profile when tapped. It also shows
	 * the profile message in black and hides the episode title.
	 */
	private void headerMemberRefresh(final Member member){

		//item profile
		TextView nick_name = findViewById (R.id.nick_name);
		nick_name.setText(member.nickname);

		TextView time = findViewById(R.id.time);
		time.setText(def.getHistoryTime(member.profile_message.comment_date));

		TextView area = findViewById(R.id.area);
		area.setText(R.string.no_where);

		Timber.d("====picasso:"+member.boretar_whole_url);
		ImageView avater = (ImageView) findViewById(R.id.avater);
		Picasso.get().load(member.boretar_whole_url).into(avater);
		avater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartActivity.Profile(MeetingRoomHelloActivity.this,member.member_id);
			}
		});

		EmojiTextView episode_title = findViewById(R.id.episode_title);
		episode_title.setVisibility(View.GONE);

		EmojiTextView timeline_detail = findViewById(R.id.episode_detail);
		{
			timeline_detail.setText(member.profile_message.comment);
			timeline_detail.setTextColor(Color.BLACK);
		}
	}
	/**
	 * While start_connection is false, next() is called on the existing task; otherwise a new task
	 * built from user_id replaces it.
	 */
	private void getHelloList(){
		if( start_connection == false ){
			helloCommentTask.next();
		}else{
			helloCommentTask = new ConnectionHelloCommentListTask(this,user_id,listener);
		}
	}

	/**
	 * Null or empty input clears everything below the header and shows the no-comment view
	 * instead. firstline is true for a full redraw, which also puts a divider directly under the
	 * header.
	 */
	public void setList(ArrayList<HelloComment> commentlist,boolean firstline) {
		try {
			if( commentlist == null || commentlist.size() == 0 ) {
				removeContentsView();
				addNoCommentView();
				return;
			}
			LinearLayout contentsView = findViewById(R.id.contentsView);
			if( firstline ) {
				// The divider goes right after the member header at index 0, which a reload keeps.
				setLine(contentsView, 1);
			}
			for(int i = 0; i< commentlist.size(); i++) {
				CommnetHelloView commentView = new CommnetHelloView(this);
					commentView.init(commentlist.get(i), new CommnetHelloView.HelloCommentListener() {
                    //コメントにレス
					@Override
					public void onRes( final HelloComment comment ) {
						resComment(comment);
					}
					@Override
					public void onLike(HelloComment comment) {

					}
                    //コメントの機能メニュー
					@Override
					public void onFunction( final HelloComment comment ) {
						final CharSequence[] items = getFunctionTitle(comment);
						AlertDialog.Builder builder = new AlertDialog.Builder(MeetingRoomHelloActivity.this);
						builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The picked item is matched by its label, so these strings must
								// stay identical to those in getFunctionTitle. キャンセル matches
								// nothing and just closes the menu.
								if (items[which].equals("コメントにレス")){
									//レス！！
									resComment(comment);
								} else if (items[which].equals("サヨナラ（非表示設定）")) {
									//サヨナラ！！
									Intent intentMain = new Intent(MeetingRoomHelloActivity.this, WebViewActivity.class);
									intentMain.putExtra("mode", WebViewActivity.MODE_REJECT_FORM);
									intentMain.putExtra("user_id", String.valueOf(comment.user_id));
									startActivity(intentMain);
									overridePendingTransition(0,0);
								} else if (items[which].equals("違反報告")) {
									//違反
									Intent intentMain = new Intent(MeetingRoomHelloActivity.this, WebViewActivity.class);
									intentMain.putExtra("mode", WebViewActivity.MODE_REPORT_FORM);
									intentMain.putExtra("hello_user_id", String.valueOf(comment.user_id));
									intentMain.putExtra("hello_id", String.valueOf(comment.comment_id));
									startActivity(intentMain);
									overridePendingTransition(0,0);
								} else if (items[which].equals("編集")) {
									//編集
									editComment(comment);
								} else if (items[which].equals("削除")) {
									//削除確認
									final AlertDialog.Builder builder = new AlertDialog.Builder(MeetingRoomHelloActivity.this);
									builder.setMessage("コメントを削除します。\nよろしいですか？");
									// The no-labelled button is the positive one and only
									// dismisses; the yes-labelled negative button runs sendDelete.
									builder.setPositiveButton(R.string.no, null);
									builder.setNegativeButton(R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,	int which) {
												sendDelete(comment);
											}
										});
									builder.show();
								} else {
								}
							}
						});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				});
				contentsView.addView(commentView);
				// Each comment is followed by an appended divider.
				setLine(contentsView,-1);

			}
			// Removes the placeholder left by an earlier empty result once comments are shown.
			if(no_comment_text != null){
				LinearLayout contentsView2 = findViewById(R.id.contentsView);
				contentsView2.removeView(no_comment_text);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds a full-width, 1-pixel black divider: index -1 appends it, any other value inserts it at
	 * that child position.
	 */
	public void setLine(LinearLayout subContentsView,int index){
		ImageView line = new ImageView(this);
		line.setBackgroundResource(R.color.black);
		line.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 1));
		if( index == -1 ){
			subContentsView.addView(line);
		} else {
			subContentsView.addView(line,index);
		}
	}
	public void addNoCommentView(){

		// Posted to the UI thread so it can be called from any thread. The placeholder is kept in
		// no_comment_text so setList can remove it later.
		runOnUiThread(new Runnable() {
			public void run() {
				LinearLayout contentsView = findViewById(R.id.contentsView);
				setLine(contentsView,-1);
				no_comment_text = (LinearLayout)getLayoutInflater().inflate(R.layout.scrollview_item_no_comment, null);
				TextView text = no_comment_text.findViewById(R.id.no_comment);
				text.setText(R.string.meeting_room_hello_no_comment);
				contentsView.addView(no_comment_text);
				Timber.d("=====ああああああああ");
			}
		});
	}

	/**
	 * Posts a new comment to the member in helloData, or a reply when res_id is set.
	 */
	private void sendComment(String send_text){

		startDialog();
		String url = def.getUrl(this, HitomeboURL.TYPE_HELLO_COMMENT_POST);
		Map<String, String> header = new HashMap<>();
		JSONObject send_json = new JSONObject();
		try {
			send_json.put("member_id", String.valueOf(helloCommentTask.helloData.member.member_id));
			send_json.put("hello_comment_body", send_text);
			if(res_id != -1){
				Timber.d("====response_hello_comment_id:"+res_id);
				send_json.put("response_hello_comment_id", String.valueOf(res_id));
			}
			send_json.put("ngword_check", "1");
		}catch (Exception e){
			e.printStackTrace();
		}
		// connect keeps the scroll listener from loading pages until the response or failure
		// arrives.
		connect = true;
		HttpLib.post(url, send_json, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// このメソッドは基本的に端末内でのエラーの場合のみ呼ばれます。
				// サーバーがエラーステータスを返しても呼ばれません。
				connect = false;
				closeDialog();
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				connect = false;
				// The body is read here on the OkHttp callback thread. Only the parsing and view
				// updates move to the UI thread. A body cut off while reading ends like a failed
				// request.
				final String res;
				try {
					res = response.body().string();
				} catch (IOException e) {
					onFailure(call, e);
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject json = new JSONObject(res);
							//respons
							HitomeboResponse response = new HitomeboResponse(MeetingRoomHelloActivity.this,json);
							// On status 0, the list is reloaded from page 1, reply mode is cleared
							// and the input emptied. The scroll to the top is posted so it runs
							// after the layout takes in the change.
							if( response.status_code == 0 ){

								refreshHelloList();
								TextView send = findViewById(R.id.send_message);
								send.setText(R.string.meeting_room_send);
								res_id = -1;

								EditText edit_text = findViewById(R.id.edit_text);
								edit_text.setText("");
								ScrollView sv = findViewById(R.id.scrollView);
								sv.post(new Runnable() {
									@Override
									public void run() {
										sv.fullScroll(View.FOCUS_UP);
									}
								});


							}
						} catch ( Exception e ) {
							e.printStackTrace();
						}
					}
				});

				// Reached for every status code, since the UI work above is only queued, so the
				// progress dialog closes in any case.
				closeDialog();
			}
		});

	}
	/**
	 * Deletes one comment by id and reloads from page 1 on status 0; unlike posting, it leaves
	 * connect untouched.
	 */
	private void sendDelete(HelloComment comment){
		startDialog();
		String url = def.getUrl(this, HitomeboURL.TYPE_HELLO_COMMENT_DELETE);
		Map<String, String> header = new HashMap<>();
		JSONObject send_json = new JSONObject();
		try {
			send_json.put("hello_comment_id", String.valueOf(comment.comment_id));

		}catch (Exception e){
			e.printStackTrace();
		}
		HttpLib.post(url, send_json, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// このメソッドは基本的に端末内でのエラーの場合のみ呼ばれます。
				// サーバーがエラーステータスを返しても呼ばれません。
				closeDialog();
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					final String res = response.body().string();
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								JSONObject json = new JSONObject(res);
								//respons
								HitomeboResponse response = new HitomeboResponse(MeetingRoomHelloActivity.this,json);
								if( response.status_code== 0 ){

									refreshHelloList();
								}
							} catch ( Exception e ) {
								e.printStackTrace();
							}
						}
					});
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				closeDialog();
			}
		});
	}
	/**
	 * Enters reply mode: focuses the input, shows the keyboard, stores the comment id in res_id
	 * and switches the send label to the reply text.
	 */
	public void resComment(HelloComment comment){
		EditText edit_text = findViewById(R.id.edit_text);
		edit_text.setFocusable(true);
		edit_text.setFocusableInTouchMode(true);
		edit_text.requestFocus();
		if(inputMethodManager != null){
			inputMethodManager.showSoftInput(edit_text,0);
		}
		res_id = comment.comment_id;
		TextView send = findViewById(R.id.send_message);
		send.setText(R.string.meeting_room_res);
		Timber.d("====="+res_id+"/"+comment.comment_id);
	}

	/**
	 * Resets paging to page 1 with a new acquisition time before fetching.
	 */
	private void refreshHelloList(){
		helloCommentTask.helloData.page = 1;
		helloCommentTask.helloData.time = def.getAcquiredTime();
		getHelloList();

	}
	/**
	 * Redraws from helloData: the header when asked, then everything below child 0 is removed and
	 * the full comment list drawn with its leading divider.
	 */
	public void onReload(boolean header_reload){

		if( header_reload ){
			headerMemberRefresh(helloCommentTask.helloData.member);
		}
		removeContentsView();
		setList(helloCommentTask.helloData.comments,true);
		closeSwipeRefresh();
	}

	/**
	 * Keeps child 0 and collects the rest before removing them, since removing by index inside the
	 * loop would shift later children. Example: with 5 children, children 1 to 4 are removed.
	 */
	public void removeContentsView(){
		LinearLayout contentsView = findViewById(R.id.contentsView);
		ArrayList<View> removeView = new ArrayList<>();
		//objectをtontentsViewからremove
		for(int i = 1; i< contentsView.getChildCount(); i++) {
			removeView.add(contentsView.getChildAt(i));
		}
		for(int i = 0; i< removeView.size(); i++) {
			contentsView.removeView(removeView.get(i));
		}
	}
	/**
	 * A null or empty page adds nothing, so the no-comment view only appears on a full redraw.
	 */
	public void onAddList(ArrayList<HelloComment> addList){
		if( addList != null && addList.size() > 0 ) {
			setList(addList,false);
		}
	}
	private void sleep(long sleeptime){
		try {
			Thread.sleep(sleeptime);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	/**
	 * Stops the pull-to-refresh spinner; the listener calls it after every fetch, whether it
	 * succeeded or failed.
	 */
	public void closeSwipeRefresh() {
		try {
			SwipeRefreshLayout swipeLayout = findViewById(R.id.swipe_layout);
			swipeLayout.setRefreshing(false);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 画面がタッチされたときにKeyboardを閉じる処理
		inputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		root.requestFocus();
		Timber.d("====レス解除");
		res_id = -1;
		TextView send = findViewById(R.id.send_message);
		send.setText(R.string.meeting_room_send);
		return false;
	}

	/**
	 * Builds the menu from two checks: whether the page's member is the current user, and whether
	 * the comment is theirs. Own comments get edit and delete, other users' comments get hide and
	 * report, and the page owner also gets delete on them. Every menu starts with reply and ends
	 * with cancel.
	 */
	private CharSequence[] getFunctionTitle(HelloComment comment){
		CharSequence[] items;

		//自分が対象だったら
		if(def.checkMyUserId(this,helloCommentTask.helloData.member.member_id) == true ){
			//自分が対象でかつ自分のコメントだった場合
			if(def.checkMyUserId(this,comment.user_id) == true ){
				items = new CharSequence[]{"コメントにレス","編集","削除","キャンセル"};
			//自分が対象で自分のコメントじゃないとき
			} else {
				items = new CharSequence[]{"コメントにレス","サヨナラ（非表示設定）","違反報告","削除","キャンセル"};
			}
		//自分が対象じゃないとき
		} else {
			//自分が対象じゃないけど自分のコメントだった場合
			if(def.checkMyUserId(this,comment.user_id) == true ){
				items = new CharSequence[]{"コメントにレス","編集","削除","キャンセル"};
			} else {
				items = new CharSequence[]{"コメントにレス","サヨナラ（非表示設定）","違反報告","キャンセル"};
			}
		}
		return items;
	}

	//コメント編集
	public void editComment(HelloComment comment){

		// Shows the comment's text in a 5 to 8 line editor inside a dialog.
		final EditText editView = new EditText(this);
		editView.setMinLines(5);
		editView.setMaxLines(8);
		editView.setText(comment.comment_text);
		editView.setGravity(Gravity.TOP | Gravity.LEFT);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(editView);

		// The send button is the negative one. It posts to the same endpoint as new comments,
		// adding hello_comment_id of the edited comment, and on status 0 resets the screen as
		// sendComment does.
		builder.setNegativeButton("送信", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startDialog();
				String url = def.getUrl(MeetingRoomHelloActivity.this, HitomeboURL.TYPE_HELLO_COMMENT_POST);
				SpannableStringBuilder text = (SpannableStringBuilder) editView.getText();
				Map<String, String> header = new HashMap<>();
				JSONObject send_json = new JSONObject();
				try {
					send_json.put("member_id", String.valueOf(helloCommentTask.helloData.member.member_id));
					send_json.put("hello_comment_body", text.toString());
					send_json.put("hello_comment_id", comment.comment_id);
					send_json.put("ngword_check", "1");
				}catch (Exception e){
					e.printStackTrace();
				}
				connect = true;
				HttpLib.post(url, send_json, new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// このメソッドは基本的に端末内でのエラーの場合のみ呼ばれます。
						// サーバーがエラーステータスを返しても呼ばれません。
						connect = false;
						closeDialog();
					}
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						connect = false;
						final String res = response.body().string();
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									JSONObject json = new JSONObject(res);
									//respons
									HitomeboResponse response = new HitomeboResponse(MeetingRoomHelloActivity.this,json);
									if( response.status_code == 0 ){

										refreshHelloList();
										TextView send = findViewById(R.id.send_message);
										send.setText(R.string.meeting_room_send);
										res_id = -1;

										EditText edit_text = findViewById(R.id.edit_text);
										edit_text.setText("");
										ScrollView sv = findViewById(R.id.scrollView);
										sv.post(new Runnable() {
											@Override
											public void run() {
												sv.fullScroll(View.FOCUS_UP);
											}
										});
									}
								} catch ( Exception e ) {
									e.printStackTrace();
								}
							}
						});

						closeDialog();
					}
				});
			}
		});
		builder.setPositiveButton("キャンセル", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		AlertDialog dialog = builder.create();
		// The cursor moves to the end and the keyboard is requested only once the dialog is
		// showing, when the editor is attached to a window.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Timber.d( "====show");
				editView.setSelection(editView.getText().length());
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(editView, 0);
			}
		});
		dialog.show();
	}

}
