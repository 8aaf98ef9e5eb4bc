/*
 * Wraps one JSON reply from the server and reacts to its status code as soon as it is built. Both
 * constructors call init, which reads the integer "x_hitomebo_status" into status_code. Code 800
 * sets retry_connection. Listed codes show an alert, and for 433/434 and 435 the OK button opens
 * another screen. Code 701 starts WebViewActivity. Because dialogs and activities are started
 * inside init, the object has to be built on the UI thread with an Activity as context. Any
 * exception during init sets status_code to -500.
 */
package tv.selrerix.ad.hitomebo.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.RequestQueue;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.WebViewActivity;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.view.DialogAlertClothes;

/**
 * Hitomeboからのレスポンスクラス
 * 
 */
public class HitomeboResponse {

	public static final boolean SUCCESS = false;

	public static final boolean ERROR = true;

	public JSONObject data;

	/**
	 * init sets this to true once a code has been read, and back to false for codes without a
	 * case. If init fails after that point, it stays true.
	 */
	public boolean status = SUCCESS;

	/**
	 * Stays 0 only if init never read a value and never reached the catch; a parsed 0 falls into
	 * the else branch and clears status.
	 */
	public int status_code = 0;

	public boolean retry_connection = false;

	private Context context;

	private RequestQueue mQueue;

	public HitomeboResponse(Context context, JSONObject response) {
		init(context, response);
	}

	public HitomeboResponse(Context context, JSONObject response,
			RequestQueue mQueue) {
		init(context, response);
	}

	public void init(Context context, JSONObject response) {
		data = response;
		this.context = context;

		try {
			// getInt throws when the key is missing or not numeric, which skips all dialogs and
			// leads to -500.
			status_code = response.getInt("x_hitomebo_status");
			Timber.d(response.toString(4));

			status = true;

			Timber.d("====status:" + status_code);
			// 800 shows nothing here; it only raises retry_connection for the caller to read.
			if (status_code == 800) {
				Timber.d("========================エラーデス============================================");
				retry_connection = true;

			} else if (status_code == 12) {
				alertDialog(R.string.alert_12);

			} else if (status_code == 14) {

				alertDialog(R.string.alert_14);
			} else if (status_code == 15) {
				alertDialog(R.string.alert_15);

			} else if (status_code == 18) {
				alertDialog(R.string.alert_18);

			} else if (status_code == 19) {
				alertDialog(R.string.alert_19);

			} else if (status_code == 24) {
				alertDialog(R.string.alert_24);

			} else if (status_code == 25) {
				alertDialog(R.string.alert_25);

			} else if (status_code == 29) {
				alertDialog(R.string.alert_29);

			} else if (status_code == 403) {
				alertDialog(R.string.alert_403);

			} else if (status_code == 431 || status_code == 432) {
				alertDialog(R.string.alert_431);

			} else if (status_code == 433 || status_code == 434) {
				alertDialogMyPage(R.string.alert_433);

			} else if (status_code == 435) {
				alertDialogHello(R.string.alert_435);

			} else if (status_code == 701) {
				// 701だったらブラウザ起動
				String string = response.getString("x_hitomebo_view");
				// 701 opens WebViewActivity in MODE_WEB701 with the page named by "x_hitomebo_view".
				// If that key is missing, status_code becomes -500 instead.
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("mode", WebViewActivity.MODE_WEB701);
				intent.putExtra("type", string);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(0, 0);
			} else {
				// 無いエラーコードだったらエラー
				status = false;
			}

		} catch (Exception e) {
			// This overwrites any code read earlier, so a 701 whose activity start throws, or a
			// failing dialog, also reports -500.
			status_code = -500;
			e.printStackTrace();
		}

	}
	
	public int getStatus(){
		return status_code;
	}

	/**
	 * Never returns null: an absent key, a JSON null or a non-object value all give a new empty
	 * JSONObject.
	 */
	public JSONObject getJsonObject(JSONObject key_data, String key) {

		JSONObject object = new JSONObject();
		try {
			if (key_data.has(key) && !key_data.isNull(key)) {
				object = key_data.getJSONObject(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;

	}

	/**
	 * status_code is passed as the format argument of the message string; OK only dismisses the
	 * dialog.
	 */
	public void alertDialog(int alert_message_id) {

		new AlertDialog.Builder(context)
				.setMessage(context.getString(alert_message_id, status_code))
				.setPositiveButton(context.getString(R.string.ok), null).show();

	}

	public void alertDialogMyPage(int alert_message_id) {

		new AlertDialog.Builder(context)
				.setMessage(context.getString(alert_message_id, status_code))
				.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// OK opens the profile of the user id that def currently holds for
								// this context.
								StartActivity.Profile(context,
                                        def.getUserId(context));

							}
						}).show();

	}

	public void alertDialogHello(int alert_message_id) {

		new AlertDialog.Builder(context)
				.setMessage(context.getString(alert_message_id, status_code))
				.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(context,
                                        WebViewActivity.class);

								intent.putExtra("mode", WebViewActivity.MODE_HELLO);

								// The user id is sent to the WebView as a string extra.
								intent.putExtra("user_id", String.valueOf(def.getUserId(context)));
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(
										0, 0);

							}
						}).show();

	}

	/**
	 * init does not call this; it shows DialogAlertClothes only when called directly.
	 */
	public void alertClothes() {
		DialogAlertClothes dialog = new DialogAlertClothes(context);
		dialog.show();

	}

}
