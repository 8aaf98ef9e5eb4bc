/*
 * Static helpers used across the app. They build API and web-start URLs from a base address (which
 * a system property can override) plus values read through HitomeboPreference, and they store the
 * user identity and token values. They also format timestamps and counts for display, show error
 * and permission dialogs, and manage camera image files in public DCIM folders and app-private
 * storage. In the camera flow, getFileTempPath gives a fixed temp path under DCIM/temp, moveFile
 * renames that file into DCIM/Camera under a time-based name and registers it with MediaStore, and
 * deleteCameraFile clears the temp file and the two private JPEGs named by FILE_THUM and
 * FILE_ORIGINAL. The public static image field is mutable state shared by every caller.
 */
package tv.selrerix.ad.hitomebo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.activity.WebViewActivity;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;

public class def {

    /**
     * Query parameters that getConnectionBase prefixes to every API request built by getUrl.
     */
    private static final String APPNAME = "app_name=hitomebo";
    private static final String CARRIER = "carrier=12";
    /**
     * Process-wide Bitmap holder; nothing in this class assigns or clears it, so its lifetime is
     * up to the callers that set it.
     */
    public static Bitmap image;
    public static final String FILE_THUM = "square.jpeg";
    public static final String FILE_ORIGINAL = "original.jpeg";


    /**
     * 基本接続URL
     */
    public static String getConnectionBase() {
        // Starts with "?", so it must be appended directly to a path that has no query yet;
        // everything added after it begins with "&".
        return "?" + CARRIER + "&" + APPNAME;
    }

    public static String getConnectionBaseToken(Context con) {
        // The token is read from preferences on every call, so a value saved by setUserToken shows
        // up in the next URL built; it is inserted without URL encoding.
        return getConnectionBase() + "&user_token=" + getUserToken(con);
    }

    /**
     * Modes below TYPE_WEB_REGISTRATION produce API endpoint URLs in which type is the path
     * segment; modes at or above it produce webstart URLs in which type becomes the page
     * parameter.
     */
    public static String getUrl(Context con, int mode) {
        String type = HitomeboURL.getTypeString(mode);
        // The system property hitomebo.api replaces the default base, and it must end with a slash
        // because type is concatenated straight after it.
        String api_url = System.getProperty("hitomebo.api", "https://api.service-host.example/hitomebo/current/");

        if (mode < HitomeboURL.TYPE_WEB_REGISTRATION) {
            switch (mode) {
                case HitomeboURL.TYPE_UIID:

                    // The UIID request sends no stored identity, since this is the call whose
                    // result is later sent as uiid by the login URL.
                    return api_url + type + getConnectionBase();
                case HitomeboURL.TYPE_LOGIN:

                    // Login identifies the device with the stored UIID and device token instead of
                    // a user token.
                    return api_url + type + getConnectionBase() + "&uiid=" + getUIID(con) + "&device_token=" + getDeviceToken(con) + "&version=3.5.9";
                case HitomeboURL.TYPE_HITOMEBO_LIST:

                    return api_url + type + getConnectionBaseToken(con) + "&version=3.5.9&device_dpi=2.0";
                case HitomeboURL.TYPE_COLUMN_LIST:

                    return api_url + type + getConnectionBaseToken(con);
                default:

                    // Any other API mode, like the column list, gets the base parameters plus
                    // user_token with nothing added.
                    return api_url + type + getConnectionBaseToken(con);

            }
        } else {
            // Web pages use literal app_name and app_id parameters instead of getConnectionBase,
            // so no carrier parameter is sent.
            return api_url + "webstart?app_name=hitomebo&app_id=2&user_token=" + getUserToken(con) + "&page=" + type;
        }
    }

    /**
     * Builds the same URL as the web branch of getUrl, but with a page name supplied by the caller
     * instead of one derived from a mode.
     */
    public static String getSimpleUrl(Context con, String page) {
        String api_url = System.getProperty("hitomebo.api", "https://api.service-host.example/hitomebo/current/");
        return api_url + "webstart?app_name=hitomebo&app_id=2&user_token=" + getUserToken(con) + "&page=" + page;
    }


    /**
     * UIIDの取得
     */
    public static String getUIID(Context con) {
        return HitomeboPreference.getUserDataString(con, HitomeboPreference.UIID);
    }

    public static void setUIID(Context con, String uiid) {
        HitomeboPreference.setUserData(con, HitomeboPreference.UIID, uiid);
    }

    /**
     * アカウントID
     */
    public static int getUserId(Context con) {
        return HitomeboPreference.getUserDataInt(con, HitomeboPreference.USER_ID);
    }

    /**
     * True only when the given id equals the USER_ID value currently stored in preferences.
     */
    public static boolean checkMyUserId(Context con, int my_user_id) {
        return def.getUserId(con) == my_user_id;
    }

    /**
     * 男女判断
     */
    public static int getUserSex(Context con) {
        return HitomeboPreference.getUserDataInt(con, HitomeboPreference.USER_SEX);
    }

    /**
     * デバイストークン
     */
    public static void setDeviceToken(Context con, String device_token) {
        HitomeboPreference.setUserData(con, HitomeboPreference.DEVICE_TOKEN, device_token);
    }

    public static String getDeviceToken(Context con) {
        return HitomeboPreference.getUserDataString(con, HitomeboPreference.DEVICE_TOKEN);
    }

    /**
     * ユーザートークン
     */
    public static void setUserToken(Context con, String user_token) {
        HitomeboPreference.setUserData(con, HitomeboPreference.USER_TOKEN, user_token);
    }

    /**
     * YMSES
     */
    public static void setYMSes(Context con, String ymses) {
        HitomeboPreference.setUserData(con, HitomeboPreference.USER_YMSES, ymses);
    }

    public static String getUserToken(Context con) {
        return HitomeboPreference.getUserDataString(con, HitomeboPreference.USER_TOKEN);
    }

    public static String getYMSes(Context con) {
        return HitomeboPreference.getUserDataString(con, HitomeboPreference.USER_YMSES);
    }


    /**
     * ひとめぼしているか
     */
    public static boolean getHitomeboPosting(Context con) {
        return HitomeboPreference.getUserDataAccountBoolean(con,
                HitomeboPreference.USER_HITOMEBO_POSTING);
    }

    public static void setHitomeboPosting(Context con, boolean posting) {
        HitomeboPreference.setUserDataAccountBoolean(con,
                HitomeboPreference.USER_HITOMEBO_POSTING, posting);
    }

    /**
     * アカウント情報
     */

    public static void setUserAccount(Context con, JSONObject account) {
        // Saves the whole account JSON under USER_ACCOUNT; individual fields are read back by key
        // through getUserAccountString.
        HitomeboPreference.setUserObject(con, HitomeboPreference.USER_ACCOUNT, account);
    }

    public static String getUserAccountString(Context con, String key) {
        return HitomeboPreference.getUserDataAccountString(con, key);
    }

    /**
     * 画面の幅高さを取得
     */
    public static int[] getWH(Activity activity) {
        // Returns {width, height} in pixels of the activity's default display.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * 画面幅(px)を取得
     */
    public static int getDeviceDpi(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Timber.d("width:" + metrics.widthPixels);
        // The value returned is the display width in pixels, not a density figure.
        return metrics.widthPixels;
    }

    public static float getDpi(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Width divided by xdpi gives the physical width in inches, which is then scaled by
        // density; for example 1080 px at 440 xdpi with density 2.75 gives about 2.45 × 2.75 ≈
        // 6.75.
        return (metrics.widthPixels / metrics.xdpi) * metrics.density;

    }


    /**
     * 　TimestampをCalendarに変換してから時間表示
     */
    public static CharSequence getTimeText(Context context, int time) {

        CharSequence date = "";
        // time is in seconds since the epoch, and 0 means no date, which shows the no_date string
        // resource instead.
        if (time == 0) {
            date = context.getResources().getString(R.string.no_date);
        } else {
            Calendar calendar = Calendar.getInstance();
            // Casting to long before multiplying keeps the milliseconds from overflowing int,
            // since current second counts times 1000 exceed the int range; "kk" prints hours as
            // 1–24.
            calendar.setTimeInMillis((long) time * 1000L);
            date = DateFormat.format("yyyy/MM/dd kk:mm", calendar);
        }
        return date;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocalLanguage() {
        String lang = getLanguage();
        Timber.d("====lang:" + lang);
        // その他
        String ret = "en";
        // Only Japanese maps to "ja"; every other language code, such as "fr", falls back to "en".
        if (lang.equals("ja")) {
            //日本語
            ret = "ja";
        }
        return ret;
    }

    /**
     * Opens WebViewActivity in MODE_PUSH_NOTIFICATION, reusing an existing instance through
     * CLEAR_TOP. The intent fires only once and carries the newest push's extras.
     */
    public static PendingIntent getPushIntent(Context con, String type, String cid) {
        Intent intent = new Intent(con, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mode", WebViewActivity.MODE_PUSH_NOTIFICATION);
        intent.putExtra("type", type);
        // cid is added only when it is non-null and non-empty, so the receiver sees the extra as
        // absent rather than as an empty string.
        if (!(cid == null || cid.equals(""))) {
            intent.putExtra("cid", cid);
        }
        return PendingIntent.getActivity(con, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * 接続エラー
     */
    public static boolean AlertDialogConnectionError(Context con, int code) {

        // Returns true only when a dialog was shown; codes outside the listed ones, such as 401 or
        // 502, return false and leave the handling to the caller.
        boolean check = false;

        // Every 3xx code shares one message, and the actual code is passed as a format argument so
        // it appears in the text.
        if (code >= 300 && code < 400) {

            AlertDialogMessageClose(con, con.getString(R.string.error_alert3xx, code));
            check = true;

        } else if (code == 400) {

            AlertDialogMessageClose(con, con.getString(R.string.error_alert400, code));
            check = true;

        } else if (code == 404) {

            AlertDialogMessageClose(con, con.getString(R.string.error_alert404, code));
            check = true;

        } else if (code == 405) {

            AlertDialogMessageClose(con, con.getString(R.string.error_alert405, code));
            check = true;

        } else if (code == 500) {

            AlertDialogMessageClose(con, con.getString(R.string.error_alert500, code));
            check = true;

        } else if (code == 503) {

            AlertDialogMessageClose(con, con.getString(R.string.error_alert503, code));
            check = true;

        }

        return check;
    }

    public static void AlertDialogMessageClose(Context con, String error) {
        AlertDialog.Builder alert = new AlertDialog.Builder(con);
        alert.setMessage(error);
        // A null listener means the button only dismisses the dialog.
        alert.setPositiveButton(R.string.close, null);
        alert.show();
    }


    /**
     * 時間処理
     */
    public static String getMapWindowTime(int time_entry) {

        String time_str = "";
        //経過時間を求める
        Long time = Calendar.getInstance().getTimeInMillis() / 1000L;

        Timber.d("====time:" + time_entry + "/" + time);
        // Seconds elapsed since time_entry; a negative difference, where the entry is later than
        // now, also takes the first branch.
        int length = (int) (time - time_entry);
        if (length < 3600) {
            // Integer division truncates. For example, 30 s gives 0, which is raised to "1分前",
            // and 150 s gives "2分前".
            int t = length / 60;
            if (t == 0) {
                t = 1;
            }
            time_str = t + "分前";


        } else if (length < 86400) {
            // Whole hours, truncated; for example 7,200–10,799 seconds all give "2時間前".
            time_str = length / 3600 + "時間前";
        } else if (length < 259200) {
            // Covers 1 to 2 days (86,400–259,199 s); anything from 3 days on gets the fixed "3日以上"
            // text.
            time_str = length / 86400 + "日前";
        } else {
            time_str = "3日以上";
        }
        Timber.d("======timediff:" + length + "    entry:" + time_entry + "     time:" + time);

        return time_str;
    }


    /**
     * 履歴用
     */
    public static String getHistoryTime(String time) {
        // If parsing fails, the input string is returned unchanged; parse reads only a leading
        // match, so trailing text such as seconds is ignored.
        String ret = time;
        try {
            Timber.d("====time:" + time);
            // Parsing and formatting use the same default time zone, so the wall-clock time is
            // kept and only the separators change from "-" and "T" to "/" and a space.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(time);
            ret = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getAcquiredTime() {
        String ret = "";
        try {
            // "ZZ" appends the numeric zone offset in the form "+0900".
            ret = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ")
                    .format(new Date());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getAcquiredTime(String pass) {
        String ret = "";
        try {
            // If getDate cannot parse pass it returns null, formatting then throws, and the empty
            // string is returned.
            ret = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ")
                    .format(getDate(pass));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Tries three patterns in order: colon-separated date parts, the ISO form with "T", then dash
     * date with a space; returns null if none matches.
     */
    public static Date getDate(String dt) {
        Date ret = null;
        try {
            Timber.d("====getDate:" + dt);
            ret = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
                    .parse(dt);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                ret = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .parse(dt);

            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    ret = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .parse(dt);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return ret;
    }


    /**
     * dp px変換処理
     */
    public static int getDp(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Multiplies the argument by the display density and truncates, so 10 at density 3.0 gives
        // 30 and 10 at density 1.5 gives 15.
        int pixels = (int) (scale * px);
        return pixels;
    }

    /**
     * 桁数に応じた表記
     */
    public static String getKetaString(Context con, int count, int string_id) {
        String ret = "";
        try {

            // Clamping caps the largest output at "9999.9K".
            if (count > 9999999) {
                count = 9999999;
            }

            String str = String.valueOf(count);
            int len = str.length();
            // Under four digits the string resource is formatted with count; exactly four digits,
            // such as 1234, is shown as raw digits; five or more become thousands with one
            // decimal, so 12,345 gives "12.3K".
            if (len < 4) {

                ret = con.getString(string_id, count);

            } else if (len == 4) {

                ret = str;

            } else if (len > 4) {

                float thousands = (float) count / 1000;
                // Building the BigDecimal from the float's string form makes FLOOR cut the printed
                // decimal, for example 9999.999 to 9999.9, rather than the binary float value.
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(thousands));
                bigDecimal = bigDecimal.setScale(1, RoundingMode.FLOOR);
                str = bigDecimal + "K";

                ret = str;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * ファイル削除
     */
    public static boolean deleteFile(File file) {
        try {
            // Returns false when the file is missing or could not be removed, as well as on an
            // exception.
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getFilePath(Context con) {
        String filename;

        // mkdir creates only the last folder level and its result is ignored.
        File picDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        // フォルダー作成
        if (!picDir.exists()) {
            picDir.mkdir();
        }
        // The name holds only the day of the month and the time down to seconds, so two calls
        // within the same second yield the same path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss",
                Locale.US);
        Date date = new Date(System.currentTimeMillis());
        filename = dateFormat.format(date);
        String camera = String.format("%s/%s.jpg", picDir.getPath(), filename);

        Timber.d("====filePath:" + camera);
        Timber.d("==========camera:" + camera);

        return camera;
    }

    public static String getFileTempPath(Context con) {
        String fullpath = "";
        // The storage state is only logged; the path is returned whatever the state is.
        String state = Environment.getExternalStorageState();

        File path = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "temp");
        // フォルダー作成
        if (!path.exists()) {
            path.mkdir();
            Timber.d("========make+" + state);
        } else {
            Timber.d("========" + state);
        }

        // The name is fixed, so each capture overwrites the previous temp image.
        fullpath = path.getPath() + "/temp.jpg";

        return fullpath;
    }

    private static void registerDatabase(Context con, String filepath) {
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = con.getContentResolver();

        values.put("mime_type", "image/jpeg");
        // The _data column points the MediaStore row at the file path so gallery apps can list the
        // image.
        values.put("_data", filepath);

        contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static boolean checkTempFile() {
        // Same location that getFileTempPath returns.
        File path = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "temp/temp.jpg");

        if (!path.exists()) {
            Timber.d("========cehck_none");
            return false;
        } else {
            Timber.d("========check_aru");
            return true;
        }
    }

    public static void deleteTempFile() {
        File path = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "temp/temp.jpg");

        if (!path.exists()) {
            Timber.d("========delete_none");
        } else {
            path.delete();
            Timber.d("========delete");
        }
    }

    public static void moveFile(Context con) {

        File tmp = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "temp/temp.jpg");
        // getFilePath also creates the DCIM/Camera folder if it is missing.
        File dest = new File(getFilePath(con));

        Timber.d("==========movefile:" + tmp.getPath() + "/"
                + dest.getPath());
        try {

            if (tmp.renameTo(dest)) {
                Timber.d("==========成功" + tmp.getPath() + "/"
                        + dest.getPath());
            } else {
                Timber.d("==========失敗");
            }

            // Registration runs whether or not renameTo succeeded.
            registerDatabase(con, dest.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * URI取得
     */
    public static Uri getCameraUri(Context con, String path) {

        File file = new File(path);
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", and the path must lie inside that provider's configured paths, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(con,
                con.getPackageName() + ".fileprovider", file);
        return uri;
    }


    /**
     * App内に保存
     */
    public static void saveAppliFile(Context context, Bitmap bitmap,
                                     String filename) {

        FileOutputStream output = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name; the bitmap is written as JPEG
            // at quality 80 and the compress result is not checked.
            output = context.openFileOutput(filename, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);

        } catch (FileNotFoundException e) {
            // 保存できなければ何もしない
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap loadApplFileBitmap(Context context, String filename) {

        Bitmap bitmap = null;
        try {
            // A missing file raises FileNotFoundException and yields null, and an undecodable file
            // also leaves null.
            FileInputStream input = context.openFileInput(filename);
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            // ファイルがなければnullを返す
        }

        return bitmap;
    }

    /**
     * Clears the DCIM temp image and both private JPEGs; Context.deleteFile returns false for
     * files that do not exist instead of throwing.
     */
    public static void deleteCameraFile(Context con) {
        try {
            def.deleteTempFile();
            con.deleteFile(def.FILE_THUM);
            con.deleteFile(def.FILE_ORIGINAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getAppliImage(Context con, String filename) {

        File f = null;

        try {
            // Returns the File in the app's private files folder whether or not it exists; callers
            // must check exists themselves.
            f = con.getFileStreamPath(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }



    /**
     * パーミッション許可されていないときにアラートをだす
     */
    public static void permissionAlertDialogSettings(final Context context, int message_id) {

        // The only button opens this app's system details screen; there is no negative button.
        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(context.getString(message_id)).setPositiveButton("設定する", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final String packageName = context.getPackageName();

                // アプリの詳細設定画面へ遷移
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + packageName));

                context.startActivity(intent);

                // 遷移アニメーションなし
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }).create();
        alertDialog.show();
    }

    public static int getScreenWidth(Context con) {
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        // Reports the default display size in pixels; getScreenHeight below reads the y value of
        // the same measurement.
        disp.getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Context con) {
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        return size.y;
    }


}
