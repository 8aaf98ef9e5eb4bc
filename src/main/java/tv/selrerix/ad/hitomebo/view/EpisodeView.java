/*
 * Shows one Hitomebo entry inside a RelativeLayout. setHitomebo stores the entry, the shared
 * Volley queue and a display mode, then fills the inflated layout. For image entries it starts a
 * DownloadAsyncTask plus a watcher thread that waits up to TIME_OUT and, on a failed wait, shows
 * an alert on the UI thread. The cheer button and the delete action send GET requests through the
 * stored queue, so setHitomebo must run before any tap or viewFunctionAlert. Text fields are
 * filled in a Runnable posted to the handler, setMeetingRoom sets the room flag that gates the
 * comment button, and viewFunctionAlert matches menu taps by item text.
 */
package tv.selrerix.ad.hitomebo.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.EventListener;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.EpisodeActivity;
import tv.selrerix.ad.hitomebo.activity.GestureTransformImageActivity;
import tv.selrerix.ad.hitomebo.activity.HitomeboActivity;
import tv.selrerix.ad.hitomebo.activity.HitomeboEpisodeSendActivity;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomActivity;
import tv.selrerix.ad.hitomebo.activity.WebViewActivity;
import tv.selrerix.ad.hitomebo.connection.DownloadAsyncTask;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.Hitomebo;

public class EpisodeView extends RelativeLayout {
    /**
     * Display modes passed to setHitomebo, counted up from 0: MODE_WORLD 0, MODE_HISTORY 1,
     * MODE_HITOMEBO 2, MODE_CHEER 3. The mode decides map-button and secret-icon visibility, which
     * activity receives vote updates, and which menu items appear.
     */
    public static int MODE_WORLD=0;
    public static int MODE_HISTORY=MODE_WORLD+1;
    public static int MODE_HITOMEBO=MODE_HISTORY+1;
    public static int MODE_CHEER=MODE_HITOMEBO+1;

    /**
     * Callback for viewFunctionAlert; ViewImage runs inside the dialog's click handler, just
     * before the image activity is started.
     */
    public interface EpisodeFunctionListener extends EventListener {
        public void ViewImage();
    }

    /**
     * Entry currently shown, replaced on each setHitomebo call; setMeetingRoom, the menu and the
     * delete request read it from here.
     */
    public Hitomebo hitomebo;
    /**
     * One of the MODE_ constants; MODE_WORLD until setHitomebo runs.
     */
    public int mode=MODE_WORLD;
    /**
     * Whether the comment room may be opened; written by setMeetingRoom and read when the comment
     * button is tapped.
     */
    public boolean room=false;
    /**
     * Null until setHitomebo; the cheer and delete requests are added to it.
     */
    RequestQueue mQueue;
    /**
     * Progress dialog shown while a cheer request is pending.
     */
    HitomeboStartProgressDialog dialog;

    /**
     * Bound to the looper of the thread that builds the view; setHitomebo posts its text-filling
     * Runnable here.
     */
    private Handler handler = new Handler();
    /**
     * Root of the inflated view_episode layout; spreadFooterSpace looks up children through it.
     */
    private View view;
    private Context context;
    /**
     * Download for the current entry, kept so the next setHitomebo can cancel it.
     */
    private DownloadAsyncTask task;
    /**
     * Watcher thread for the current download, or null when the entry is not an image.
     */
    public Thread imageTask;
    /**
     * Vote value sent by the pending cheer request, 1 to cheer and 0 to withdraw. The response
     * handler reads it back; the non-cancelable progress dialog keeps a second tap from changing
     * it before the reply.
     */
    private int send_vote_post=0;
    /**
     * Longest wait for the image download in milliseconds: 15000 ms is 15 seconds.
     */
    private final int TIME_OUT = 15000;


    /**
     * Each constructor keeps the context and inflates through init. The context is later cast to
     * Activity, so the view must be created with an Activity context.
     */
    public EpisodeView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public EpisodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public EpisodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }

    /**
     * Inflates view_episode with no parent and adds it as a child, so findViewById calls on this
     * view search that layout.
     */
    public void init(){
        view = LayoutInflater.from(context).inflate(R.layout.view_episode, null);
        addView(view);
    }

    /**
     * Binds an entry: cancels any earlier download, starts the image load for image entries, sets
     * margins, padding, visibility and listeners, then posts the text filling to the handler.
     */
    public void setHitomebo(final Hitomebo hitomebo, final RequestQueue mQueue,final int _mode){
        this.hitomebo=hitomebo;
        this.mode=_mode;
        this.mQueue=mQueue;

        // A download still running for the previous episode is cancelled, so its image can't land
        // here.
        if(task!=null) task.cancel(true);
        // imageTask stays null for episodes other than TYPE_IMAGE, since no download is waited on
        // for them.
        imageTask=null;
        // Only image entries load a picture; other types clear the image view in the else branch.
        if(hitomebo.getEpisodeType()==Hitomebo.TYPE_IMAGE) {
            Timber.d("====original:"+hitomebo.pictures.original_url);

            final ImageView imageView = (ImageView) findViewById(R.id.episode_image);

            // The white colour blanks the previous entry's picture while the new one loads.
            imageView.setImageResource(R.color.white);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);

            progressBar.setVisibility(View.VISIBLE);

            // The task receives the progress bar and image view along with the context.
            task = new DownloadAsyncTask(getContext(), progressBar, imageView);

            task.execute(hitomebo.pictures.original_url);
            // The waiting thread keeps its own download, since a later call replaces the field.
            final DownloadAsyncTask download = task;

            // Waits for the download; on failure or timeout cancels it and shows an alert
            imageTask = new Thread(new Runnable() {
                // Runs on its own thread because AsyncTask.get blocks the caller.
                public void run() {
                    try {
                        // A TimeoutException or ExecutionException lands in the second catch, as
                        // does the CancellationException from a task cancelled by the next
                        // setHitomebo.
                        download.get(TIME_OUT,TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        // Interruption only prints the trace; no alert is shown and the download
                        // is not cancelled.
                        e.printStackTrace();
                    } catch (Exception e) {
                        // A download cancelled for a newer episode is no failure.
                        if(download.isCancelled()) return;
                        try {
                            // Passing true interrupts the download's worker so a timed-out load
                            // stops.
                            download.cancel(true);
                            e.printStackTrace();
                            // The cast reaches runOnUiThread, because views may only be touched on
                            // the UI thread.
                            if(context!=null) {
                                Activity activity = (Activity) context;
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Hides the spinner the failed download left visible.
                                        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
                                        progressBar.setVisibility(View.GONE);

                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                                        alertDialog.setMessage(getContext().getString(R.string.episode_image_alert));
                                        alertDialog.setPositiveButton(R.string.close, null);
                                        alertDialog.show();
                                    }
                                });
                            }
                        } catch (Exception e1) {
                            // Any failure while posting the alert, such as a ClassCastException
                            // from a context that is not an Activity, is only logged.
                            e1.printStackTrace();
                        }
                    }
                }
            });
            // start returns at once; setHitomebo goes on laying out the view while the download
            // runs.
            imageTask.start();
        }else{
            ((ImageView) findViewById(R.id.episode_image)).setImageDrawable(null);
        }

        // Reads the hitomebo field, so it must follow the assignment at the top of this method.
        setMeetingRoom();


        // Both params objects are changed in place rather than replaced.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.episode_frame).getLayoutParams();
        LinearLayout.LayoutParams layoutParamsSpace = (LinearLayout.LayoutParams) findViewById(R.id.episode_footer_space).getLayoutParams();

        // getDimension returns pixels for the screen density; the footer height is truncated to
        // int here, the header height at the margin call.
        float headerHeight = getResources().getDimension(R.dimen.header_height);
        int footerHeight = (int)getResources().getDimension(R.dimen.footer_height);



        // The spacer's bottom margin equals the footer height; spreadFooterSpace later resets it
        // to 0.
        layoutParamsSpace.setMargins(0,0,0,footerHeight);

        // Image entries fill the frame edge to edge; other types get the value def.getDp returns
        // for 15 as padding on every side.
        if(hitomebo.getEpisodeType()==Hitomebo.TYPE_IMAGE) {
            findViewById(R.id.episode_frame).setPadding(0,0,0,0);
        }else{
            int pad=def.getDp(getContext(),15);
            findViewById(R.id.episode_frame).setPadding(pad,pad,pad,pad);
        }

        // Example: a header of 48.0 px and a footer of 56 px give a top margin of 48 and a bottom
        // margin of 56.
        layoutParams.setMargins(0, (int) headerHeight, 0, footerHeight);

        // && binds tighter than ||, so the map button is hidden in any mode when latitude or
        // longitude is null, and outside MODE_HITOMEBO also when checkLatLonSecret is true.
        // Example: both coordinates set and the secret check true hides it in MODE_WORLD but shows
        // it in MODE_HITOMEBO.
        if(mode!=MODE_HITOMEBO && hitomebo.checkLatLonSecret() || hitomebo.hitomebo_lat==null || hitomebo.hitomebo_lon==null){
            findViewById(R.id.episode_button_map_layout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.episode_button_map_layout).setVisibility(View.VISIBLE);
        }

        Timber.d("====pad:"+findViewById(R.id.episode_frame).getPaddingTop());

        final ImageView avater=(ImageView)findViewById(R.id.avater);
        // Tapping the avatar opens the poster's profile with the entry's user_id.
        avater.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity.Profile(context,hitomebo.user_id);
            }
        });
        String avater_url=hitomebo.getAvaterUrl();

        Timber.d("===="+avater_url);

        // With a null avatar URL Picasso is skipped and the image view keeps its current drawable.
        if(avater_url!=null)
            Picasso.get().load(avater_url).into(avater);

        ImageView secret = (ImageView) findViewById(R.id.secret);
        // The secret icon appears only in MODE_HITOMEBO and only when checkLatLonSecret is true.
        if(mode==MODE_HITOMEBO) {
            if (!hitomebo.checkLatLonSecret()) {
                secret.setVisibility(View.GONE);
            } else {
                secret.setVisibility(View.VISIBLE);
            }
        }else{
            secret.setVisibility(View.GONE);
        }

        // Toggles this user's vote on the server and mirrors the result locally once a response
        // arrives.
        findViewById(R.id.episode_vote).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // In MODE_HITOMEBO an entry that is not open can't be cheered; the alert takes the
                // place of the request.
                if(mode==MODE_HITOMEBO && hitomebo.hitomebo_data_status==Hitomebo.TYPE_EPISODE_NO_OPEN){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setMessage(R.string.episode_no_open_cheer_alert);
                    alertDialog.setPositiveButton(R.string.close, null);
                    alertDialog.show();
                }else {

                    // The dialog is not cancelable, which blocks further taps until closeDialog
                    // runs on either response path.
                    startDialog();

                    // The endpoint from def.getUrl already carries a query string, so the extra
                    // parameters are appended with &.
                    String query = def.getUrl(context, HitomeboURL.TYPE_CHEER_POST);

                    // Toggle the current vote state
                    send_vote_post = hitomebo.episode_vote_post;
                    // Any nonzero stored vote counts as cast and becomes 0; only 0 becomes 1.
                    if (send_vote_post == 0)
                        send_vote_post = 1;
                    else
                        send_vote_post = 0;

                    // Example: hitomebo_id 42 with no prior vote appends
                    // &hitomebo_id=42&hitomebo_vote_type=1.
                    query += "&hitomebo_id=" + hitomebo.hitomebo_id + "&hitomebo_vote_type=" + send_vote_post;

                    JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, query,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Local state changes only after a successful response; an
                                    // exception skips the remaining updates, but the dialog is
                                    // still closed below.
                                    try {
                                        Timber.d(response.toString(4));

                                        // Icon, count and stored vote come from send_vote_post,
                                        // the value that was sent, not from the response body.
                                        setVoteImage(send_vote_post);

                                        // Example: a count of 10 becomes 11 when cheering and 9
                                        // when withdrawing.
                                        if (send_vote_post == 0)
                                            hitomebo.episode_vote_count--;
                                        else
                                            hitomebo.episode_vote_count++;

                                        hitomebo.episode_vote_post = send_vote_post;

                                        // Re-reads episode_vote_count, so it must run after the
                                        // increment or decrement.
                                        reloadVodeCount();

                                        // History and cheer modes expect an EpisodeActivity
                                        // context, the others a HitomeboActivity; a mismatched
                                        // context throws ClassCastException, which the catch below
                                        // logs.
                                        if(mode==EpisodeView.MODE_HISTORY || mode==EpisodeView.MODE_CHEER) {
                                            ((EpisodeActivity) context).updateHitomeboItem(hitomebo);
                                        }else{
                                            ((HitomeboActivity) context).updateHitomeboItem(hitomebo);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }

                                    closeDialog();

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // On error the vote, icon and count stay unchanged; only the dialog is
                            // closed.
                            closeDialog();

                            Timber.d("test2");
                        }
                    });
                    // Volley delivers both callbacks on the main thread, so they may touch views
                    // directly.
                    mQueue.add(mRequest);

                }
            }
        });

        // Posting defers the text filling until after setHitomebo returns; the footer is made
        // visible only at the end of this Runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Receives the poster's user_id; the return value is not used.
                def.checkMyUserId(context, hitomebo.user_id);

                TextView nickname =(TextView)findViewById(R.id.nick_name);
                TextView time =(TextView)findViewById(R.id.time);
                TextView area =(TextView)findViewById(R.id.area);

                // Image entries get the episode_image_back backdrop on the grade view and no frame
                // background; other types get the frame drawable instead.
                if(hitomebo.getEpisodeType()==Hitomebo.TYPE_IMAGE){
                    findViewById(R.id.episode_grade).setBackgroundResource(R.mipmap.episode_image_back);
                    findViewById(R.id.episode_frame).setBackground(null);
                }else{
                    findViewById(R.id.episode_grade).setBackground(null);
                    findViewById(R.id.episode_frame).setBackgroundResource(R.mipmap.frame);
                }

                // Text is white on image entries and black on others, matching the backgrounds set
                // above.
                if(hitomebo.getEpisodeType()==Hitomebo.TYPE_IMAGE) {
                    nickname.setTextColor(getResources().getColor(R.color.white));
                    time.setTextColor(getResources().getColor(R.color.white));
                    area.setTextColor(getResources().getColor(R.color.white));
                }else{
                    nickname.setTextColor(getResources().getColor(R.color.black));
                    time.setTextColor(getResources().getColor(R.color.black));
                    area.setTextColor(getResources().getColor(R.color.black));
                }

                nickname.setText(hitomebo.user_nickname);

                Timber.d("====time_entry:"+hitomebo.hitomebo_time_entry);
                time.setText(def.getTimeText(getContext(), hitomebo.hitomebo_time_entry));

                String place=hitomebo.getAreaNickname(getContext());
                // A null or empty place name falls back to the no_where string.
                if(place!=null && !place.equals("")) {
                    area.setText(place);
                }else{
                    area.setText(R.string.no_where);
                }

                TextView title=((TextView) findViewById(R.id.episode_title));

                // A missing subject shows the no_title placeholder, white over an image and light
                // grey otherwise; a present subject is white over an image and black otherwise.
                if(hitomebo.hitomebo_subject==null) {

                    if(hitomebo.getEpisodeType()==Hitomebo.TYPE_IMAGE)
                        title.setTextColor(getResources().getColor(R.color.white));
                    else
                        title.setTextColor(getResources().getColor(R.color.l_gray));

                    title.setText(context.getString(R.string.no_title));
                }else {
                    if (hitomebo.getEpisodeType() == Hitomebo.TYPE_IMAGE) {
                        title.setTextColor(getResources().getColor(R.color.white));
                        title.setText(hitomebo.hitomebo_subject);
                    }else{
                        title.setTextColor(getResources().getColor(R.color.black));
                        title.setText(hitomebo.hitomebo_subject);
                    }
                }

                TextView bodyText=((TextView) findViewById(R.id.episode_detail));

                // A missing body is light grey for every type, unlike the title placeholder.
                if(hitomebo.hitomebo_body==null) {
                    bodyText.setTextColor(getResources().getColor(R.color.l_gray));
                    bodyText.setText(context.getString(R.string.no_body));
                }else {
                  if(hitomebo.getEpisodeType()==Hitomebo.TYPE_IMAGE) {
                      bodyText.setTextColor(getResources().getColor(R.color.white));
                      bodyText.setText(hitomebo.hitomebo_body);
                  }else{
                      bodyText.setTextColor(getResources().getColor(R.color.black));
                      bodyText.setText(hitomebo.hitomebo_body);
                  }
                }

                // Filled from the stored values; the cheer handler refreshes both after each
                // successful toggle.
                reloadVodeCount();

                setVoteImage(hitomebo.episode_vote_post);

                // Shown only once every footer field has been filled.
                findViewById(R.id.episode_footer).setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Writes the vote count through def.getKetaString with the vote text resource; runs on bind
     * and after each successful vote.
     */
    public void reloadVodeCount(){
        TextView textView=(TextView)findViewById(R.id.episode_vote_text);
        textView.setText(def.getKetaString(getContext(),hitomebo.episode_vote_count, R.string.episode_button_vote_text));
    }

    /**
     * 0 shows the off icon; any other value shows the on icon, matching the toggle in the cheer
     * handler.
     */
    public void setVoteImage(int episode_vote_post){
            ImageView vote=(ImageView)findViewById(R.id.episode_vote);
        if(episode_vote_post==0)
            vote.setImageResource(R.mipmap.episode_button_cheer_off);
        else
            vote.setImageResource(R.mipmap.episode_button_cheer_on);
    }


    /**
     * Sets the comment label, comment icon and room flag. Both blocks below write room, so the
     * value from the icon block is the one that stays.
     */
    public void setMeetingRoom() {
        ImageView commentIcon=(ImageView)findViewById(R.id.episode_button_comment);
        TextView commentText=(TextView)findViewById(R.id.episode_button_comment_text);

        // Entries that are not open always show the comment count, whatever the sharing setting.
        if (hitomebo.hitomebo_data_status==Hitomebo.TYPE_EPISODE_NO_OPEN) {
            commentText.setText(def.getKetaString(getContext(),hitomebo.episode_comment_count, R.string.episode_button_comment_text));
        } else{
            // hitomebo_comment_share_sex 0 opens comments to everyone, 1 only when def.getUserSex
            // equals the poster's user_sex, and any other value closes them. Example: value 1,
            // viewer sex 2 and poster sex 1 close the room.
            if (hitomebo.hitomebo_comment_share_sex == 0) {
                commentText.setText(def.getKetaString(getContext(),hitomebo.episode_comment_count, R.string.episode_button_comment_text));
                room = true;
            } else if (hitomebo.hitomebo_comment_share_sex == 1) {
                if(hitomebo.hitomebo_comment_share_sex == 1 && (def.getUserSex(getContext())==hitomebo.user_sex)) {
                    commentText.setText(def.getKetaString(getContext(),hitomebo.episode_comment_count, R.string.episode_button_comment_text));
                    room = true;
                }else {
                    commentText.setText(R.string.episode_button_no_comment_text);
                    room = false;
                }
            }else{
                commentText.setText(R.string.episode_button_no_comment_text);
                room = false;
            }
        }

        // The same three-way rule applied to the icon; its room value is what the click handler
        // reads.
        if (hitomebo.hitomebo_comment_share_sex == 0) {
            commentIcon.setImageResource(R.mipmap.episode_button_comment);
            room = true;
        } else if (hitomebo.hitomebo_comment_share_sex == 1) {
            if(hitomebo.hitomebo_comment_share_sex ==1 && (def.getUserSex(getContext())==hitomebo.user_sex)) {
                commentIcon.setImageResource(R.mipmap.episode_button_comment);
                room = true;
            }else {
                commentIcon.setImageResource(R.mipmap.episode_button_comment_off);
                room = false;
            }
        }else{
            commentIcon.setImageResource(R.mipmap.episode_button_comment_off);
            room = false;
        }

        // Attached on each call, replacing the listener from the previous entry.
        findViewById(R.id.episode_button_comment_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In MODE_HITOMEBO with an entry that is not open, only an alert is shown.
                // Otherwise a closed room makes the tap do nothing.
                if(mode==MODE_HITOMEBO && hitomebo.hitomebo_data_status==Hitomebo.TYPE_EPISODE_NO_OPEN){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setMessage(R.string.episode_no_open_comment_alert);
                    alertDialog.setPositiveButton(R.string.close, null);
                    alertDialog.show();
                }else {
                    if (room) {
                        Intent intent = new Intent(getContext(), MeetingRoomActivity.class);
                        // The whole entry goes in as the hitomebo_data extra, so Hitomebo must be
                        // Serializable or Parcelable for putExtra to take it.
                        intent.putExtra("hitomebo_data", hitomebo);
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(0, 0);
                    }
                }
            }
        });
    }

    /**
     * Drops the footer allowance: the frame keeps only its header top margin and the spacer loses
     * its bottom margin. setLayoutParams is called so each change requests a new layout.
     */
    public void spreadFooterSpace(){
        View contentView = view.findViewById(R.id.episode_frame);
        // The cast works for both views, since the parent's params classes extend
        // MarginLayoutParams.
        RelativeLayout.MarginLayoutParams newLayoutParams = (RelativeLayout.MarginLayoutParams)contentView.getLayoutParams();
        newLayoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.header_height), 0, 0);
        contentView.setLayoutParams(newLayoutParams);

        View contentViewSpace = view.findViewById(R.id.episode_footer_space);
        RelativeLayout.MarginLayoutParams newLayoutParamsSpace = (RelativeLayout.MarginLayoutParams)contentViewSpace.getLayoutParams();
        newLayoutParamsSpace.setMargins(0, 0, 0,0);
        contentViewSpace.setLayoutParams(newLayoutParamsSpace);
    }

    /**
     * Builds the menu from two facts: whether myEpisode is true and whether the entry is an image.
     * Own entries get edit and delete only in MODE_HITOMEBO, other users' entries get the hide and
     * report items in every mode, image entries add the picture item first, and cancel is always
     * last. Example: another user's text entry gives three items.
     */
    public CharSequence[] getFunctionTextList(){
        if(hitomebo.myEpisode(getContext())){
            if(mode==MODE_HITOMEBO) {
                if(hitomebo.getEpisodeType()==Hitomebo.TYPE_IMAGE) {
                    CharSequence[] items1={"写真表示", "編集", "削除", "キャンセル"};
                    return items1;
                }else {
                    CharSequence[] items = {"編集", "削除", "キャンセル"};
                    return items;
                }
            }else{
                if(hitomebo.getEpisodeType()==Hitomebo.TYPE_IMAGE) {
                    CharSequence[] items = {"写真表示", "キャンセル"};
                    return items;
                }else {
                    // Own text entries outside MODE_HITOMEBO get only the cancel item.
                    CharSequence[] items = {"キャンセル"};
                    return items;
                }
            }
        }else{
            if(hitomebo.getEpisodeType()==Hitomebo.TYPE_IMAGE) {
                CharSequence[] items3 = {"写真表示", "サヨナラ（非表示設定）", "違反報告", "キャンセル"};
                return items3;
            }else {
                CharSequence[] items = {"サヨナラ（非表示設定）", "違反報告", "キャンセル"};
                return items;
            }
        }
    }


    /**
     * Dispatches on the chosen item's text, so these strings must match getFunctionTextList
     * exactly; cancel has no branch and just closes the dialog.
     */
    public void viewFunctionAlert(final EpisodeFunctionListener listener) {
        final CharSequence[] items=getFunctionTextList();
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(items[which].equals("写真表示")){
                    listener.ViewImage();
                    // The listener runs first; this intent carries no extras.
                    Intent intent = new Intent(context, GestureTransformImageActivity.class);

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(0,0);
                }else if(items[which].equals("サヨナラ（非表示設定）")) {
                        // Opens the web form in reject mode with the poster's user_id as a string.
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("mode", WebViewActivity.MODE_REJECT_FORM);
                        intent.putExtra("user_id", String.valueOf(hitomebo.user_id));
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(0,0);
                }else if(items[which].equals("違反報告")) {
                        // Sends the episode_id and the poster's user_id as mid to the report form.
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("mode", WebViewActivity.MODE_REPORT_FORM);
                        intent.putExtra("episode_id",String.valueOf(hitomebo.episode_id));
                        intent.putExtra("mid",String.valueOf(hitomebo.user_id));
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(0,0);
                   }else if(items[which].equals("編集")){

                        // Only a HitomeboActivity starts the editor for a result, with request
                        // code 100; other activities start it plainly and get no result back.
                        Intent intent=new Intent(getContext(), HitomeboEpisodeSendActivity.class);
                        intent.putExtra("mode", "edit");
                        intent.putExtra("hitomebo", hitomebo);

                        // getClass compares exactly, so a subclass of HitomeboActivity takes the
                        // else branch.
                        if(((Activity) context).getClass()==HitomeboActivity.class)
                            ((HitomeboActivity)context).startActivityForResult(intent, 100);
                        else {
                            context.startActivity(intent);
                            Timber.d("====NoneEdit");
                        }

                       ((Activity) context).overridePendingTransition(0,0);

                    }else if(items[which].equals("削除")){
                        // Deletion waits for confirmation in a second dialog.
                        viewDeleteAlert();
                    }
                }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    public void viewDeleteAlert(){
        // The positive button is labelled no and does nothing; the negative button, labelled yes,
        // calls deleteEpisode.
        AlertDialog dialog=new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.episode_delete_alert))
                .setPositiveButton(context.getString(R.string.no), null)
                .setNegativeButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEpisode();
                    }
                })
                .show();

    }

    private void deleteEpisode(){
        // Example: hitomebo_id 42 appends &hitomebo_id=42 to the delete endpoint from def.getUrl.
        String url=def.getUrl(context,HitomeboURL.TYPE_EPISODE_DELETE)+"&hitomebo_id="+hitomebo.hitomebo_id;

        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Timber.d(response.toString(4));

                            // After a successful delete a new HitomeboActivity starts in
                            // MODE_HITOMEBO and this one finishes. If the context is not a
                            // HitomeboActivity, the cast throws before startActivity and the catch
                            // only logs it.
                            Intent intent=new Intent(context,HitomeboActivity.class);

                            // The map screen restarts on the map; the list restarts on the list.
                            if(((HitomeboActivity)getContext()).screen_mode==HitomeboActivity.MODE_MAP)
                                intent.putExtra("start","map");
                            else
                                intent.putExtra("start","list");
                            intent.putExtra("type",HitomeboActivity.MODE_HITOMEBO);
                            context.startActivity(intent);
                            ((Activity)context).overridePendingTransition(0,0);
                            ((Activity)context).finish();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed delete is only logged; no message is shown and the screen stays as it
                // is.
                Timber.d("test2");
            }
        });

        mQueue.add(mRequest);
    }



    @Override
    protected void onDetachedFromWindow() {
        // Adds nothing to the superclass behaviour.
        super.onDetachedFromWindow();
    }

    private void startDialog(){
        // A new dialog is created on each call and replaces the field.
        dialog = new HitomeboStartProgressDialog(getContext());
        dialog.setCancelable(false);
        dialog.show();
    }

    private void closeDialog(){
        // dismiss can throw, for example once the window is gone, so failures are only logged.
        try {
            if (dialog != null)
                dialog.dismiss();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
