/*
 * Turns Firebase Cloud Messaging traffic into local notifications for the app. A refreshed
 * registration token is passed on to def.setDeviceToken. For each incoming message, the title,
 * body and the "type" and "cid" data values are read, and the type picks which screen the
 * notification opens. Most paths build a PendingIntent and post it through notification_set under
 * one fixed id; web-view types get their PendingIntent from def.getPushIntent, and the two column
 * comment types hand off to StartActivity instead. A failure while reading or routing falls back
 * to a notification whose title and text are both the app name.
 */
package extra.firebase;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.MainActivity;
import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.ColumnActivity;
import tv.selrerix.ad.hitomebo.activity.HelloActivity;
import tv.selrerix.ad.hitomebo.activity.HistoryActivity;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomActivity;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomHelloActivity;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;

/**
 * Extends FirebaseMessagingService so the Firebase library drives onNewToken and
 * onMessageReceived; the class keeps no fields, so each callback works only from its arguments and
 * the app's resources.
 */
public class HitomeboFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Timber.d("====test onNewToken");
        // The new token is handed over with this service as the Context; nothing else is done with
        // it here.
        def.setDeviceToken(this, token);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The sender is only written to the log.
        String from = remoteMessage.getFrom();
        {
            Map data = remoteMessage.getData();
            Timber.d("====Push forground");

            Timber.d("====from:" + from);
            String title = "";
            // A data-only message has no notification part, so getNotification() returns null and
            // getTitle() throws; the catch below then uses the app name. A present but null or ""
            // title also becomes the app name.
            try {
                title = remoteMessage.getNotification().getTitle();

                if (title == null || title.equals("")) {
                    title = getResources().getString(R.string.app_name);
                }
            } catch (Exception e) {
                try {
                    title = getResources().getString(R.string.app_name);
                    e.printStackTrace();
                } catch (Exception e2) {
                    // Reached only if even reading the app name failed; one more attempt posts an
                    // app-name notification and the method stops without routing.
                    sendNotification(getString(R.string.app_name), getString(R.string.app_name));
                    e2.printStackTrace();
                    return;
                }
            }
            String message;
            try {

                // Like the title, this throws for a message without a notification part, and the
                // outer catch then posts the app-name notification.
                message = PushManager.getPushMessage(remoteMessage);
                if (data != null) {
                    // getData returns null for an absent key, so either value may be null. A null
                    // type makes the String switch throw NullPointerException, which ends in the
                    // outer catch's app-name fallback.
                    String type = PushManager.getData(data, "type");
                    String strCid = PushManager.getData(data, "cid");
                    Timber.d("====data:" + data.toString());
                    Timber.d("====type:" + type + "\tcid:" + strCid);
                    // The same grouping of types appears in PushManager.bootPush, which opens
                    // these destinations directly rather than through a notification.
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
                            // Web-view types get their PendingIntent from def.getPushIntent, built
                            // from the type and cid.
                            sendWebview(title, message, type, strCid);
                            break;
                        case PushManager.columnComment:
                            // These two types start a screen through StartActivity and post no
                            // notification from this method.
                            StartActivity.ColumnComment(this, strCid, true);
                            break;
                        case PushManager.columnCommentResponses:
                            StartActivity.MeetingRoomColumnComment(this, strCid, true);
                            break;
                        case PushManager.history:
                            Intent intent = new Intent(this, HistoryActivity.class);
                            // NEW_TASK is needed because the launch comes from outside any
                            // activity, and CLEAR_TASK empties the target task so the opened
                            // screen is its only one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Request code 0 with FLAG_UPDATE_CURRENT means an earlier pending
                            // intent for the same activity is reused with its extras replaced;
                            // FLAG_ONE_SHOT lets it fire once.
                            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            notification_set(contentIntent, title, message);
                            break;
                        case PushManager.episodeDetail: {
                            Intent intent1 = new Intent(this, MeetingRoomActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // MeetingRoomActivity gets "mode" as the int 0 here but as the String
                            // "push" in the comment case, so the two launches differ by the
                            // extra's type and value.
                            intent1.putExtra("mode", 0);
                            if (strCid != null) {
                                intent1.putExtra("episode_id", strCid);
                            }
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            notification_set(pendingIntent, title, message);
                            break;
                        }
                        case PushManager.comment: {
                            Intent intent1 = new Intent(this, MeetingRoomActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            if (strCid != null) {
                                intent1.putExtra("episode_id", strCid);
                            }
                            intent1.putExtra("mode", "push");
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            notification_set(pendingIntent, title, message);
                            break;
                        }
                        case PushManager.column: {
                            Intent intent1 = new Intent(this, ColumnActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            notification_set(pendingIntent, title, message);
                            break;
                        }
                        case PushManager.hello:
                        case PushManager.helloEpisode: {
                            Intent intent1 = new Intent(this, HelloActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent1.putExtra("push", true);
                            if (strCid != null) {
                                // A cid such as "42" becomes the int 42; a non-numeric cid throws
                                // NumberFormatException, caught by the outer catch, while a null
                                // cid just leaves the extra out.
                                intent1.putExtra("user_id", Integer.parseInt(strCid));
                            }
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            notification_set(pendingIntent, title, message);
                            break;
                        }
                        case PushManager.helloEpisodeComment: {
                            Intent intent1 = new Intent(this, MeetingRoomHelloActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            if (strCid != null) {
                                intent1.putExtra("user_id", Integer.parseInt(strCid));
                            }
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            notification_set(pendingIntent, title, message);
                            break;
                        }
                        // The "episode" type and any unrecognised type open MainActivity through
                        // sendNotification.
                        case PushManager.episode:
                        default:
                            sendNotification(title, message);
                            break;
                    }
                } else {
                    sendNotification(title, message);
                }
            } catch (Exception e) {
                // Both the title and the text are the app name, since the real values may be what
                // failed.
                sendNotification(getString(R.string.app_name), getString(R.string.app_name));
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(String title, String message) {

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        notification_set(contentIntent, title, message);
    }

    private void sendWebview(String title, String mes, String type, String id) {
        notification_set(def.getPushIntent(this, type, id), title, mes);
    }

    /**
     * mes1 is the title, and mes2 is both the text and the ticker. On SDK 21 and later the builder
     * gets a channel id and a large icon decoded from the launcher icon; below 21 it uses no
     * channel and only the launcher icon as the small icon.
     */
    private void notification_set(PendingIntent intent, String mes1, String mes2) {


        Context context = getApplicationContext();
        android.app.Notification notification;
        //API26 oreo
        if (Build.VERSION.SDK_INT >= 26) {
            Timber.d("======きてるよー");
            PendingIntent pending = intent;
            // The channel id is read from the default_notification_channel_id string; on API 26
            // and later a notification shows only if a channel with that id exists, and this class
            // never creates one.
            notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.default_notification_channel_id))
                    .setSmallIcon(R.mipmap.notify_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pending)
                    .setContentTitle(mes1)
                    .setContentText(mes2)
                    .setTicker(mes2)
                    .build();
            //API21~25 lollipop
        } else if (Build.VERSION.SDK_INT >= 21) {
            Timber.d("======きてるよー");
            PendingIntent pending = intent;
            notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.default_notification_channel_id))
                    .setSmallIcon(R.mipmap.notify_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pending)
                    .setContentTitle(mes1)
                    .setContentText(mes2)
                    .setTicker(mes2)
                    .build();
        } else {
            //それ以下は知らん
            Timber.d("======きてるよー");
            PendingIntent pending = intent;
            // The single-argument builder sets no channel, which is enough before API 26.
            notification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pending)
                    .setContentTitle(mes1)
                    .setContentText(mes2)
                    .setTicker(mes2)
                    .build();
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(getApplicationContext());
        // Using the fixed id 1 means each new notification replaces the one still showing rather
        // than stacking.
        manager.notify(1, notification);
    }
}
