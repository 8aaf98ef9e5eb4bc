/*
 * Holds the push "type" values that both the messaging service's switch and bootPush match on,
 * plus helpers for reading an incoming message. The service calls getPushMessage and getData while
 * building a notification. bootPush instead opens a screen directly from a type and cid through
 * StartActivity, using the same grouping of types, and it catches nothing, so its exceptions reach
 * the caller.
 */
package extra.firebase;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import tv.selrerix.ad.hitomebo.lib.StartActivity;

public class PushManager {
    public static final String episode = "episode";
    public static final String comment = "comment";
    public static final String column = "column";
    public static final String hello = "hello";
    public static final String helloEpisode = "hello_episode";
    public static final String helloEpisodeComment = "hello_episode_comment";

    public static final String news = "news";
    public static final String columnDetail = "column_detail";
    public static final String notice = "notice";
    public static final String data = "data";
    public static final String dataDetail = "data_detail";
    public static final String menu = "menu";
    public static final String profile = "profile";
    public static final String step = "step";
    public static final String help = "help";
    public static final String columnComment = "column_comment";
    public static final String columnCommentResponses = "column_comment_responses";
    public static final String episodeDetail = "episode_detail";
    public static final String history = "history";

    /**
     * This throws NullPointerException when the message has no notification part; callers rely on
     * a surrounding catch.
     */
    public static String getPushMessage(RemoteMessage remoteMessage){
        return remoteMessage.getNotification().getBody();
    }

    /**
     * Returns null for a missing key. The raw Map value is cast, so a non-String value would throw
     * ClassCastException.
     */
    public static String getData(Map data, String key){
        String value = null;
        if(data.containsKey(key)){
            value = (String) data.get(key);
        }
        return  value;
    }

    /**
     * A null type throws NullPointerException at the switch. The hello types need a numeric cid:
     * "12" opens user 12, while null or "abc" throws NumberFormatException.
     */
    public static void bootPush(Context context, String type, String strCid) {
        switch (type) {
            //webview
            case PushManager.news:
            case PushManager.columnDetail:
            case PushManager.notice:
            case PushManager.data:
            case PushManager.dataDetail:
            case PushManager.menu:
            case PushManager.profile:
            case PushManager.step:
            case PushManager.help:
                StartActivity.Webview(context, 10, type, strCid);
                break;
            case PushManager.columnComment:
                StartActivity.ColumnComment(context, strCid, true);
                break;
            case PushManager.columnCommentResponses:
                StartActivity.MeetingRoomColumnComment(context, strCid, true);
                break;

            case PushManager.history:
                StartActivity.History(context);
                break;
            case PushManager.episodeDetail: {
                StartActivity.Episode(context, 0, strCid, true, true, true);
                break;
            }
            case PushManager.comment: {
                StartActivity.MeetingRoom(context, strCid, true);
                break;
            }
            case PushManager.column: {
                StartActivity.Column(context);
                break;
            }
            case PushManager.hello:
            case PushManager.helloEpisode: {
                StartActivity.Hello(context, Integer.parseInt(strCid), true, true);
                break;
            }
            case PushManager.helloEpisodeComment: {
                StartActivity.HelloComment(context, Integer.parseInt(strCid));
                break;
            }
            case PushManager.episode:
            // The "episode" type and any unrecognised type go to StartActivity.Hitomebo with 0.
            default:
                StartActivity.Hitomebo(context, 0);
                break;
        }
    }
}
