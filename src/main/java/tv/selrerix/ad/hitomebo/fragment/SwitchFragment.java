/*
 * Runs the switch screen hosted by SwitchActivity in one of two modes, taken from the "mode"
 * argument, which also picks the icon, text, hint arrow and whether the camera button shows. A
 * click first requires location permission and GPS, then reads the activity's lat and lon. With a
 * position, the switch button's frame animation plays and a timer 650 ms later creates a
 * SwitchTask on the UI thread, whose onEnd opens HitomeboEpisodeSendActivity and finishes the
 * activity; the camera path offers a capture-or-pick dialog instead. Without a position, a wait
 * spinner is shown and the activity's alert_on flag is set, so a later startSwitch call can resume
 * the pending action.
 */
package tv.selrerix.ad.hitomebo.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.HitomeboEpisodeSendActivity;
import tv.selrerix.ad.hitomebo.activity.SwitchActivity;
import tv.selrerix.ad.hitomebo.activity.WebViewActivity;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.ResponseLoginUiid;
import tv.selrerix.ad.hitomebo.connection.task.SwitchTask;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.model.Hitomebo;

public class SwitchFragment extends Fragment {

    /**
     * Mode values read from the "mode" argument; MODE_HITOKOTO is also the default when no
     * argument is given.
     */
    public static final int MODE_HITOKOTO = 0;
    public static final int MODE_HITOMEBORE = 1;

    @BindView(R.id.switch_button)
    ImageView switchButton;
    @BindView(R.id.camera_button)
    ImageView cameraButton;
    @BindView(R.id.switch_text)
    TextView switchText;

    /**
     * Read once in onCreateView and then used by initSwitch, fadeoutAnimation, startSwitch's
     * routing and the SwitchTask request.
     */
    private int mode = MODE_HITOKOTO;
    /**
     * Tells startSwitch whether the action waiting for GPS was the camera dialog; true only after
     * pushOnCamera, reset by the other two push methods.
     */
    private boolean onCamera = false;
    private View view = null;
    /**
     * Decides which push retryLogin repeats after a successful re-login: 0 runs pushHitomebo,
     * other values pushHitokoto.
     */
    private int retryMode = MODE_HITOKOTO;

    /**
     * Per-view Volley queue, created in onCreateView and stopped in onDestroyView; retryLogin also
     * hands it to ResponseLoginUiid.
     */
    private RequestQueue mQueue;

    /**
     * The most recent GPS wait spinner; each push without a fix replaces it, and startSwitch
     * cancels it when the position arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Request code for the runtime permission requests; they are made through getActivity(), so
     * the result is delivered to the activity.
     */
    private static final int REQUEST_PERMISSION = 7000;


    @OnClick(R.id.switch_button)
    void OnClickSwitchButton(View view) {
        SwitchActivity a = (SwitchActivity)getActivity();
        // Missing permission or GPS turned off hands over to the activity's startLocation, and no
        // push happens on this click.
        if(!a.locationManager.checkLocationPermission() || !a.locationManager.isGPSEnabled()){
            a.startLocation();
        }else{
            // Routes by mode; a mode value other than the two constants does nothing.
            if(this.mode == MODE_HITOMEBORE){
                pushHitomebo();
            }else if (this.mode == MODE_HITOKOTO){
                pushHitokoto();
            }
        }
    }

    @OnClick(R.id.camera_button)
    void OnClickCameraButton(View view){
        SwitchActivity a = (SwitchActivity)getActivity();
        if(!a.locationManager.checkLocationPermission() || !a.locationManager.isGPSEnabled()){
            a.startLocation();
        }else{
            pushCamera();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Kept in a field because onSwitch, onHitokoto, initSwitch and fadeoutAnimation look up
        // child views in it later.
        view = inflater.inflate(R.layout.fragment_switch, container, false);
        // Binding has to come before initSwitch, which uses switchButton, switchText and
        // cameraButton.
        ButterKnife.bind(this, view);
        mQueue = Volley.newRequestQueue(getContext());

        // The mode must be set before initSwitch and fadeoutAnimation, which lay out the screen
        // from it.
        if(this.getArguments() != null && this.getArguments().containsKey("mode") ){
            this.mode = this.getArguments().getInt("mode");
        }
        initSwitch();
        fadeoutAnimation();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's own request queue and its threads end with it.
        mQueue.stop();
    }


    public void pushHitomebo(){
        Timber.d("====onclick_hitomebo");
        double[] latlon = getSwitchGps();

        // Clearing onCamera makes startSwitch resume this push rather than the camera dialog if
        // the position only arrives later.
        onCamera = false;
        // With a fix the animation and task start now; otherwise alert_on marks a pending push and
        // the spinner waits for startSwitch.
        if (latlon != null) {
            onSwitch(latlon);
        }else{
            ((SwitchActivity)getActivity()).alert_on = true;
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getActivity().getString(R.string.gps_wait));
            // Cancelling clears alert_on, so startSwitch ignores a position that arrives
            // afterwards.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((SwitchActivity)getActivity()).alert_on = false;
                    dialog.cancel();
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Same flow as pushHitomebo but starts onHitokoto; both end in startSwitchTask, which sends
     * the fragment's mode.
     */
    public void pushHitokoto(){
        Timber.d("====onclick_hitokoto");
        double[] latlon = getSwitchGps();
        onCamera = false;
        if (latlon != null) {
            onHitokoto(latlon);
        }else{
            ((SwitchActivity)getActivity()).alert_on = true;
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getActivity().getString(R.string.gps_wait));
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((SwitchActivity)getActivity()).alert_on = false;
                    dialog.cancel();
                }
            });
            progressDialog.show();
        }
    }

    public void pushCamera(){
        Timber.d("====onclick_hitokoto");
        // From API 23 the camera and storage permissions are granted at run time, so
        // checkPermission gates the camera path; below that pushOnCamera runs directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Timber.d("====23以上");
            checkPermission();
        }else{
            pushOnCamera();
        }
    }


    public void pushOnCamera(){
        double[] latlon = getSwitchGps();
        // Set before the position check so that startSwitch opens the camera dialog when a delayed
        // fix arrives.
        onCamera = true;
        Timber.d("====23未満");
        if (latlon != null) {
            onCamera(latlon);
        }else{
            ((SwitchActivity)getActivity()).alert_on = true;
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getActivity().getString(R.string.gps_wait));
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((SwitchActivity)getActivity()).alert_on = false;
                    dialog.cancel();
                }
            });
            progressDialog.show();
        }
    }

    public void onSwitch(final double[] latlon){
        // The cast requires the drawable set by initSwitch to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        AnimationDrawable animFrame = (AnimationDrawable) ((ImageView)view.findViewById(R.id.switch_button)).getDrawable();
        animFrame.start();
        // Fixed-rate timer with a 650 ms delay and a 1000 ms period; the UI-thread runnable
        // cancels it after starting the task, so a second tick can post again only if the UI
        // thread has not run the first post within 1000 ms.
        final Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask(){
            @Override
            public void run(){
                // TimerTask runs on the timer thread; the task start and view work have to happen
                // on the UI thread. A fragment detached meanwhile has no activity, and the timer
                // just ends.
                if(getActivity() == null){
                    timer.cancel();
                    return;
                }
                getActivity().runOnUiThread(new Runnable(){
                    public void run(){
                        Timber.d( "=====timer");
                        startSwitchTask(latlon);
                        timer.cancel();
                    }
                });
            }
        }, 650, 1000);
    }

    /**
     * Same as onSwitch, except that an exception in the timer tick is caught and printed instead
     * of ending the timer thread.
     */
    public void onHitokoto(final double[] latlon){
        AnimationDrawable animFrame = (AnimationDrawable) ((ImageView)view.findViewById(R.id.switch_button)).getDrawable();
        animFrame.start();
        final Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask(){
            @Override
            public void run(){
                try{
                    // The fragment can be detached when the 650 ms delay ends; getActivity is then
                    // null, no request is sent and the timer ends.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Timber.d("=====timer");
                                startSwitchTask(latlon);
                                timer.cancel();
                            }
                        });
                    } else {
                        timer.cancel();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, 650, 1000);
    }

    public void onCamera(final double[] latlon){
        // Dialog items by index: 0 captures a photo through SwitchActivity.intentCamera, 1 picks
        // one through intentCameraRoll, and 2 (any other index) only closes the dialog.
        final CharSequence[] items = {"撮影する", "写真を選ぶ","閉じる"};
        final AlertDialog.Builder alertBuilder=new AlertDialog.Builder(getContext());
        alertBuilder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        ((SwitchActivity)getContext()).intentCamera();
                        break;
                    case 1:
                        ((SwitchActivity)getContext()).intentCameraRoll();

                        break;
                }
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Resumes a push that was waiting for GPS. It acts only while alert_on is set, meaning a wait
     * spinner is open and was not cancelled, and clears the flag first so a repeated call does
     * nothing.
     */
    public void startSwitch(){
        try{
            if(((SwitchActivity)getActivity()).alert_on){
                ((SwitchActivity)getActivity()).alert_on = false;
                progressDialog.cancel();
                // The position is read again here; routing checks the camera flag before the mode.
                double[] latlon = getSwitchGps();
                if(onCamera){
                    onCamera(latlon);
                }else if(mode == MODE_HITOMEBORE){
                    onSwitch(latlon);
                }else{
                    onHitokoto(latlon);
                }
            }
        }catch (Exception e){
            // Any failure, such as a detached fragment whose getActivity() is null, is printed,
            // and the spinner is still closed if one exists.
            e.printStackTrace();
            try{
                if(progressDialog != null){
                    progressDialog.cancel();
                }
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (view != null) {
            fadeoutAnimation();
        }
    }

    /**
     * MODE_HITOMEBORE shows the heart animation and hides right_next; MODE_HITOKOTO shows the nyau
     * animation and hides turbo_button and left_next. The camera button is visible only in
     * MODE_HITOKOTO, and any other mode keeps the layout defaults apart from hiding it.
     */
    private void initSwitch(){

        if(mode == MODE_HITOMEBORE){
            switchButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.heart_animation));
            switchText.setText(getString(R.string.hitomebo_switch));
            view.findViewById(R.id.right_next).setVisibility(View.GONE);
        }else if(mode == MODE_HITOKOTO){
            switchButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.nyau_animation));
            view.findViewById(R.id.turbo_button).setVisibility(View.GONE);
            switchText.setText(getString(R.string.hitokoto_switch));
            view.findViewById(R.id.left_next).setVisibility(View.GONE);
        }

        if(this.mode == MODE_HITOKOTO){
            cameraButton.setVisibility(View.VISIBLE);
        }else{
            cameraButton.setVisibility(View.GONE);
        }
    }

    public void fadeoutAnimation(){

        ImageView turn_next;
        // Uses right_next in MODE_HITOMEBORE and left_next for every other mode.
        if(mode == MODE_HITOMEBORE){
            turn_next = view.findViewById(R.id.right_next);
        }else{
            turn_next = view.findViewById(R.id.left_next);
        }
        // One Animation instance drives both the text and the arrow, so both fade together after
        // the 2000 ms start offset.
        Animation fadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_fadeout);
        fadeout.setStartOffset(2000);
        switchText.startAnimation(fadeout);
        turn_next.startAnimation(fadeout);
    }

    /**
     * Status 0 saves the login and retries a push: retryMode 0 runs pushHitomebo, any other value
     * pushHitokoto. Status 700 saves it and opens the web view with MODE_NEW_ACCOUNT. Other
     * statuses and network errors are only logged.
     */
    private void retryLogin(){
        String url = def.getUrl(getContext(), HitomeboURL.TYPE_LOGIN);
        Timber.d("==== Login:" + url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Timber.d("====test55");
                    // ResponseLoginUiid reads the status from the JSON response and receives
                    // mQueue for any follow-up requests.
                    ResponseLoginUiid responseLoginUiid = new ResponseLoginUiid(getContext(), response, mQueue);
                    if(responseLoginUiid.getStatus() == 0){
                        Timber.d("====ログイン完了");
                        responseLoginUiid.saveResposeData(getContext());
                        if(retryMode == 0){
                            pushHitomebo();
                        }else{
                            pushHitokoto();
                        }
                    } else if(responseLoginUiid.getStatus() == 700){
                        Timber.d("====アカウント登録");
                        responseLoginUiid.saveResposeData(getContext());
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("mode", WebViewActivity.MODE_NEW_ACCOUNT);
                        getContext().startActivity(intent);
                        ((Activity)getContext()).overridePendingTransition( 0 , 0);
                    }

                    // toString(4) can throw JSONException, which is caught below like the parsing
                    // errors.
                    Timber.d("====" + response.toString(4));

                } catch (JSONException e) {
                    e.printStackTrace();
                    Timber.d("====error2");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.d("====test2");
            }
        });

        mQueue.add(request);
    }

    /**
     * Returns {lat, lon} from the activity, for example {35.6, 139.7}, or null when lat is null;
     * callers treat null as no fix yet and show the wait spinner. Only lat is tested before both
     * values are unboxed.
     */
    public double[] getSwitchGps(){
        double[] latlon = new double[2];
        Double  lat = ((SwitchActivity)getActivity()).lat;
        Double  lon = ((SwitchActivity)getActivity()).lon;
        if (lat != null) {
            latlon[0] = lat;
            latlon[1] = lon;
        }else{
            latlon = null;
        }
        return latlon;
    }

    /**
     * The hitomebo extra is added only when it is non-null; the host activity is then finished
     * with no transition, so going back does not return to this screen.
     */
    public void startEpisodeSend(Hitomebo hitomebo){
        Intent nextIntent = new Intent(getContext(), HitomeboEpisodeSendActivity.class);
        if(hitomebo != null){
            nextIntent.putExtra("hitomebo", hitomebo);
        }
        startActivity(nextIntent);
        ((Activity)getContext()).overridePendingTransition( 0 , 0);
        ((Activity)getContext()).finish();
    }

    public void startSwitchTask(final double[] latlon){
        // latlon must be non-null, because both coordinates are indexed here. onEnd reads fields
        // of hitomebo before handing it to startEpisodeSend.
        new SwitchTask(getContext(),this.mode, latlon[0], latlon[1], new SwitchTask.SwitchListener() {
            @Override
            public void onStart() {

            }
            @Override
            public void onEnd(Hitomebo hitomebo) {
                Timber.d("====end" + hitomebo.user_nickname + "/" + hitomebo.hitomebo_type_name);
                startEpisodeSend(hitomebo);
            }
        });
    }

    public void checkPermission(){
        // With both permissions granted the camera flow continues. Otherwise one permission is
        // requested per call, storage first and camera only once storage is granted, and this
        // method does not resume by itself after a request.
        if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            //許可されている
            pushOnCamera();

        }else{
            if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                //許可されていないので許可ダイアログを表示する

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            }else if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
            }else{
                Toast toast = Toast.makeText(getContext(),"許可されないとアプリが実行できません", Toast.LENGTH_SHORT);
                toast.show();
                Timber.d("====許可が出ていない");
            }
        }
    }
}
