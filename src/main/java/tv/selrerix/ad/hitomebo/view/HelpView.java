/*
 * Drives a help icon and a help overlay. init wires the icon, background and close button, then
 * requests the help title and text for the current mode and fills the overlay when the reply
 * arrives. The icon fades in and out through one shared Timer that each scheduling call replaces.
 * The animations themselves are posted to the UI thread, so the context must be an Activity. The
 * flag in records that a fade-in is wanted. Closing the overlay shows the icon, fades it out after
 * five seconds, and on the home activity may show a one-time clothes dialog.
 */
package tv.selrerix.ad.hitomebo.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.HitomeboActivity;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.model.Help;

public class HelpView extends LinearLayout {
    // モード用
    public static final String MODE_COLUMN = "column";
    /**
     * Each mode string is sent as the name parameter of the help request in init.
     */
    public static final String MODE_HISTORY = "history";
    public static final String MODE_EPISODE_POST = "episode_post";
    public static final String MODE_HITOMEBO = "hitomebo";
    public static final String MODE_WORLD = "world";
    public static final String MODE_SWITCH = "switch";

    /**
     * Only one pending fade is kept; scheduling a new one cancels the old Timer and stops its
     * thread.
     */
    private Timer timer = null;
    // Written on the timer thread and read on the UI thread.
    private volatile boolean in = false;
    /**
     * Static, so every HelpView shares one mode, and the most recent init call sets it.
     */
    public static String mode = MODE_WORLD;
    private boolean close = false;

    // Volley用
    private RequestQueue mQueue;

    public HelpView(Context context) {
        super(context);
    }

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Expects the help views to be children already, since every lookup is by id inside this view.
     */
    public void init(RequestQueue mQueue, String mode) {

        this.mQueue = mQueue;
        HelpView.mode = mode;

        findViewById(R.id.icon_help).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startHelpView();
            }
        });

        // 背景が押された
        findViewById(R.id.help_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeHelpView();
            }
        });

        // ヘルプ一覧を押す
        findViewById(R.id.help_contents_view).setOnClickListener(new OnClickListener() {
            // This empty handler still consumes taps on the content panel, so they don't fall
            // through to the background, whose handler closes the overlay.
            @Override
            public void onClick(View view) {

            }
        });

        // closeボタン
        findViewById(R.id.help_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeHelpView();
            }
        });

        // The mode is appended as a query parameter; the POST body is an empty JSON object.
        String url = def.getUrl(getContext(), HitomeboURL.TYPE_HELP) + "&name=" + mode;
        HashMap<String, String> params = new HashMap<>();

        JSONObject jsonObject = new JSONObject(params);
        mQueue.add(
                new JsonObjectRequest(
                        Request.Method.POST,
                        url,
                        jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                // Expects a help object in the reply; a missing key or field
                                // throws and is printed, and the overlay text stays unchanged.
                                try {

                                    // jsonのパース・変換処理
                                    Help help = new Help(response.getJSONObject("help"));
                                    TextView title = ((TextView) findViewById(R.id.help_title));
                                    TextView detail = ((TextView) findViewById(R.id.help_detail));
                                    title.setText(help.title);
                                    detail.setText(help.text);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError e) {
                                // A failed request is only logged, and the overlay keeps whatever
                                // text it had.
                                Timber.d("====test2");
                            }
                        }
                )
        );


        if (close) {
            firstOutAnimation();
        }

    }

    /**
     * Marks a fade-in as wanted and cancels any pending fade, so no timed fade fires while the
     * overlay is open.
     */
    public void startHelpView() {
        in = true;
        findViewById(R.id.help_view).setVisibility(View.VISIBLE);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private Animation t_animation = null;

    /**
     * After one second, fades the icon in if it is hidden. If it is still visible, in is set
     * instead, so that the end of the next fade-out starts another attempt.
     */
    public void inAnimation() {

        Timber.d("====scroll2");

        // ヘルプが表示されてない場合用
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This visibility check runs on the timer thread; only the animation is posted to
                // the UI thread.
                if (findViewById(R.id.icon_help_image).getVisibility() == View.GONE) {
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_fadein);
                                final ImageView imageView = findViewById(R.id.icon_help_image);
                                imageView.setVisibility(View.VISIBLE);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                imageView.startAnimation(animation);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    // ヘルプ表示フラグをオン
                    in = true;
                }
            }
        }, 1000);

    }

    /**
     * Shared by both timed fade-outs: when a fade ends, the icon is hidden, and a pending request
     * in in starts a fresh inAnimation.
     */
    private Animation.AnimationListener outAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            findViewById(R.id.icon_help_image).setVisibility(View.GONE);
            // ここで表示したがっている場合は、表示する
            if (in) {
                in = false;
                // For example, after the overlay is opened and closed, startHelpView has left in
                // true. The fade-out starts 5000 ms after closing, and when it ends, in is
                // cleared. 1000 ms later the icon is hidden, so it fades back in.
                cancelAnimation();
                inAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Fades the icon out after a 7000 ms delay; secondOutAnimation uses 5000 ms.
     */
    public void firstOutAnimation() {
        outAnimation(
                outAnimationListener, 7000
        );
    }

    public void secondOutAnimation() {
        outAnimation(
                outAnimationListener, 5000
        );
    }

    /**
     * Hides the icon at once, without animating and without touching the timer.
     */
    public void closeOutAnimation() {
        findViewById(R.id.icon_help_image).setVisibility(View.GONE);
    }

    public void inVisible() {
        findViewById(R.id.icon_help_image).setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any pending timer, so only the latest fade request fires. The animation is kept in
     * t_animation so that cancelAnimation can stop it.
     */
    public void outAnimation(final Animation.AnimationListener listener, int delay) {

        // ヘルプが表示されてない場合用
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            t_animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_fadeout);
                            final ImageView imageView = findViewById(R.id.icon_help_image);
                            t_animation.setAnimationListener(listener);
                            imageView.startAnimation(t_animation);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, delay);

    }

    /**
     * Stops a running fade-out before its end; the reference is cleared even if cancelling throws.
     */
    public void cancelAnimation() {
        try {
            if (t_animation != null) {
                t_animation.cancel();
                t_animation = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            t_animation = null;
        }

    }

    /**
     * Hides the overlay, shows the icon, then schedules the icon's fade-out 5000 ms later.
     */
    private void closeHelpView() {
        findViewById(R.id.help_view).setVisibility(View.GONE);
        inVisible();
        secondOutAnimation();

        // ここでclothesViewを見る必要がある場合は表示
        setClothesView();
    }

    /**
     * Shows the dialog only when the context's class is exactly HitomeboActivity, not a subclass,
     * and its clothes_view flag is set. The flag is cleared first, so the dialog appears only
     * once.
     */
    private void setClothesView() {

        try {

            // ホームの場合、服の案内を表示
            if (
                    ((Activity)getContext()).getClass() == HitomeboActivity.class
                            && ((HitomeboActivity)getContext()).clothes_view
            ) {

                ((HitomeboActivity)getContext()).clothes_view = false;
                DialogAlertClothes dialogAlertClothes = new DialogAlertClothes(getContext());
                // Not cancelable, so the back key and taps outside the dialog don't dismiss it.
                dialogAlertClothes.setCancelable(false);
                dialogAlertClothes.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
