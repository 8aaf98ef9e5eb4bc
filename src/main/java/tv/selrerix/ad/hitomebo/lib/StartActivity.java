/*
 * Builds an explicit Intent for each screen of the app, stores that screen's arguments in extras
 * under fixed keys, and starts it from the given Context. WebViewActivity is the target for
 * UserSearch, ProfileStart, WebColumn, WebHello and Webview, and only the "mode" extra tells these
 * apart, so the keys a method writes must match what that mode reads. Overloads turn ints into
 * Strings or fill in a default, then delegate, so each screen's extras are written in one place.
 * The main, Hitomebo, History, Switch and Column screens clear the existing task before they
 * start.
 */
package tv.selrerix.ad.hitomebo.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import tv.selrerix.ad.hitomebo.MainActivity;
import tv.selrerix.ad.hitomebo.activity.CameraCatActivity;
import tv.selrerix.ad.hitomebo.activity.ColumnActivity;
import tv.selrerix.ad.hitomebo.activity.ColumnCommentActivity;
import tv.selrerix.ad.hitomebo.activity.EpisodeActivity;
import tv.selrerix.ad.hitomebo.activity.HelloActivity;
import tv.selrerix.ad.hitomebo.activity.HistoryActivity;
import tv.selrerix.ad.hitomebo.activity.HitomeboActivity;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomActivity;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomColumnCommentActivity;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomHelloActivity;
import tv.selrerix.ad.hitomebo.activity.SwitchActivity;
import tv.selrerix.ad.hitomebo.activity.WebViewActivity;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.model.ColumnCommnet;
import tv.selrerix.ad.hitomebo.model.HistoryNew;

/**
 * Activityを起動させるクラス.
 */
public class StartActivity {

	// 起動画面
	public static void AppliTop(Context context) {
		// Every method here casts context to Activity, so callers must pass an Activity, except
		// ColumnComment and MeetingRoomColumnComment(String), which the push service also calls
		// and which then start a new task. Each passes 0,0 to overridePendingTransition for an
		// Activity, so screens switch with no animation.
		Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK together with CLEAR_TASK empties the task before the main screen starts, so
		// nothing is left behind it on the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		((Activity)context).finish();
	}
	// ひともえぼメイン
	public static void Hitomebo(Context context, int mode) {
		Intent intent = new Intent(context, HitomeboActivity.class);
		// HitomeboActivity gets its mode under the key "type", while the other screens use "mode".
		intent.putExtra("type", mode);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0,0);
	}
	// 履歴
	public static void History(Context context) {
		// The private tab is the default for callers that give none.
		History(context,HistoryNew.MODE_PRIVATE);
	}
	public static void History(Context context,int mode) {
		Intent intent = new Intent(context, HistoryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// When the one-argument overload is used, this value is HistoryNew.MODE_PRIVATE.
		intent.putExtra("mode", mode);
		context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0,0);
	}
	public static void UserSearch(Context context) {
		Intent intent = new Intent(context, WebViewActivity.class); // WebUI
		// ユーザー検索モード
		intent.putExtra("mode", WebViewActivity.MODE_USER_SEARCH);
		// No task flags are set, so the search page goes on top of the caller and Back returns to
		// it.
		context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0,0);
	}
	public static void Switch(Context context) {
		Intent intent = new Intent(context, SwitchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0,0);
	}

	// 【交流欄】

	// エピソード(掲示板)
	public static void Episode(Context context, int mode, String episode_id, boolean clear_task, boolean tab_view, boolean push) {
		Intent intent = new Intent(context, EpisodeActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("episode_id", episode_id);
		intent.putExtra("tab", tab_view);
		intent.putExtra("push", push);
		// When clear_task is false the board goes on top of the current screen, so Back returns
		// there; when it is true the board becomes the start of a fresh task.
		if(clear_task) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0,0);
	}
	// (交流欄×掲示板) ミーティングルーム
	public static void MeetingRoom(Context context, String episode_id, boolean push) {
		Intent intent = new Intent(context, MeetingRoomActivity.class);
		intent.putExtra("episode_id", episode_id);
		// The "mode" extra is written only for push launches, with the value "push"; a normal
		// launch has no "mode" extra at all.
		if(push) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("mode", "push");
		}
		context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0,0);
	}
	// (交流欄×コラム)
	public static void Column(Context context) {
		// Flag.MODE_NEW is the mode used when the caller gives none.
		Column(context, Flag.MODE_NEW);
	}
	public static void Column(Context context, int mode) {
		Intent intent = new Intent(context, ColumnActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("mode", mode);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(0,0);
	}
	// コラムコメント
	public static void ColumnComment(Context context, String column_comment_id, boolean push) {
		Intent intent = new Intent(context, ColumnCommentActivity.class);
		intent.putExtra("column_comment_id", column_comment_id);
		intent.putExtra("push", push);
		// A non-Activity context, such as a service, can start an activity only with
		// FLAG_ACTIVITY_NEW_TASK; for an Activity, adding 0 leaves the flags unchanged. The
		// transition override is skipped for a non-Activity because only Activity has that method.
		context.startActivity(intent.addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
        if (context instanceof Activity) ((Activity)context).overridePendingTransition(0,0);
	}
	// (交流欄×ミーティングルーム×コラムコメント)
	public static void MeetingRoomColumnComment(Context context, String column_comment_id, boolean push) {
		Intent intent = new Intent(context, MeetingRoomColumnCommentActivity.class);
		intent.putExtra("column_comment_id", column_comment_id);
		intent.putExtra("push", push);
		// Uses the same flag and transition handling as ColumnComment, so this overload also works
		// from a non-Activity context.
		context.startActivity(intent.addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
        if (context instanceof Activity) ((Activity)context).overridePendingTransition(0,0);
	}
	public static void MeetingRoomColumnComment(Context context, ColumnCommnet columnComment) {
		Intent intent = new Intent(context, MeetingRoomColumnCommentActivity.class);
		// The whole ColumnCommnet object goes under "data" instead of an id, so the receiver must
		// read "data" and not "column_comment_id"; this putExtra compiles only because
		// ColumnCommnet is Parcelable or Serializable.
		intent.putExtra("data", columnComment);
		context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0,0);
	}
	// プロフィール
	public static void Profile(Context context, int user_id) {
		// Converting to a String sends int callers through the same own-user check as String
		// callers.
		StartActivity.Profile(context, String.valueOf(user_id));
	}
	public static void Profile(Context context, String user_id) {
		// The id must be numeric, or Integer.parseInt throws NumberFormatException. For example,
		// with user_id "42" and def.getUserId returning 42, the profile opens in settings mode;
		// with "43" it opens read-only.
		if(Integer.parseInt(user_id) ==  (def.getUserId(context))) {
			// 自分自身の場合は設定モードに切り替え
			StartActivity.ProfileStart(context, user_id, true);
		} else {
			// 他人の場合は参照モード
			StartActivity.ProfileStart(context, user_id, false);
		}
	}
	/**
	 * This overload skips the own-user check and lets the caller choose settings mode.
	 */
	public static void Profile(Context context, int user_id, boolean settings) {
		StartActivity.ProfileStart(context, String.valueOf(user_id), settings);
	}
	// 単純にアクティビティ起動するだけ
	public static void ProfileStart(Context context, String user_id, boolean settings) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// プロフィールモード
		intent.putExtra("mode", WebViewActivity.MODE_PROFILE);
		intent.putExtra("user_id", user_id);
		// "settings" is written only when true, so a receiver that defaults to false sees the same
		// result either way.
		if(settings) {
			intent.putExtra("settings", settings);
		}
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(0,0);
	}

	// コラム(WebView)
	public static void WebColumn(Context context, String type, int column_id) {
		WebColumn(context, type, String.valueOf(column_id));
	}
	public static void WebColumn(Context context, String type, String column_id) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// コラムモード
		intent.putExtra("mode", WebViewActivity.MODE_COLUMN_PAGE);
		intent.putExtra("type", type);
		// The column id is stored under "aid", not "column_id".
		intent.putExtra("aid", column_id);
		context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0,0);
	}
	// お手紙リスト(個人)
	public static void WebHello(Context context, String user_id) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// 個人のお手紙リストモード
		intent.putExtra("mode", WebViewActivity.MODE_HELLO);
		intent.putExtra("user_id", user_id);
		context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0,0);
	}
	// お手紙
	public static void Hello(Context context, int user_id, boolean tab_view, boolean push) {
		 Intent intent = new Intent(context, HelloActivity.class);
		 // user_id is stored as an int here, while ProfileStart and WebHello store it as a String,
		 // so each receiver must read it with the matching getter.
		 intent.putExtra("user_id", user_id);
		 intent.putExtra("tab", tab_view);
		 intent.putExtra("push", push);
		 context.startActivity(intent);
		 ((Activity)context).overridePendingTransition(0,0);
	}
	// (ミーティングルーム×お手紙)
	public static void HelloComment(Context context, int user_id) {
		 Intent intent = new Intent(context, MeetingRoomHelloActivity.class);
		 intent.putExtra("user_id", user_id);
		 context.startActivity(intent);
		 ((Activity)context).overridePendingTransition(0,0);
	}

	// カメラねこ
	public static void CameraCat(Context context, String filePath, int boot_mode, int request, Double lat, Double lon) {
		Intent intent = new Intent(context, CameraCatActivity.class);
		// 画像が生成されたファイルパス
		intent.putExtra("filepath", filePath);
		// 起動モード
		intent.putExtra("boot_mode", boot_mode);
		//位置情報は入ってるときのみ引き継ぐ
		if(lat != null && lon != null){
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
		}
		((Activity)context).startActivityForResult(intent,request);
		((Activity)context).overridePendingTransition(0,0);
	}

	// 汎用WebView
	public static void Webview(Context context, int mode, String type, String cid) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("type", type);
		// An empty or null cid leaves the "cid" extra out completely, rather than passing an empty
		// string.
		if(cid != null && !cid.equals("")) {
			intent.putExtra("cid", cid);
		}
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(0,0);
	}
}
