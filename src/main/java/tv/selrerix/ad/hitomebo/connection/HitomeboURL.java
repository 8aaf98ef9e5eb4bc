/*
 * Maps integer request-type constants to the endpoint names used when building request URLs. Types
 * 0 to 35 name JSON API calls, and types 100 to 116 name pages shown in a WebView. getTypeString
 * is the only lookup. It returns exactly one name for a known type and an empty string for any
 * other value, including the gap 36 to 99.
 */
package tv.selrerix.ad.hitomebo.connection;

/**
 * URLマネージャ
 */

public class HitomeboURL {

	/** WEB_START */
	public static final String WEB = "webstart";

	/** UIID */
	public static final int TYPE_UIID = 0;

	/** ログイン */
	public static final int TYPE_LOGIN = 1;

	/** 足あと */
	public static final int TYPE_HISTORY = 2;

	/** 足あと/全体タブ */
	public static final int TYPE_HISTORY_PUBLIC = 3;

	/** 足あと/フォロータブ */
	public static final int TYPE_HISTORY_FOLLOW = 4;

	/** 足あと/プライベートタブ */
	public static final int TYPE_HISTORY_PRIVATE = 5;

	/** 足あと/お知らせタブ */
	public static final int TYPE_HISTORY_NOTICE = 6;


	/** ひとめ坊フォロー */
	public static final int TYPE_HITOMEBORE_SWITCH = 7;

	/** ひとめ坊フォローしない */
	public static final int TYPE_OTHER_SWITCH = 8;

	/** ケアテスト/ひとめ坊 */
	public static final int TYPE_HITOMEBO_LIST = 9;

	/** ケアテスト */
	public static final int TYPE_HITOMEBO_ACTION_LIST = 10;

	/** ケアテスト/ひとめ坊/02 */
	public static final int TYPE_EPISODE_LIST = 11;

	/** ケアテスト/エピソード/ボタン押下 */
	public static final int TYPE_EPISODE_POST = 12;

	/** ケアテスト/エピソード/削除 */
	public static final int TYPE_EPISODE_DELETE = 13;

	/** ケアテスト/エピソード/ロック */
	public static final int TYPE_IS_SERCRET = 14;

	/** ケアテスト/エピソード/いいなボタン */
	public static final int TYPE_CHEER_POST = 15;

	/** ● エピソードコメント一覧表示/07 */
	public static final int TYPE_MEETING_COMMENT_LIST = 16;

	/** ● エピソードコメント追加/07 */
	public static final int TYPE_MEETING_COMMENT_SEND = 17;

	/** ● エピソードコメント削除/08 */
	public static final int TYPE_MEETING_COMMENT_DELETE = 18;

	/** ● エピソードコメントいいなボタン/09 */
	public static final int TYPE_METTING_COMMENT_LIKE = 19;

	/** 07日常 */
	public static final int TYPE_COLUMN_LIST = 20;

	/** 07日常/03 */
	public static final int TYPE_COLUMN_COMMNET_LIST = 21;

	/** 07日常/03/いいな */
	public static final int TYPE_COLUMN_COMMENT_POST = 22;

	/** 07日常/ボタン押下 */
	public static final int TYPE_COLUMN_COMMENT_VOTE = 23;

	/** 07日常/削除 */
	public static final int TYPE_COLUMN_COMMENT_DELETE = 24;

	/** 05設定 お知らせ/ヘルプ */
	public static final int TYPE_HELP = 25;

	/** ケアテスト編集/写真 */
	public static final int TYPE_PICTURE_POST = 26;

	/** ケアテスト編集/写真の削除 */
	public static final int TYPE_PICTURE_DELETE = 27;

	/** ケアテスト/調整さん */
	public static final int TYPE_ADJUST = 28;

	/** 18/友達 */
	public static final int TYPE_MEMBER = 29;

	/** 今日の一言/書き込み一覧 */
	public static final int TYPE_HELLO = 30;

	/** 今日の一言/ボタン押下昨日と同じ */
	public static final int TYPE_HELLO_VOTE = 31;

	/** 今日の一言/新規書き込み */
	public static final int TYPE_HELLO_COMMENT_POST = 32;

	/** 今日の一言/いいなボタン押下 */
	public static final int TYPE_HELLO_COMMENT_VOTE = 33;

	/** 今日の一言/コメント削除 */
	public static final int TYPE_HELLO_COMMENT_DELETE = 34;

	/** ● エリアマスタ取得/13/ */
	public static final int TYPE_AREA = 35;

	/** WEBサインアップ */
	public static final int TYPE_WEB_REGISTRATION = 100;

	/** メニュー */
	public static final int TYPE_WEB_MENU = 101;

	/** アカウント設定 */
	public static final int TYPE_WEB_ACCOUNT_SETTINGS = 102;

	/** 08b足あとキーワード検索 */
	public static final int TYPE_WEB_HISTORY_SEARCH = 103;

	/** 13プロフィール編集 */
	public static final int TYPE_WEB_PROFILE = 104;

	/** 02今日の一言 */
	public static final int TYPE_WEB_HELLO = 105;

	/** 06マイファッションディップス */
	public static final int TYPE_WEB_MY_FASHION_DIPS = 106;

	/** 06マイファッションディップス/「いいな」したユーザー一覧 */
	public static final int TYPE_WEB_LIKE_FASHION_DIPS = 107;

	/** 04ケアテスト/ひとめ坊/エピソードキーワード検索 */
	public static final int TYPE_WEB_EPISODE_SORT = 108;

	/** 05ケアテスト/ひとめ坊/ひとめ坊名キーワード検索 */
	public static final int TYPE_WEB_HITOMEBO_SORT = 109;

	/** Push通知設定 */
	public static final int TYPE_WEB_PUSH_NOTIFICATION = 110;

	/** 06日常/井戸端会議詳細 */
	public static final int TYPE_WEB_COLUMN_PAGE = 111;

	/** 07日常/井戸端会議/コメントせだるがちーがちゃ */
	public static final int TYPE_WEB_COLUMN_COMMENT = 112;

	/** 07日常/井戸端会議/ひとめ坊詳細 */
	public static final int TYPE_WEB_ANIMAL_DETAIL = 113;

	/** 12通報 */
	public static final int TYPE_WEB_REPORT_FORM = 114;

	/** 15ユーザー検索 */
	public static final int TYPE_WEB_SEARCH_USERS = 115;

	/** 11不認証拒否 */
	public static final int TYPE_WEB_REJECT_FORM = 116;

	/**
	 * URLタイプとURLを紐付ける。
	 * @param type
	 * @return 対応するURL名、未知のタイプなら空文字
	 */
	public static final String getTypeString(int type) {

		// Starting empty makes an unmatched type return "", and += on an empty string acts as
		// plain assignment.
		String url = "";

		// There is no default branch, and each case appends once and breaks, so the result never
		// joins two names; for example getTypeString(16) gives "hitomebo_comment_list".
		switch (type){
			case TYPE_UIID:
				// The two account types differ by the "_login" part: 0 and 1 map to separate
				// names.
				url += "hitomebo_uiid";
				break;
			
			case TYPE_LOGIN:
				url += "hitomebo_login_uiid";
				break;

			//** ★ 足あと別認証APIを叩いて、各ページのデータを取得する * //
			// JSONで足あとListデータを取得する
			case TYPE_HISTORY:
				// Type 2 is the combined history list; the four tab types 3 to 6 each have their
				// own endpoint.
				url += "history_list";
				break;

			// JSONで全体タブの足あとリストを取得する
			case TYPE_HISTORY_PUBLIC:
				url += "public_histories";
				break;

			// JSONでフォロータブの足あとリストを取得する
			case TYPE_HISTORY_FOLLOW:
				url += "follow_histories";
				break;

			// JSONでプライベートタブの足あとリストを取得する
			case TYPE_HISTORY_PRIVATE:
				url += "private_histories";
				break;

			// JSONでお知らせタブの足あとリストを取得する
			case TYPE_HISTORY_NOTICE:
				url += "notice_histories";
				break;

			//** ★ ひとめ坊フォロー＆フォローしないAPIを叩く * //
			// JSONでひとめ坊フォローのSwitchを取得する
			case TYPE_HITOMEBORE_SWITCH:
				// Types 7 and 8 form a pair whose names differ only by "not_".
				url += "hitomebo_matching";
				break;

			// JSONでしないのSwitchを取得する
			case TYPE_OTHER_SWITCH:
				url += "hitomebo_not_matching";
				break;

			// ★ ケアテストページ02-2（2回目）/ライフログリストを出力する
			case TYPE_HITOMEBO_ACTION_LIST:
				// Type 10 is listed before type 9, but case order has no effect because every
				// constant is distinct.
				url += "hitomebo_user";
				break;

			// ★ ケアテストページ02（ひとめ坊・ひとめ子）/前回までの「新規ひとめ坊・ひとめ子」出力＆ライフログリスト（ひとめ坊ID・1件）出力
			case TYPE_HITOMEBO_LIST:
				url += "hitomebo_list";
				break;

			// ★ ケアテストページ03（ひとめ坊・ひとめ子）/一覧にあるひとめ坊・ひとめ子が、どんなことしたかを表示する
			case TYPE_EPISODE_LIST:
				// Types 9 and 11 return the same name, so the returned string alone does not tell
				// them apart.
				url += "hitomebo_list";
				break;

			//** ★ ケアテストページ「エピソードの登録・編集」にて、ボタンを押した時に使う * //
			// ★ ケアテストページ「エピソードの登録」/ボタン押下（新規登録・編集・新規,２番目登録）画面
			case TYPE_EPISODE_POST:
				// Episode posting and deletion, types 12 and 13, share the "hitomebo_" prefix with
				// the list calls.
				url += "hitomebo_post";
				break;

			// ★ ケアテストページ「エピソードの削除」/ボタン押下（編集・削除）
			case TYPE_EPISODE_DELETE:
				url += "hitomebo_delete";
				break;

			//** ★ ケアテストページ「ひとめ坊（or 追加の2番目ひとめ坊）の秘密」ボタン押下時 * //
			// ★ ケアテストページ（ひとめ坊・ひとめ子）/ロック（ON/OFF）
			case TYPE_IS_SERCRET:
				url += "is_secret";
				break;

			//** ★ ケアテストページ（ひとめ坊・ひとめ子）/いいなボタン押下 * //
			// ★ ケアテストページ（ひとめ坊・ひとめ子）/いいなボタン押下
			case TYPE_CHEER_POST:
				// The cheer button, type 15, maps to a vote endpoint, like the other like buttons
				// below.
				url += "hitomebo_vote";
				break;

			//** ★ 08集会 * //
			// 〇 ★ エピソードコメント一覧表示/07
			case TYPE_MEETING_COMMENT_LIST:
				// Types 16 to 19 share the prefix "hitomebo_comment_" with the suffixes list,
				// post, delete and vote.
				url += "hitomebo_comment_list";
				break;

			// 〇 ★ エピソードコメント追加/07
			case TYPE_MEETING_COMMENT_SEND:
				url += "hitomebo_comment_post";
				break;

			// 〇 ★ エピソードコメント削除/08
			case TYPE_MEETING_COMMENT_DELETE:
				url += "hitomebo_comment_delete";
				break;

			// 〇 ★ エピソードコメントいいなボタン/09
			case TYPE_METTING_COMMENT_LIKE:
				url += "hitomebo_comment_vote";
				break;

			//** ★ 08日常 ここから * //
			// 07 ★ 日常/07 コラム返信一覧抜粋
			case TYPE_COLUMN_LIST:
				// Types 20 to 24 form the column family: one list plus comment, post, vote and
				// delete names.
				url += "column_list";
				break;
			// 03 ★ 日常ページ/03
			case TYPE_COLUMN_COMMNET_LIST:
				url += "column_comment";
				break;
			// 04 ★ 日常ページ/返信書き込み/04 * //
			case TYPE_COLUMN_COMMENT_POST:
				url += "column_comment_post";
				break;
			// 07 ★ 日常ページ/返信ボタン押下/01
			case TYPE_COLUMN_COMMENT_VOTE:
				url += "column_comment_vote";
				break;
			// 01 ★ 日常ページ/返信削除/01
			case TYPE_COLUMN_COMMENT_DELETE:
				url += "column_comment_delete";
				break;
			// お知らせ表示
			case TYPE_HELP:
				// Type 25 is the single notice or help call and sits between the column and
				// picture groups.
				url += "notice_help";
				break;

			//** ★ 投稿写真代わり * //
			// ★ 写真送信（ケアテスト編集時用）
			case TYPE_PICTURE_POST:
				// The upload name carries "_file_", while the matching delete for type 27 does
				// not.
				url += "hitomebo_picture_file_post";
				break;
			// ★ 写真削除（ケアテスト編集時用）
			case TYPE_PICTURE_DELETE:
				url += "hitomebo_picture_delete";
				break;

			//** ★　調整さん * //
			// 調整さんfor URL
			case TYPE_ADJUST:
				// Type 28 has its own name with no shared suffix.
				url += "hitomebo_adjust";
				break;

			//** ★ 18友達 */
			case TYPE_MEMBER:
				url += "member";
				break;

			// 30
			case TYPE_HELLO:
				// Types 30 to 34 use the "hello_" prefix: the comment list, a vote, and the post,
				// vote and delete calls for comments.
				url += "hello_comment";
				break;

			// 31
			case TYPE_HELLO_VOTE:
				url += "hello_vote";
				break;
			case TYPE_HELLO_COMMENT_POST:
				url += "hello_comment_post";
				break;
			case TYPE_HELLO_COMMENT_VOTE:
				url += "hello_comment_vote";
				break;
			case TYPE_HELLO_COMMENT_DELETE:
				url += "hello_comment_delete";
				break;

			case TYPE_AREA:
				// Type 35 is the last API type; any value from 36 to 99 falls through to "".
				url += "area";
				break;

			//** WEBVIEW * //
			// ウェブサインアップ
			case TYPE_WEB_REGISTRATION:

				// From 100 on, the names identify WebView pages rather than JSON calls.
				url += "registration";

				break;
			// メニュー
			case TYPE_WEB_MENU:
				url += "menu";
				break;
			// 01アカウントpage
			case TYPE_WEB_ACCOUNT_SETTINGS:
				url += "account";
				break;
			// 08b足あとキーワード検索 page
			case TYPE_WEB_HISTORY_SEARCH:
				url += "history_search";
				break;
			// 13プロフィール編集 page
			case TYPE_WEB_PROFILE:
				url += "profile";
				break;
			// 02今日の一言
			case TYPE_WEB_HELLO:
				// Type 105 maps to "hello", which is distinct from the API names 30 to 34 that
				// also begin with "hello".
				url += "hello";
				break;

			// 06マイファッションディップス
			case TYPE_WEB_MY_FASHION_DIPS:
				// Types 106 and 107 share the "_fashion_disp" ending and differ by their "my" or
				// "like" prefix.
				url += "my_fashion_disp";
				break;

			// 06マイファッションディップス/「いいな」したユーザー一覧
			case TYPE_WEB_LIKE_FASHION_DIPS:
				url += "like_fashion_disp";

				break;
			// 04ケアテストページ「「ひとめ坊」or「ひとめ子」」・エピソード検索画面
			case TYPE_WEB_EPISODE_SORT:

				// The two search pages, 108 and 109, use different name shapes: "eps_search" and
				// "hitomebo_search".
				url += "eps_search";
				break;
			// 05ケアテストページ「ひとめ坊コンビ名」検索画面
			case TYPE_WEB_HITOMEBO_SORT:
				url += "hitomebo_search";
				break;

			// Push通知設定画面
			case TYPE_WEB_PUSH_NOTIFICATION:
				url += "push_notification";

				break;
			// 06日常/井戸端会議詳細
			case TYPE_WEB_COLUMN_PAGE:
				// Both column pages, 111 and 112, carry the "hitomebo_column_" prefix, unlike the
				// API column names 20 to 24.
				url += "hitomebo_column_detail";

				break;

			// 07日常/井戸端会議/コメントせだるがちーがちゃ
			case TYPE_WEB_COLUMN_COMMENT:
				url += "hitomebo_column_comment";
				break;
			// 07日常/井戸端会議/ひとめ坊詳細
			case TYPE_WEB_ANIMAL_DETAIL:
				url += "animal_detail";
				break;
			// 12通報
			case TYPE_WEB_REPORT_FORM:
				url += "report_form";
				break;
			// 15ユーザー検索
			case TYPE_WEB_SEARCH_USERS:
				url += "search_users";
				break;

			// 11不認証拒否
			case TYPE_WEB_REJECT_FORM:
				url += "reject_form";
				// Type 116 is the highest constant, so 117 and above return "".
				break;
		}
		// Callers get "" rather than null for an unknown type and must check for emptiness
		// themselves.
		return url;
	}
}
