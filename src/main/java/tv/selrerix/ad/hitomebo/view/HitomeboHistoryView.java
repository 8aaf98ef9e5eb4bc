/*
 * Polls a history-notice endpoint once a minute and slides the newest entry into a banner on the
 * map screen, or swaps it for a newer one. init must run first: it finds touchView, creates the
 * Volley queue and starts the Timer, whose task hops to the UI thread and calls getConnection. The
 * first entry of a non-empty response becomes item, and start_animation decides whether to open,
 * swap or do nothing. It compares item.id with old_id, the item last animated in, and with the id
 * that outAnimation stored in preferences. view_init binds item into the child views and click
 * handlers, and each handler slides the banner out.
 */
package tv.selrerix.ad.hitomebo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.ColumnCommentActivity;
import tv.selrerix.ad.hitomebo.activity.HitomeboActivity;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomActivity;
import tv.selrerix.ad.hitomebo.activity.WebViewActivity;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.ResponseHistoryNew;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.HistoryNew;

public class HitomeboHistoryView extends LinearLayout {
    private RequestQueue mQueue;
    /**
     * Null until startTimer runs; stopTimer cancels it and resets it to null.
     */
    private Timer timer = null;
    private LinearLayout touchView;
    private HistoryNew item;
    /**
     * Id of the item last passed to inAnimation, or 0 before any. outAnimation writes it to
     * preferences as LAST_HISTORY_ID.
     */
    private int old_id = 0;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * view. The listeners and the response callback post their UI work through it.
     */
    private Handler handler = new Handler();
    /**
     * Gate toggled by viewInitClose and viewInitOpen. While it is false, start_animation will not
     * open a hidden banner, but it can still swap one that is already visible.
     */
    public boolean view_mode = true;

    /**
     * Used by the close, body and relation click handlers. Once the slide-out ends, touchView is
     * hidden and the banner stays closed until a poll brings an id that passes start_animation's
     * checks.
     */
    public Animation.AnimationListener closeAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            Timber.d("=====end");
            handler.post(new Runnable() {
                public void run() {
                    touchView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            setVisibility(View.VISIBLE);
        }
    };

    /**
     * Used when a new item replaces one already on screen. After the slide-out it rebinds the
     * views to the current item and slides them back in.
     */
    public Animation.AnimationListener closeVisibleAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            Timber.d("=====end");
            handler.post(new Runnable() {
                public void run() {
                    // view_init must run before inAnimation so the views show the new item before
                    // inAnimation records its id in old_id.
                    view_init();
                    inAnimation();
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            setVisibility(View.VISIBLE);
        }
    };

    public HitomeboHistoryView(Context context) {
        super(context);
    }
    public HitomeboHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HitomeboHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs the layout children inflated, because touchView comes from findViewById. Until init
     * runs, touchView is null and start_animation would throw.
     */
    public void init() {
        HitomeboHistoryView.this.setVisibility(View.VISIBLE);
        this.touchView = (LinearLayout) this.findViewById(R.id.history_touch_view);
        // The queue is created before startTimer because the first timer tick has a delay of 0 and
        // calls getConnection at once.
        mQueue = Volley.newRequestQueue(this.getContext());
        startTimer();
    }

    public void startTimer() {
        this.timer = new Timer();
        // Runs every 60000 ms at a fixed rate on the Timer's own thread. It therefore casts the
        // context to Activity and uses runOnUiThread, and a non-Activity context makes that cast
        // throw on the Timer thread.
        this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        Timber.d("=====timer");
                        getConnection();
                    }
                });
            }
        }, 0, 60000);
    }

    /**
     * True only when the host HitomeboActivity shows the map. Any other host context throws
     * ClassCastException.
     */
    public boolean getListModeMap() {
        return ((HitomeboActivity)getContext()).screen_mode == HitomeboActivity.MODE_MAP;
    }

    /**
     * A second call does nothing because timer is already null. Requests already in the queue can
     * still deliver responses.
     */
    public void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Needs a non-null item. It records item.id in old_id, then plays the translate and alpha
     * in-animations together, and setFillAfter keeps their end state once they finish.
     */
    public void inAnimation() {
        old_id = item.id;
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        Animation animationTranslate;
        Animation animationAlpha;
        animationTranslate = AnimationUtils.loadAnimation(getContext(), R.anim.hitomebo_history_trans_in);
        animationAlpha = AnimationUtils.loadAnimation(getContext(), R.anim.hitomebo_history_alpha_in);
        animationSet.addAnimation(animationTranslate);
        animationSet.addAnimation(animationAlpha);
        this.startAnimation(animationSet);
    }

    /**
     * Saves old_id as LAST_HISTORY_ID before animating out, so a later poll skips that item. For
     * example, if item 42 is closed, 42 is stored: a response that again starts with 42 is
     * ignored, while one starting with 43 is shown.
     */
    public void outAnimation(Animation.AnimationListener listener) {
        HitomeboPreference.setDataInt(getContext(), HitomeboPreference.LAST_HISTORY_ID, this.old_id);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        Animation animationTranslate;
        Animation animationAlpha;
        animationTranslate = AnimationUtils.loadAnimation(getContext(), R.anim.hitomebo_history_trans_out);
        animationAlpha = AnimationUtils.loadAnimation(getContext(), R.anim.hitomebo_history_alpha_out);
        animationSet.addAnimation(animationTranslate);
        animationSet.addAnimation(animationAlpha);
        animationSet.setAnimationListener(listener);
        this.startAnimation(animationSet);
    }

    /**
     * Sends a GET whose JSON body is built from an empty map. ResponseHistoryNew parses the
     * response using the same queue. Any exception while parsing or logging is printed and that
     * response is dropped. Network errors are only logged, and the next timer tick tries again.
     */
    public void getConnection() {
        HashMap<String, String> params = new HashMap<String, String>();
        String url = def.getUrl(getContext(), HitomeboURL.TYPE_HISTORY_NOTICE);
        Timber.d("====url:" + url);
        JSONObject jsonRequest = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    final ResponseHistoryNew con_history = new ResponseHistoryNew(getContext(), response, mQueue);
                    Timber.d("====len:" + con_history.history_list.size());
                    Timber.d(response.toString(4));
                    handler.post(new Runnable() {
                        public void run() {
                            // An empty list leaves item and the banner as they were.
                            if (con_history.history_list.size() > 0) {
                                item = con_history.history_list.get(0);
                                start_animation();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.d("====test2");
            }
        });
        mQueue.add(jsonObjectRequest);
    }

    public void start_view() {
        view_init();
        inAnimation();
    }

    /**
     * Acts only for an item whose id differs from the stored one, and only on the map screen. If
     * hidden and allowed, it shows the item. If another item is showing, it slides out and then
     * back in with the new item.
     */
    public void start_animation() {
        final int last_id = HitomeboPreference.getDataInt(getContext(), HitomeboPreference.LAST_HISTORY_ID);
        // Traced with LAST_HISTORY_ID 42 and old_id 42, and a poll returning 43. On the map, a
        // hidden banner with view_mode true opens with 43. A visible banner slides out and back in
        // with 43. If the visible banner already shows 43, nothing happens. item itself was
        // replaced before this call even when nothing animates.
        if (item != null && item.id != last_id) {
            if (getListModeMap() == true) {
                if (touchView.getVisibility() == View.GONE && view_mode == true) {
                    start_view();
                } else if (touchView.getVisibility() == View.VISIBLE && item.id != old_id) {
                    this.outAnimation(closeVisibleAnimationListener);
                }
            }
        }
    }

    /**
     * Hides touchView at once, with no animation, and blocks later opens until viewInitOpen. The
     * timer keeps polling. The catch covers touchView still being null before init.
     */
    public void viewInitClose() {
        try {
            view_mode = false;
            touchView.setVisibility(GONE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only re-enables opening. Nothing is shown until a later poll passes start_animation's
     * checks.
     */
    public void viewInitOpen() {
        view_mode = true;
    }

    /**
     * Needs a non-null item. Each call replaces every click listener set below. The handlers read
     * the item field when clicked, not when bound, so a later poll that replaces item changes what
     * they act on.
     */
    public void view_init() {
        touchView.setVisibility(VISIBLE);
        HitomeboHistoryView.this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Timber.d("====action:" + item.action);
                    // An exception from item.onClick is printed, and the banner still slides out
                    // below.
                    item.onClick((Activity) HitomeboHistoryView.this.getContext(), 2);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                HitomeboHistoryView.this.outAnimation(HitomeboHistoryView.this.closeAnimationListener);
            }
        });
        ((TextView) this.findViewById(R.id.title)).setText(item.title);
        TextView body = (TextView) this.findViewById(R.id.body);
        body.setText(item.text);
        ((TextView) this.findViewById(R.id.time)).setText(HistoryNew.getHistoryTimeMap(item.open_time));

        ImageView image = (ImageView) this.findViewById(R.id.avater);
        Picasso.get().load(item.getImageUrl()).into(image);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("====" + item.getImageName());
                // A user id of "0" opens no profile.
                if (item.getImageUserId().equals("0")) {
                } else {
                    StartActivity.Profile(getContext(), item.getImageUserId());
                }
            }
        });
        TextView image_name = (TextView) this.findViewById(R.id.avater_name);
        // Null or empty names both leave the caption empty.
        if (item.getImageName() != null && !item.getImageName().equals("")) {
            image_name.setText(item.getImageName());
        } else {
            image_name.setText("");
        }

        LinearLayout relation = (LinearLayout) this.findViewById(R.id.relation);
        TextView relation_text = (TextView) this.findViewById(R.id.relation_text);
        ImageView space = (ImageView) this.findViewById(R.id.space);
        String relation_text_str = item.getRelationText();

        // The relation row is shown only when the relation text is non-empty, and the space image
        // takes its place otherwise. getRelationText must not return null, or equals throws.
        if (!relation_text_str.equals("")) {
            relation.setVisibility(VISIBLE);
            relation_text.setVisibility(VISIBLE);
            space.setVisibility(GONE);
            relation_text.setText(relation_text_str);
        } else {
            relation.setVisibility(GONE);
            relation_text.setVisibility(GONE);
            space.setVisibility(VISIBLE);
            relation_text.setText("");
        }

        // Dispatches on the relation action string. An action matching none of the branches opens
        // nothing, but the banner still slides out. The comment branch passes the relation id in
        // its own type, while the other branches pass it as a String.
        relation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getRelationAction().equals("profile")) {
                    String user_id = String.valueOf(item.getRelationId());
                    Timber.d("====user_id::::" + user_id);
                    StartActivity.Profile(getContext(), user_id);
                } else if (item.getRelationAction().equals("meeting")) {
                    Intent intent = new Intent(getContext(), MeetingRoomActivity.class);
                    Timber.d("====episode_id:" + item.getRelationId());
                    intent.putExtra("episode_id", String.valueOf(item.getRelationId()));
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(0, 0);
                } else if (item.getRelationAction().equals("column")) {
                    Timber.d("====column:" + item.getRelationId());
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("mode", WebViewActivity.MODE_COLUMN_PAGE);
                    intent.putExtra("type", item.getRelationAction());
                    intent.putExtra("aid", String.valueOf(item.getRelationId()));
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(0, 0);
                } else if (item.getRelationAction().equals("comment")) {
                    Timber.d("====column_comment:" + item.getRelationId());
                    Intent intent = new Intent(getContext(), ColumnCommentActivity.class);
                    intent.putExtra("column_comment_id", item.getRelationId());
                    ((Activity) getContext()).startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(0, 0);
                } else if (item.getRelationAction().equals("comment_responses")) {
                    Timber.d("====column_comment:" + item.getRelationId());
                    StartActivity.MeetingRoomColumnComment(HitomeboHistoryView.this.getContext(), String.valueOf(item.getRelationId()), false);
                } else if (item.getRelationAction().equals("animal")) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("mode", WebViewActivity.MODE_ANIMAL_DETAIL);
                    intent.putExtra("type", item.getRelationAction());
                    intent.putExtra("aid", String.valueOf(item.getRelationId()));
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(0, 0);
                }
                HitomeboHistoryView.this.outAnimation(HitomeboHistoryView.this.closeAnimationListener);
            }
        });

        // Closing only slides the banner out. outAnimation still stores old_id, so this item is
        // not shown again.
        this.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HitomeboHistoryView.this.outAnimation(HitomeboHistoryView.this.closeAnimationListener);
            }
        });
        // Padding values in pixels: 0dp left and 3dp top, used only when an origin time is shown.
        int left = def.getDp(getContext(), 0);
        int top = def.getDp(getContext(), 3);
        TextView origin_time = (TextView) this.findViewById(R.id.origin_time);
        // With no origin time, the line is hidden and the body loses its padding. Otherwise the
        // body is pushed down 3dp under the origin line.
        if (item.origin_time == null || item.origin_time.equals("")) {
            origin_time.setVisibility(GONE);
            body.setGravity(Gravity.LEFT);
            body.setPadding(0, 0, 0, 0);
        } else {
            // Wraps the formatted origin time in parentheses, followed by a fixed Japanese suffix.
            origin_time.setText("(" + HistoryNew.getHistoryOriginTime(getContext(), item.origin_time) + "のエピソード)");
            origin_time.setVisibility(VISIBLE);
            body.setPadding(left, top, 0, 0);
            origin_time.setPadding(left, 0, 0, 0);
        }
    }
}
