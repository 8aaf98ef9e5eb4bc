/*
 * Stores app settings in one SharedPreferences file in two ways. Plain typed values sit under
 * their own keys, and a single JSON object of user data is kept as a string under DATA_USER. The
 * JSON side is loaded lazily into the static user_data cache on first use, and every write
 * replaces the whole stored string, so all readers and writers in the process share that one
 * object. The public string constants are key names for both stores. Failures inside the JSON
 * helpers are caught and printed, and the getter returns its default.
 */
package tv.selrerix.ad.hitomebo.lib;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import timber.log.Timber;

public class HitomeboPreference {
    /**
     * These are the preference file name and the key that holds the serialized user JSON.
     */
    private static String DATA_NAME = "hitomebo_data";
    private static String DATA_USER = "user_data";

    public static String SESSION = "session";
    public static String DEVICE_TOKEN = "device_token";

    public static String LAST_MAP_LAT = "map_lat";
    public static String LAST_MAP_LON = "map_lon";
    public static String LAST_MAP_ZOOM = "map_zoom";
    public static String USER_ID = "user_id";
    public static String USER_TOKEN = "user_token";
    public static String USER_SEX = "user_sex";
    public static String USER_ACCOUNT = "user_account";
    public static String USER_YMSES = "ymses";
    public static String USER_HITOMEBO_POSTING = "hitomebo_posting";

    public static String ADJUST = "adjust";
    public static String LAST_SWITCH_LAT = "last_lat";
    public static String LAST_SWITCH_LON = "last_lon";
    public static String LAST_SWITCH_ZOOM = "last_zoom";
    public static String LAST_SWITCH = "last_switch";
    public static String LAST_SWITCH2 = "last_switch2";
    public static String UIID = "uiid";
    public static String LAST_HISTORY_ID = "last_history_id";
    public static String LAST_BOOT_TIME = "last_boot_time";

    public static String HELP_WORLD = "help_world";
    public static String HELP_HISTORY = "help_history";
    public static String HELP_COLUMN = "help_column";
    public static String HELP_LIFE = "help_life";
    public static String HELP_SWITCH = "help_switch";
    public static String HELP_EPISODE_SEND = "help_episode_send";

    private static SharedPreferences GetPreference(Context activity) {
        return activity.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Process-wide cache of the user JSON, null until a method loads it. Once set it is not
     * reloaded, so writes that bypass these methods are not seen.
     */
    public static JSONObject user_data;


    /**
     * The cache is replaced before writing, so it holds obj even if the commit fails. commit
     * writes synchronously and its result is ignored.
     */
    private static void setUserData(Context activity, JSONObject obj) {
        try {
            user_data = obj;
            SharedPreferences pref = GetPreference(activity);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(DATA_USER, obj.toString());
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setUserData(Context activity, String key, String value) {
        try {
            // An empty stored string starts a fresh object instead of failing to parse.
            if (user_data == null) {
                String obj = getUserData(activity);
                user_data = obj.equals("") ? new JSONObject() : new JSONObject(obj);
            }
            // Values go in as JSON strings. getUserDataInt still reads "5" as 5, because the JSON
            // getters convert numeric text.
            user_data.put(key, value);
            setUserData(activity, user_data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //ネストが一つめまではOK。二重ネストはあきらめ。
    public static void setUserObject(Context activity, String key, JSONObject dest) {
        try {
            if (user_data == null) {
                String obj = getUserData(activity);
                user_data = obj.equals("") ? new JSONObject() : new JSONObject(obj);
            }
            user_data.put(key, dest);
            setUserData(activity, user_data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty string when nothing has been saved yet.
     */
    private static String getUserData(Context activity) {
        return GetPreference(activity).getString(DATA_USER, "");
    }

    public static String getUserDataString(Context activity, String key) {
        String value = "";
        try {
            if (user_data == null) {
                String obj = getUserData(activity);
                if (obj.equals("")) {
                    user_data = new JSONObject();
                } else {
                    user_data = new JSONObject(obj);
                }
            }

            // isNull is true both for a missing key and for a JSON null, so either case gives the
            // empty default.
            if (!user_data.isNull(key)) {
                value = user_data.getString(key);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    public static int getUserDataInt(Context activity, String key) {
        int value = -1;
        try {
            if (user_data == null) {
                String obj = getUserData(activity);
                if (obj.equals("")) {
                    user_data = new JSONObject();
                } else {
                    user_data = new JSONObject(obj);
                }
            }
            Timber.d("====user_data:" + user_data.toString());
            // Looks at the top level first, then inside USER_ACCOUNT. With
            // {"user_account":{"user_id":7}}, a request for USER_ID returns 7; if neither level
            // holds the key, -1 comes back.
            if (!user_data.isNull(key)) {
                value = user_data.getInt(key);
            } else if (!user_data.isNull(USER_ACCOUNT)) {
                JSONObject account = user_data.getJSONObject(USER_ACCOUNT);
                if (!account.isNull(key)) {
                    value = account.getInt(key);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    // user_account内のboolean値を取得
    public static boolean getUserDataAccountBoolean(Context activity, String key) {
        boolean value = false;
        try {
            if (user_data == null) {
                String obj = getUserData(activity);
                if (obj.equals("")) {
                    user_data = new JSONObject();
                } else {
                    user_data = new JSONObject(obj);
                }
            }
            Timber.d("====user_data:" + user_data.toString());
            // When an account object exists, the key is read only from it. Without one, the top
            // level is tried, and a missing key there throws and falls back to false.
            if (!user_data.isNull(USER_ACCOUNT)) {
                JSONObject account = user_data.getJSONObject(USER_ACCOUNT);
                if (!account.isNull(key)) {
                    value = account.getBoolean(key);
                }
            } else {
                value = user_data.getBoolean(key);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    // user_account内のboolean値を更新（キーが既にある場合のみ）
    public static void setUserDataAccountBoolean(Context activity, String key, boolean value) {
        try {
            if (user_data == null) {
                // When nothing is stored, parsing the empty string throws. The call then ends in
                // the catch, with user_data still null and nothing written.
                user_data = new JSONObject(getUserData(activity));
            }
            if (user_data != null && user_data.has(USER_ACCOUNT) && !user_data.isNull(USER_ACCOUNT)) {
                JSONObject account = user_data.getJSONObject(USER_ACCOUNT);
                // Only a key that already holds a non-null value is updated; new keys are not
                // added here.
                if (!account.isNull(key)) {
                    account.put(key, value);
                    user_data.put(USER_ACCOUNT, account);
                    setUserData(activity, user_data);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getUserDataAccountString(Context activity, String key) {
        String value = "";
        try {
            if (user_data == null) {
                String obj = getUserData(activity);
                if (obj.equals("")) {
                    user_data = new JSONObject();
                } else {
                    user_data = new JSONObject(obj);
                }
            }

            if (user_data.has(USER_ACCOUNT) && !user_data.isNull(USER_ACCOUNT)) {
                JSONObject account = user_data.getJSONObject(USER_ACCOUNT);
                if (!account.isNull(key)) {
                    // The value is read as an int and turned into text, so 2 becomes "2"; a
                    // non-numeric value throws and leaves the empty string.
                    value = String.valueOf(account.getInt(key));
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    public static JSONObject getUserObject(Context activity, String key) {
        JSONObject value = null;
        try {
            if (user_data == null) {
                String obj = getUserData(activity);
                if (obj.equals("")) {
                    user_data = new JSONObject();
                } else {
                    user_data = new JSONObject(obj);
                }
            }
            if (!user_data.isNull(key)) {
                // The nested object comes from the cache itself. Changing it changes the cache,
                // but the change is saved only on the next user-data write.
                value = user_data.getJSONObject(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Typed values live beside the user JSON in the same file, each under its own key, and each
     * write is committed at once.
     */
    public static void setDataInt(Context activity, String key, int value) {
        SharedPreferences pref = GetPreference(activity);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as 0. getDataFloat and getDataString likewise default to 0 and the empty
     * string.
     */
    public static int getDataInt(Context activity, String key) {
        SharedPreferences pref = GetPreference(activity);
        return pref.getInt(key, 0);
    }

    public static void setDataFloat(Context activity, String key, Float value) {
        SharedPreferences pref = GetPreference(activity);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static Float getDataFloat(Context activity, String key) {
        SharedPreferences pref = GetPreference(activity);
        return pref.getFloat(key, 0);
    }

    public static void setDataString(Context activity, String key, String value) {
        SharedPreferences pref = GetPreference(activity);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getDataString(Context activity, String key) {
        SharedPreferences pref = GetPreference(activity);
        return pref.getString(key, "");
    }
}
