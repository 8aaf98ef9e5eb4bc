/*
 * Lets the user write a title and body for the Hitomebo record passed in the intent, set location
 * secrecy and a three-way share setting, attach a camera or gallery image, and post it all through
 * a Volley queue owned by this screen. onCreate picks send or edit mode. It then runs init, which
 * wires the memo and send buttons, and refreshEpisode, which fills the form from the record, in an
 * order that depends on the mode. Each button press runs episodeSend, which may first delete the
 * old picture and upload a new one before the final POST. Each of those steps re-enters
 * episodeSend when it is done. The fields meeting, latlon_secret, img_send_type, send_button and
 * filePath carry state between these steps.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.loader.content.CursorLoader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adjust.sdk.Adjust;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.adapter.HitomeboPagerAdapter;
import tv.selrerix.ad.hitomebo.connection.HitomeboResponse;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.ImagePostTask;
import tv.selrerix.ad.hitomebo.connection.task.EpisodeDeleteTask;
import tv.selrerix.ad.hitomebo.connection.task.IsSercretTask;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.Flag;
import tv.selrerix.ad.hitomebo.lib.GeoLib;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.Hitomebo;
import tv.selrerix.ad.hitomebo.view.EpisodeImageLayout;
import tv.selrerix.ad.hitomebo.view.HelpView;

public class HitomeboEpisodeSendActivity extends BaseFragmentActivity implements OnMapReadyCallback
{
    private RelativeLayout root;
    private LinearLayout episode_view;
    @BindView(R.id.secret)
    ImageView secret;
    @BindView(R.id.hantei_text)
    TextView hanteiText;

    private HitomeboPagerAdapter pagerAdapter;
    /**
     * MODE_SEND unless the intent's mode extra is exactly "edit". It decides the call order in
     * onCreate, whether the meeting alert can appear, and where a successful post leads.
     */
    private int send_mode = HitomeboEpisodeSendActivity.MODE_SEND;
    /**
     * The last of the memo or send buttons pressed, TYPE_MEMO or TYPE_SEND. showMeetingAlert, the
     * post's response routing and sendSwitchToast read it later.
     */
    private int send_button = TYPE_MEMO;
    private String title = "";
    private String episode = "";
    /**
     * Holds 0 or 1. It is copied from the record in refreshEpisode, flipped by the secret icon and
     * sent as hitomebo_latlon_secret.
     */
    private int latlon_secret = 0;          //位置情報秘匿
    /**
     * Share setting of 0, 1 or 2. It is seeded from hitomebo_comment_share_sex in refreshEpisode
     * and cycled by the meeting icon, then compared with the stored value to decide whether to ask
     * before posting.
     */
    private int meeting = 0;
    /**
     * Bulk-delete choice from showMeetingAlert: 0 to keep, or 1 or 2 matching the new meeting
     * value.
     */
    private int meeting_delete = 0;
    /**
     * Read from the record in init. When it is 0 and the record has no pictures, episodeSend first
     * issues a picture delete and then sets it to 1, so the delete happens once per success.
     */
    private int init_episode_type = 1;      //INITテキスト:0
    private Timer timer1;
    private Handler handler = new Handler();
    private Hitomebo hitomebo;
    private boolean connection = false;
    /**
     * IMAGE_SEND marks an image waiting to go up. IMAGE_SEND_COMP is set after a successful upload
     * and lets episodeSend move on to the post.
     */
    private int img_send_type = IMAGE_NONE;
    /**
     * Values taken by img_send_type.
     */
    public static final int IMAGE_NONE = 0;
    public static final int IMAGE_SEND = 1;
    public static final int IMAGE_DELETE = 2;
    public static final int IMAGE_SEND_COMP = 3;

    private InputMethodManager inputMethodManager;
    private int move_type = 0;
    private RequestQueue mQueue;
    /**
     * Image path shared between picking and uploading: the temp path from cameraIntent or the path
     * resolved from a gallery pick. episodeImageSend uploads it when the record has no camera
     * data.
     */
    private String filePath;
    private Uri m_uri;
    private Uri cameraUri;
    /// カメラ用定数
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * MODE_SEND and MODE_EDIT are the two values of send_mode. TYPE_MEMO and TYPE_SEND also become
     * the hitomebo_share value in the post.
     */
    public static final int MODE_SEND = 0;
    public static final int MODE_EDIT = 1;
    public static final int TYPE_MEMO = 0;
    public static final int TYPE_SEND = 1;
    public static final int TYPE_CLOSE = 2;
    /// Activityリクエストコード
    public static final int CAMERA_REQUEST_CODE = 6000;
    public static final int CAMERA_REQUEST_ROLL = 6500;

    /**
     * Set by the first back press so that later presses do nothing.
     */
    private boolean end = false;

    //マップ
    private GoogleMap mMap = null;

    /**
     * Flips latlon_secret between 0 and 1 and redraws the icon and the place text. The post sends
     * whatever value is current when it is built.
     */
    @OnClick(R.id.secret)
    void onClickSecret(View v){
        if(latlon_secret == 0){
            latlon_secret = 1;
        }else{
            latlon_secret = 0;
        }
        changeImageSecret();
        changeTextPlace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard closed when the screen first opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode_send);
        ButterKnife.bind(this);

        //マップ
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is filled in later by onMapReady, which centers it from the record read below.
        mapFragment.getMapAsync(this);

        root = (RelativeLayout)findViewById(R.id.root);
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        // One request queue per screen, shared by the help view and every request in this class.
        mQueue = Volley.newRequestQueue(this);
        HelpView helpView = (HelpView)findViewById(R.id.help);
        helpView.init(mQueue, "episode_post");

        // Without a hitomebo extra the screen shows an error toast and finishes at once.
        if (getIntent().hasExtra("hitomebo")) {
            Timber.d("====episode_send_hitomebo");
            // The record arrives serialized in the extra, and every later step reads and updates
            // this object.
            hitomebo = (Hitomebo)getIntent().getExtras().getSerializable("hitomebo");

            if (getIntent().hasExtra("mode")) {
                Timber.d("====mode");
                String mode = getIntent().getExtras().getString("mode");
                Timber.d("====mode" + mode);
                // Only the exact value "edit" switches to edit mode. Any other value leaves send
                // mode.
                if (mode.equals("edit")) {
                    //編集モード
                    send_mode = MODE_EDIT;
                }
            }

            // Here init runs before refreshEpisode; in edit mode the order is reversed.
            if (send_mode == MODE_SEND){

                Timber.d("====send");
                init();

                // Camera data marked as having no location skips the secrecy check entirely.
                if(hitomebo.cameraData != null && hitomebo.cameraData.checkNowhere()){
                    //情報なし
                    refreshEpisode();
                }else{
                    //秘匿判定
                    Float lat = (float)0;
                    Float lon = (float)0;
                    // Coordinates for the check come from the camera data when present, otherwise
                    // from the record itself. The camera values pass through a string, so any
                    // numeric type becomes a Float.
                    if(hitomebo.cameraData != null){
                        lat = Float.parseFloat(String.valueOf(hitomebo.cameraData.lat));
                        lon = Float.parseFloat(String.valueOf(hitomebo.cameraData.lon));
                    }else{
                        lat = hitomebo.hitomebo_lat;
                        lon = hitomebo.hitomebo_lon;
                    }
                    // The answer is written into the record before refreshEpisode copies it into
                    // latlon_secret, so the secret icon opens in the state the check returned. A
                    // secret answer also shows a centered toast.
                    new IsSercretTask(HitomeboEpisodeSendActivity.this, lat, lon, new IsSercretTask.IsSercretListener() {
                        @Override
                        public void onEnd(boolean sercret) {
                            {
                                hitomebo.hitomebo_latlon_secret = sercret ? 1 : 0;
                                refreshEpisode();
                                if (sercret) {
                                    Toast toast = Toast.makeText(HitomeboEpisodeSendActivity.this, "ナイショエリアです", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        }

                        @Override
                        public void onError() {
                            // Without the answer the screen is still filled in, with the
                            // record's stored flag.
                            refreshEpisode();
                        }
                    });


                }
            } else {
                Timber.d("====edit");
                // Edit mode fills the form before wiring the buttons and makes no secrecy check,
                // so the stored flag is used as is.
                refreshEpisode();
                init();
            }
        } else {
            Timber.d("====episode_send_hitomebo none");
            Toast.makeText(this, "エラーが発生しました", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Captures the record's episode type and marks camera data as an image still to upload. It
     * then wires the memo and send buttons, which differ only in the mode they pass to
     * episodeSend.
     */
    public void init(){

        init_episode_type = hitomebo.getEpisodeType();
        if(hitomebo.cameraData != null) {
            img_send_type = IMAGE_SEND;
        }



        //メモボタン
        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Posts at once when meeting is 0, when it is unchanged from the stored value, or
                // when the stored value is 2. Otherwise edit mode asks first. Example: stored 0
                // changed to 1 in edit mode opens the meeting_same_alert dialog, while stored 2
                // with any change posts directly.
                if(meeting == 0 || meeting == hitomebo.hitomebo_comment_share_sex || hitomebo.hitomebo_comment_share_sex == 2) {
                    episodeSend(TYPE_MEMO);
                }else{
                    // In send mode a changed value posts without asking, so meeting_delete stays 0
                    // there.
                    if(send_mode == HitomeboEpisodeSendActivity.MODE_EDIT) {
                        showMeetingAlert();
                    }else{
                        episodeSend(TYPE_MEMO);
                    }
                }
                // This is assigned after the call. The alert's buttons and the post's response
                // both run later on the main thread, so they see the button just pressed.
                send_button = TYPE_MEMO;
            }
        };

        //保存
        findViewById(R.id.memo_button).setOnClickListener(listener);
        //送信
        findViewById(R.id.send_button).setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Same test as the memo button, but it posts with TYPE_SEND.
                    if(meeting == 0 || meeting == hitomebo.hitomebo_comment_share_sex || hitomebo.hitomebo_comment_share_sex == 2) {
                        episodeSend(TYPE_SEND);
                    }else{
                        if(send_mode == HitomeboEpisodeSendActivity.MODE_EDIT) {
                            showMeetingAlert();
                        }else{
                            episodeSend(TYPE_SEND);
                    }}
                    send_button = TYPE_SEND;
            }
        });
    }

    /**
     * Fills the form from hitomebo: text, match image, time, image area, secrecy and meeting
     * state, close handling and the one-time help. In send mode it may run after the asynchronous
     * secrecy check, so it reads the record's values as they are at that moment.
     */
    private void refreshEpisode() {

        LinearLayout episodeView = (LinearLayout) findViewById(R.id.episode_view);
        episodeView.setBackgroundResource(R.mipmap.frame);

        // A no-op listener makes the layout clickable. Taps on it are consumed there and do not
        // reach onTouchEvent or views behind it.
        findViewById(R.id.send_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ;
                    }
                }
        );

        ((LinearLayout)findViewById(R.id.episode_view)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the episode frame closes the keyboard and moves focus to root,
                        // away from the text fields.
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        root.requestFocus();
                    }
                }
        );

        initEditText();

        ImageView match = (ImageView)findViewById(R.id.hitomebore_image);
        match.setImageResource(hitomebo.getMatchImage());
        // Switch type 1 shows the match text, and further down its footer menu gets 20dp of top
        // padding. Other types hide the text.
        if(hitomebo.getSwitchType() == 1) {
            hanteiText.setText(getString(hitomebo.getMatchTextId()));
            hanteiText.setVisibility(View.VISIBLE);
        }else{
            hanteiText.setVisibility(View.GONE);
        }


        //日時
        TextView time = (TextView)findViewById(R.id.time);

        if (hitomebo.cameraData != null) {
            int created_at = hitomebo.cameraData.getUnixTime();
            // Integer.MIN_VALUE from getUnixTime means the image carries no time.
            if(created_at == Integer.MIN_VALUE){
                //時刻なし
                time.setText(R.string.no_date);
            }else{
                time.setText(def.getTimeText(getContext(), created_at));
            }

            // With no location or an area-name error the secrecy toggle is hidden, and
            // changeTextPlace shows no_where instead of an area.
            if(hitomebo.cameraData.checkNowhere() || hitomebo.cameraData.checkAreaNameError()){
                secret.setVisibility(View.GONE);
            }

        }else{
            // Without camera data the record's entry time is shown.
            time.setText(def.getTimeText(getContext(), hitomebo.hitomebo_time_entry));
        }


        EpisodeImageLayout imageLayout = (EpisodeImageLayout)findViewById(R.id.episode_image_layout);
        // The image area is redrawn for the current mode. A camera tap asks for permissions first
        // on API 23 and above, and opens the camera directly below that.
        imageLayout.refresh(hitomebo, send_mode);
        imageLayout.addListener(
                new EpisodeImageLayout.EpisodeImageLayoutListener() {
                    @Override
                    public void onCameraClick() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Timber.d("====23以上");
                            checkPermission();
                        } else {
                            Timber.d("====23未満");
                            cameraIntent();
                        }
                    }

                    @Override
                    public void onCameraImageDelete() {
                        ((EpisodeImageLayout)findViewById(R.id.episode_image_layout)).deleteImageButton(hitomebo, send_mode);
                    }
                }
        );

        if(hitomebo.getSwitchType() == 1) {
            findViewById(R.id.episode_footer_menu).setPadding(0, def.getDp(this, 20), 0, 0);
        }

        // The toggle restarts from the record on each refresh. In send mode that value may have
        // just been set by IsSercretTask.
        latlon_secret = hitomebo.hitomebo_latlon_secret;
        changeImageSecret();
        changeTextPlace();

        //CLOSE
        findViewById(R.id.close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Close asks for confirmation only when the title or body holds text.
                        if(checkWriteEpisode()) {
                            showCancelAlert();
                        }else{
                            closeHitomeboEpisode();
                        }
                    }
                }
        );

        //持ち越し
        meeting = hitomebo.hitomebo_comment_share_sex;
        changeMeetingImage();
        findViewById(R.id.meeting).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Cycles 0, 1, 2, 0. From 2 the sum is 3, and 3 modulo 3 gives 0.
                        meeting ++;
                        meeting = meeting%3;
                        changeMeetingImage();
                    }
                }
        );

        //set help
        int help = HitomeboPreference.getDataInt(this, HitomeboPreference.HELP_EPISODE_SEND);
        if(help == 1){
            HelpView helpView = (HelpView)findViewById(R.id.help);
            helpView.startHelpView();
            HitomeboPreference.setDataInt(this, HitomeboPreference.HELP_EPISODE_SEND, 0);
        }
    }

    /**
     * Each call first handles any outstanding picture work and returns. The callbacks of that work
     * call this method again, so the POST itself runs only once nothing is left. Example: type 0
     * with no pictures and a pending camera image runs the delete, then the upload, then the post,
     * in three passes.
     */
    private void episodeSend(final int mode){
        startDialog();

        //画像なし
        if(init_episode_type == 0 && hitomebo.pictures == null){
            episodeImageDelete(mode);
            return;
        }
        //IMAGE SEND
        if(img_send_type == IMAGE_SEND){
            episodeImageSend(mode);
            return;
        }

		String url = def.getUrl(this, HitomeboURL.TYPE_EPISODE_POST);

        // Reads the current text into title and episode. If the cast or read throws, both keep
        // their previous values and the post still goes out.
        try{
            //タイトル
            SpannableStringBuilder title_field = (SpannableStringBuilder)((EditText)findViewById(R.id.episode_title)).getText();
            if(title_field != null) {
                title = title_field.toString();
            }else{
                title = "";
            }
			//本文
            SpannableStringBuilder episode_field = (SpannableStringBuilder)((EditText)findViewById(R.id.episode_detail)).getText();
            if(episode_field != null){
                episode = episode_field.toString();
            }else{
                episode = "";
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        // Every value goes into the JSON body as a string; for example, meeting 2 becomes "2".
        Map<String, String> params = new HashMap<>();
        params.put("hitomebo_id", String.valueOf(hitomebo.hitomebo_id));
        params.put("hitomebo_subject", title);
        params.put("hitomebo_body", episode);
        params.put("hitomebo_comment_share_sex", String.valueOf(meeting));
        // The key is left out, rather than sent as 0, when the user kept the comments or was never
        // asked.
        if(meeting_delete != 0){
            params.put("hitomebo_comment_bulk_delete", String.valueOf(meeting_delete));
        }
        params.put("hitomebo_latlon_secret", String.valueOf(latlon_secret));
        // hitomebo_share carries the button: TYPE_MEMO gives "0" and TYPE_SEND gives "1".
        params.put("hitomebo_share", String.valueOf(mode));

        //カメラデータ
        if (hitomebo.cameraData != null) {
            params.put("is_picture", "1");
            //位置情報がある場合
            if(hitomebo.cameraData.hasGps()) {
                if(hitomebo.cameraData.getLat() != null && hitomebo.cameraData.getLon() != null) {
                    url = url + "&lat=" + hitomebo.cameraData.getLat() + "&lon=" + hitomebo.cameraData.getLon();
                }
            }
            try {
                String acquired_at = hitomebo.cameraData.getAcquiredTime();
                // A null or empty acquisition time leaves posted_at out.
                if(acquired_at != null && !acquired_at.equals("")){
                    url = url + "&" + "posted_at" + "=" + URLEncoder.encode(acquired_at, "UTF-8");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            // is_picture depends only on cameraData. A gallery pick changes file_path, not
            // cameraData.
            params.put("is_picture", "0");
        }
        Timber.d("====post_url:" + url);
        final JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Timber.d("====episode_send");
                            HitomeboResponse res = new HitomeboResponse(HitomeboEpisodeSendActivity.this, response, mQueue);
                            //Responseエラーチェック
                            if (!res.status) {
                                //成功
                                JSONArray data_array = res.data.getJSONArray("hitomebo");
                                // The record takes the local values only after the server accepts
                                // the post. data_status becomes open for a shared post and not
                                // open for a memo.
                                hitomebo.hitomebo_subject = title;
                                hitomebo.hitomebo_body = episode;
                                hitomebo.hitomebo_comment_share_sex = meeting;
                                hitomebo.hitomebo_latlon_secret = latlon_secret;
                                if(mode == TYPE_SEND){
                                    hitomebo.hitomebo_data_status = Hitomebo.TYPE_EPISODE_OPEN;
                                }else{
                                    hitomebo.hitomebo_data_status = Hitomebo.TYPE_EPISODE_NO_OPEN;
                                }

                                // Routing takes the first match. A send-mode image with no
                                // location, or a send-mode shared post with secrecy on, goes to
                                // the switch screen after a delayed toast. Another shared post in
                                // send mode goes to the world view. Everything else, meaning memos
                                // and all edits, goes to startHitomebo. Example: send mode, memo
                                // button, secret on falls through to startHitomebo.
                                if(send_mode == HitomeboEpisodeSendActivity.MODE_SEND
                                        && hitomebo.cameraData != null
                                        && hitomebo.cameraData.checkNowhere()){
                                    sendSwitchToast();
                                    StartActivity.Switch(HitomeboEpisodeSendActivity.this);
                                }else if( send_mode == HitomeboEpisodeSendActivity.MODE_SEND
                                              && send_button == TYPE_SEND
                                              && latlon_secret == 1){
                                    sendSwitchToast();
                                    StartActivity.Switch(HitomeboEpisodeSendActivity.this);

                                }else if(send_mode != HitomeboEpisodeSendActivity.MODE_EDIT && send_button == TYPE_SEND){
                                    if(send_mode == HitomeboEpisodeSendActivity.MODE_SEND) {
                                        // In send mode the local record is replaced by the first
                                        // entry the server returned, so the next screen gets the
                                        // server's copy.
                                        hitomebo = new Hitomebo(data_array.getJSONObject(0));
                                    }
                                    startWorld();
                                }else{
                                    if(send_mode == HitomeboEpisodeSendActivity.MODE_SEND){
                                        hitomebo = new Hitomebo(data_array.getJSONObject(0));
                                    }
                                    startHitomebo(0);
                                }

                                // Every successful route sets the posting flag.
                                def.setHitomeboPosting(HitomeboEpisodeSendActivity.this, true);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after success, a failed status or an exception, so every outcome
                        // of onResponse closes the dialog.
                        closeDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the dialog and logs. Fields and state stay as they
                // were, so pressing again retries the same chain.
                closeDialog();
                Timber.d("====test2");
                Timber.d("====error:" + error.getMessage());
            }
        }

        );

        // リクエストキューにリクエスト(request)を追加する
        mQueue.add(jsObjRequest);
    }

    /**
     * Posts only the record id to the picture-delete URL. On status_code 0 it re-enters
     * episodeSend with the same mode.
     */
    public void episodeImageDelete(final int mode){
        String url = def.getUrl(this, HitomeboURL.TYPE_PICTURE_DELETE);
        Map<String, String> params = new HashMap<>();
        params.put("hitomebo_id", String.valueOf(hitomebo.hitomebo_id));

        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            HitomeboResponse res = new HitomeboResponse(HitomeboEpisodeSendActivity.this, response, mQueue);
                            //Responseエラーチェック
                            if (res.status_code == 0) {
                                // Setting the type to 1 before re-entering stops episodeSend from
                                // issuing this delete again. Any nonzero status_code ends the
                                // chain here and closes the progress dialog.
                                init_episode_type = 1;
                                episodeSend(mode);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        closeDialog();
                    }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.d("====test2");
                // A network error ends the chain the same way. init_episode_type stays 0, so the
                // next press sends the delete again.
                closeDialog();
            }

        }

        );

        // リクエストキューにリクエスト(request)を追加する
        mQueue.add(jsObjRequest);

    }

    /**
     * Uploads with ImagePostTask, using the camera data's file when present and filePath
     * otherwise. Success marks the image sent, moves the file and re-enters episodeSend. Failure
     * shows a retry alert and leaves img_send_type at IMAGE_SEND, so the next press uploads again.
     */
    public void episodeImageSend(final int mode){
        startDialog();
        ImagePostTask task = new ImagePostTask(new ImagePostTask.CallBackTask() {
            @Override
            public void callback() {
                img_send_type = IMAGE_SEND_COMP;

                // A failed move is printed and ignored; the post still follows.
                try {
                    //画像を移動
                    def.moveFile(getContext());
                } catch (Exception e){
                    e.printStackTrace();
                }
                episodeSend(mode);
            }

            @Override
            public void error() {
                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(HitomeboEpisodeSendActivity.this);
                    alert.setMessage("通信中にエラーが発生しました。通信状況をご確認の上、リトライしてください。");

                    alert.setPositiveButton(R.string.close, null);
                    alert.show();
                } catch (Exception e){
                    e.printStackTrace();
                }
                closeDialog();

            }
        });
        Timber.d("====episode_id:" + hitomebo.hitomebo_id);
        if (hitomebo.cameraData != null) {
            Timber.d("====episodeImageSend:" + hitomebo.file_path);
            task.execute(this, hitomebo.hitomebo_id, hitomebo.cameraData.getFilePath());
        }else{
            Timber.d("====episodeImageSend null:"+filePath);
            task.execute(this, hitomebo.hitomebo_id, filePath);
        }

    }

    /**
     * The positive button is labelled no and only dismisses. The negative one, labelled yes, runs
     * closeHitomeboEpisode.
     */
    public void showCancelAlert(){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.episode_send_cancel_title))
                .setMessage(getString(R.string.episode_send_cancel_detail))
                .setPositiveButton(getString(R.string.no), null)
                .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeHitomeboEpisode();
                    }
                })
                .show() ;
    }

    /**
     * Reached only in edit mode with a changed meeting value other than 0, so meeting is 1 or 2
     * here. Either choice sets meeting_delete, to the meeting value or to 0, then posts with the
     * button that opened the alert.
     */
    public void showMeetingAlert(){
        if(meeting == 1){
            new AlertDialog.Builder(this)
                .setMessage(getString(R.string.meeting_same_alert))
                .setPositiveButton(getString(R.string.meeting_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        meeting_delete = 1;
                        episodeSend(send_button);
                    }
                })
                .setNegativeButton(getString(R.string.meeting_leave), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        meeting_delete = 0;
                        episodeSend(send_button);
                    }
                })
                .show() ;

        }else if(meeting == 2){
            new AlertDialog.Builder(this)
                .setMessage(getString(R.string.meeting_all_alert))
                .setPositiveButton(getString(R.string.meeting_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        meeting_delete = 2;
                        episodeSend(send_button);
                    }
                })
                .setNegativeButton(getString(R.string.meeting_leave), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        meeting_delete = 0;
                        episodeSend(send_button);
                    }
                })
                .show() ;
        }
    }

    /**
     * Send mode opens HitomeboActivity on the map in a fresh task with the record. Edit mode with
     * type 0 hands the record back under "result" with RESULT_OK. Every path finishes, and callers
     * here pass 0.
     */
    public void startHitomebo(int hitomebo_send_type){
        if(send_mode != HitomeboEpisodeSendActivity.MODE_EDIT) {
            Intent intent = new Intent(HitomeboEpisodeSendActivity.this, HitomeboActivity.class);
            intent.putExtra("type", HitomeboActivity.MODE_HITOMEBO);
            intent.putExtra("start", "map");
            intent.putExtra("hitomebo", hitomebo);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }else if(hitomebo_send_type == 0) {
            //編集の場合には呼び出し元にデータを返す
            Intent respIntent = new Intent();
            respIntent.putExtra("result", hitomebo);

            setResult(RESULT_OK, respIntent);
        }

        finish();
    }

    /**
     * Opens HitomeboActivity in world mode with the record, clearing the task, and finishes
     * without a transition animation.
     */
    public void startWorld(){
        Intent intent = new Intent(HitomeboEpisodeSendActivity.this, HitomeboActivity.class);

        Timber.d("====startWorld:" + hitomebo.hitomebo_lat + "/" + hitomebo.hitomebo_lon);
        intent.putExtra("type", HitomeboActivity.MODE_WORLD);
        intent.putExtra("hitomebo" , hitomebo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    public void changeImageSecret(){
        // A value of 1 shows secret_on; any other value shows secret_off.
        if(latlon_secret == 1){
            secret.setImageResource(R.mipmap.secret_on);
        }else{
            secret.setImageResource(R.mipmap.secret_off);
        }
    }

    /**
     * Place text, in order: the secret label when latlon_secret is 1. Otherwise it shows no_where
     * for camera data without a usable location, the area name for other camera data, or the
     * record's area_nickname.
     */
    public void changeTextPlace(){
        TextView text = (TextView)findViewById(R.id.place);
        if(latlon_secret == 1){
            text.setText(getString(R.string.secret));
            text.setTextColor(getResources().getColor(R.color.l_gray));
        }else{
            if(hitomebo.cameraData != null) {
                if(hitomebo.cameraData.checkNowhere() || hitomebo.cameraData.checkAreaNameError()){
                    text.setText(R.string.no_where);
                }else {
                    text.setText(hitomebo.cameraData.getAreaName());
                }
            }else{
                text.setText(hitomebo.area_nickname);
            }
            text.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    public void changeMeetingImage(){
        ImageView meeting_icon = (ImageView)findViewById(R.id.meeting);
        // 0 shows meeting_all, 1 shows meeting_same, and any other value shows meeting_no.
        if(meeting == 0){
            meeting_icon.setImageResource(R.mipmap.meeting_all);
        }else if(meeting == 1){
            meeting_icon.setImageResource(R.mipmap.meeting_same);
        }else{
            meeting_icon.setImageResource(R.mipmap.meeting_no);
        }
    }

    /**
     * A null subject or body becomes empty text. The body hint depends on switch type 1 or 2, and
     * other types keep the layout's hint.
     */
    public void initEditText(){
        //Title
        EditText title = (EditText)findViewById(R.id.episode_title);
        if(hitomebo.hitomebo_subject == null){
            title.setText("");
        }else{
            title.setText(hitomebo.hitomebo_subject);
        }
        //本文
        EditText epinode = (EditText)findViewById(R.id.episode_detail);
        if(hitomebo.hitomebo_body == null) {
            epinode.setText("");
        }else{
            epinode.setText(hitomebo.hitomebo_body);
        }
        if(hitomebo.getSwitchType() == 1){
            epinode.setHint(R.string.send_episode_hitomebo_hint);
        }else if(hitomebo.getSwitchType() == 2){
            epinode.setHint(R.string.send_episode_hitokoto_hint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs for touches that no view consumed. It closes the keyboard and returns false, so the
        // event is not reported as handled.
        inputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        root.requestFocus();
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust session tracking follows the activity's resume and pause.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    /**
     * 文字を入れているか確認
     */
    public boolean checkWriteEpisode(){
        //タイトル
        SpannableStringBuilder title_field = (SpannableStringBuilder)((EditText)findViewById(R.id.episode_title)).getText();
        // Besides testing, this overwrites the title and episode fields with the current text.
        // There is no trimming, so a body of one space counts as written.
        if(title_field != null) {
            title = title_field.toString();
        }else{
            title = "";
        }
        //本文
        SpannableStringBuilder episode_field = (SpannableStringBuilder)((EditText)findViewById(R.id.episode_detail)).getText();
        if(episode_field != null){
            episode = episode_field.toString();
        }else{
            episode = "";
        }
        if(title.equals("") && episode.equals("")){
            return false;
        }
        return true;
    }


    /**
     * Creates the temp path and its Uri, then asks a camera app to write there. filePath is kept
     * for the editor step in onActivityResult.
     */
    private void cameraIntent() {
        filePath = def.getFileTempPath(this);
        cameraUri = def.getCameraUri(this, filePath);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * Before KitKat it accepts any image type through GET_CONTENT. From KitKat on it uses
     * OPEN_DOCUMENT limited to JPEG, and results come back as CAMERA_REQUEST_ROLL.
     */
    private void intentCameraRoll(){
        Intent intent = null;

        // ギャラリーアプリを立ち上げる （SDKバージョンで処理を分ける）
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // 4.4未満
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            // 4.4以上
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/jpeg");
        }

        startActivityForResult(intent, CAMERA_REQUEST_ROLL);
    }

    private static final int REQUEST_CHOOSER = 1000;

    private static final int REQUEST_PERMISSION = 7000;

    /**
     * Request code for the image editor started after a capture or a pick.
     */
    private static final int CAMERA_END = 8000;

    /**
     * Asks for one permission at a time, storage first. A grant in onRequestPermissionsResult
     * calls this again, so the camera permission is requested next and the camera opens once both
     * are held.
     */
    private void checkPermission() {
        //permissionが許可されているかを確認する。
        //Permissionがすでに許可されている場合。
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraIntent();
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //許可されていない時
                // permissionを求める。
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            } else if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
            } else{
                //これ以外に許可されていないPermissionがある場合。
                Toast toast = Toast.makeText(this, "許可されないとアプリが実行できません", Toast.LENGTH_SHORT);
                toast.show();
                Timber.d("====許可が出ていない");
            }
        }
    }

    /**
     * 許可
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Timber.d("onRequestPermissionsResult()");
        // On denial, the settings dialog names whichever permission is still missing, checking
        // storage first. Both rationale branches show the same dialog.
        if (requestCode == REQUEST_PERMISSION) {
            // 使用が許可された時
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant loops back to checkPermission, which requests the next missing
                // permission or opens the camera.
                checkPermission();
            } else {
                // デニアイされた時
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //sd
                        def.permissionAlertDialogSettings(this, R.string.alert_storage_off);
                    } else {
                        //sd
                        def.permissionAlertDialogSettings(this, R.string.alert_storage_off);
                    }
                } else if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        //camera
                        def.permissionAlertDialogSettings(this, R.string.alert_camera_off);
                    } else {
                        //camera
                        def.permissionAlertDialogSettings(this, R.string.alert_camera_off);
                    }
                }
            }
        }
    }


    /**
     * intent finish()の結果
     * @param requestCode 要求を識別するコード
     * @param resultCode 変更した内容を通知するコード
     * @param data 戻り値として使用するインテント
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Capture or pick leads to the editor under CAMERA_END, and the editor's OK marks the
        // image for upload.
        switch (requestCode){
            case CAMERA_REQUEST_CODE:
                //カメラ
                if (resultCode == RESULT_OK) {
                    // The editor's result comes back under CAMERA_END.
                    StartActivity.CameraCat(this, filePath, Flag.BOOT_CAMERA, CAMERA_END,null,null);
                }
                break;

            case CAMERA_REQUEST_ROLL:
                //カメラロール
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // A result without a Uri ends handling with no change.
                    if (uri == null) {
                        return;
                    }
                    // The gallery path is resolved, stored on the record, shown and marked for
                    // upload before the editor opens.
                    filePath = getPath(uri);
                    hitomebo.file_path = filePath;
                    ((EpisodeImageLayout)findViewById(R.id.episode_image_layout)).refresh(hitomebo, send_mode);
                    img_send_type = IMAGE_SEND;

                    Timber.d("====filePath::::" + filePath);

                    StartActivity.CameraCat(this, filePath, Flag.BOOT_CAMERAROLL, CAMERA_END, null, null);
                }
                break;

            case CAMERA_END:
                // Editor OK shows filePath in the image area and sets IMAGE_SEND, so the next
                // press uploads it.
                if (resultCode == RESULT_OK) {
                    //画像編集から
                    hitomebo.file_path = filePath;
                    ((EpisodeImageLayout)findViewById(R.id.episode_image_layout)).refresh(hitomebo, send_mode);
                    img_send_type = IMAGE_SEND;
                } else if (resultCode == Flag.REQUEST_CAMERA_RETRY) { // 再撮影
                    // The editor asks for a retake. The temp file is deleted
                    // before the camera reopens.
                    def.deleteCameraFile(this);
                    Toast.makeText(this, "再撮影。",Toast.LENGTH_SHORT).show();
                    // cameraIntent sets filePath and the camera Uri again before relaunching.
                    cameraIntent();
                }
                break;
        }

    }

    /**
     * Picks the resolver by API level (below 11, 11 to 18, and 19 upward) and returns whatever
     * path it finds.
     */
    private String getPath(Uri intentUri) {
        // 選択した画像のファイルパス
        Timber.d("====uri:" + intentUri.toString());

        final int sdk = Build.VERSION.SDK_INT;
        String filePath = "";
        if (sdk < Build.VERSION_CODES.HONEYCOMB) {
            // 3以下
            filePath = getRealPathFromURI_BelowAPI11(this, intentUri);
        } else if (sdk < Build.VERSION_CODES.KITKAT) {
            // 4～4.3
            filePath = getRealPathFromURI_API11to18(this, intentUri);
        } else {
            // 4.4～
            filePath = getRealPathFromURI_API19(this, intentUri);
        }

        Timber.d("====getFilePath:" + filePath);
        return filePath;
    }

    /**
     * Get a file path from a Uri. For Documents the _data field is looked up
     * in the MediaStore, otherwise the path of the Uri is returned.
     */
    public static String getRealPathFromURI_API19(final Context context, final Uri uri) {
        String filePath = "";
        //DocumentProviderのURIの場合
        if (DocumentsContract.isDocumentUri(context, uri)) {

            // Document ids of the form type:number are split on the colon. For example, an id
            // "image:42" queries the external images table for _ID 42 and reads its data column,
            // leaving "" if no row matches.
            String wholeID = DocumentsContract.getDocumentId(uri);
            String[] parts = wholeID.split(":");
            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";

            Timber.d("====wholeId:" + wholeID);

            //Uriのtypeによって分岐
            if (parts.length == 2){
                //[type]:[number]の場合
                String id = parts[1];
                Cursor cursor = context.getContentResolver().
                        query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                              column, sel, new String[]{id}, null);
                // The data column comes from the first matching row, and the cursor is closed
                // either way.
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();

            } else {
                //それ以外の場合
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    // For other ids, column 3 of the provider's own row is taken as a fragment.
                    // MediaStore paths are then scanned, and the first one that contains the
                    // fragment replaces it. With no match, the fragment itself is returned. An
                    // empty or missing fragment, which every path would contain, and an empty
                    // store skip the scan.
                    filePath = cursor.getString(3);
                    Timber.d("====filePath1:" + filePath);
                }
                cursor.close();

                Cursor cursor2 = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, null, null, null);
                int columnIndex2 = cursor2.getColumnIndex(column[0]);
                if (filePath != null && !filePath.equals("") && cursor2.moveToFirst()) {
                    while (true) {
                        String path = cursor2.getString(columnIndex2);
                        if (path.indexOf(filePath) != -1) {
                            filePath = path;
                            break;
                        }
                        if (!cursor2.moveToNext()) {
                            break;
                        }
                    }
                }
                cursor2.close();
            }
        } else {
            // Non-document Uris return their path component unchanged.
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * get real path API 11-18
     */
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };

        String result = null;

        // loadInBackground runs the query on the calling thread. A null cursor gives null.
        CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null,
                                                                     null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }

    /**
     * get real path API < 11
     */
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // Reads the data column from the first row of a direct query on the given Uri.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Posts a long toast 2000 ms later on a Handler created here, delaying it past the
     * StartActivity.Switch call that follows in the response handler. A memo gets end_memo_text;
     * any other button gets end_send_text.
     */
    private void sendSwitchToast(){

        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){

            @Override
            public void run() {
                try {
                    int text_id;
                    //切り替え用
                    if (send_button == TYPE_SEND) {
                        text_id = R.string.end_send_text;
                    } else if (send_button == TYPE_MEMO) {
                        text_id = R.string.end_memo_text;
                    }else{
                        text_id = R.string.end_send_text;
                    }

                    Toast.makeText(HitomeboEpisodeSendActivity.this, text_id, Toast.LENGTH_LONG).show();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            }, 2000);
    }

    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri(int type){
            return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        // Files go into a MyCameraApp folder under the public Pictures directory, created on
        // demand. If the folder can't be created, null is returned.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Timber.d("failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        // Names use a timestamp to the second, so two calls in the same second get the same name.
        // An unknown type returns null.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +  "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's own request queue and its threads end with it.
        mQueue.stop();
        // The camera temp file is removed on exit; a failure is printed and ignored.
        try {
            def.deleteCameraFile(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed(){
        // Back always goes through closeHitomeboEpisode instead of the default finish.
        if(!end) {
            end = true;
            closeHitomeboEpisode();
        }
    }

    public void closeHitomeboEpisode(){
        // In send mode, EpisodeDeleteTask gets the record's id, and its onEnd closes the dialog,
        // opens the switch screen and finishes. Edit mode, or a null record, only finishes.
        // onStart does nothing.
        if(hitomebo != null && send_mode != HitomeboEpisodeSendActivity.MODE_EDIT) {

            startDialog();
            EpisodeDeleteTask task = new EpisodeDeleteTask(this, hitomebo.hitomebo_id, new EpisodeDeleteTask.EpisodeDeleteTaskListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd() {
                    closeDialog();
                    StartActivity.Switch(HitomeboEpisodeSendActivity.this);
                    finish();
                }
            });
        }else{
            finish();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Sets the initial camera once, without animation. With no camera data it uses the
        // record's coordinates. With camera data it uses the camera's own coordinates only when
        // there is GPS and both values exist. Every other case uses the fixed default at zoom 4.5.
        mMap = googleMap;

        // ズームボタンを非表示
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // Map Toolbarの無効化
        mMap.getUiSettings().setMapToolbarEnabled(false);

        CameraPosition.Builder builder = new CameraPosition.Builder();

        LatLng center;
        if (hitomebo.cameraData == null){
            if(hitomebo.hitomebo_lat == null || hitomebo.hitomebo_lon == null){
                //デフォルト位置に移動
                builder.zoom((float) 4.5);
                center = new LatLng(37.018046, 138.002056);

            }else {
                // Zoom comes from GeoLib for the record's center radius, also when the map is
                // centered on camera coordinates.
                builder.zoom((float) GeoLib.getZoomLevel(hitomebo.getCenterGeo().center_radius));
                center = new LatLng(hitomebo.hitomebo_lat, hitomebo.hitomebo_lon);
            }

        }else {
            if (hitomebo.cameraData.hasGps()) {
                if (hitomebo.cameraData.getLat() == null || hitomebo.cameraData.getLon() == null) {
                    //デフォルト位置に移動
                    builder.zoom((float) 4.5);
                    center = new LatLng(37.018046, 138.002056);
                } else {
                    builder.zoom((float) GeoLib.getZoomLevel(hitomebo.getCenterGeo().center_radius));
                    center = new LatLng(hitomebo.cameraData.lat, hitomebo.cameraData.lon);
                }
            } else {
                //GPSがない
                builder.zoom((float)4.5);
                center = new LatLng(37.018046, 138.002056);
            }
        }
        // A bearing and tilt of 0 give a flat view pointing north.
        builder.bearing(0.0f);      // 方角設定(方位)
        builder.tilt(0.0f);
        builder.target(center);

        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));

    }

}
