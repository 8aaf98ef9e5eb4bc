/*
 * Screen that turns a photo from the camera or from a camera-roll screen into a post. The result
 * of CAMERA_END carries the shot's time and optional coordinates and becomes cameraData. The
 * device's last fix then goes through SwitchTask, and the returned Hitomebo gets an area name from
 * EpisodeAreaTask when the photo has coordinates. After that HitomeboEpisodeSendActivity is
 * started and this screen finishes. MyLocationManager supplies fixes between onResume and onPause;
 * each fix updates lat and lon, may release a waiting send and centers the map once. A ViewPager
 * of switch fragments remembers its selected page in preferences.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.loader.content.CursorLoader;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adjust.sdk.Adjust;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.adapter.SwitchPagerAdapter;
import tv.selrerix.ad.hitomebo.connection.task.EpisodeAreaTask;
import tv.selrerix.ad.hitomebo.connection.task.SwitchTask;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.fragment.SwitchFragment;
import tv.selrerix.ad.hitomebo.lib.Flag;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;
import tv.selrerix.ad.hitomebo.lib.MyLocationManager;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.CameraData;
import tv.selrerix.ad.hitomebo.model.Hitomebo;
import tv.selrerix.ad.hitomebo.view.HelpView;
import tv.selrerix.ad.hitomebo.view.TabView;

public class SwitchActivity extends BaseFragmentActivity implements MyLocationManager.OnLocationResultListener, OnMapReadyCallback {

    /**
     * Null until the first resume creates it; a storage or camera grant and startLocation replace
     * it with a new one.
     */
    public MyLocationManager locationManager;
    private FragmentManager fragmentManager;
    private SwitchPagerAdapter pagerAdapter;
    private Uri cameraUri;
    /**
     * Used for the storage and camera request; location permission results arrive with
     * MyLocationManager.REQUEST_LOCATION.
     */
    private static final int REQUEST_PERMISSION = 7000;
    @BindView(R.id.switch_pager)
    ViewPager viewPager;
    @BindView(R.id.help)
    HelpView helpView;
    /**
     * Request code for the screen opened by StartActivity.CameraCat; its result carries the shot's
     * time, optional coordinates and boot mode.
     */
    private static final int CAMERA_END = 8000;
    /**
     * Both stay null until the first fix; onActivityResult uses a null lat to defer the send.
     */
    public Double lat  = null;
    public Double lon  = null;

    /**
     * startSwitchTask always passes MODE_HITOKOTO.
     */
    public static final int MODE_HITOKOTO = 0;
    public static final int MODE_HITOMEBORE = 1;

    /**
     * Set when CAMERA_END returns OK and read by the SwitchTask and EpisodeAreaTask callbacks, so
     * it must be set before startSwitchTask runs.
     */
    public CameraData cameraData = null;
    public static final int CAMERA_REQUEST_CODE = 6000;
    public static final int CAMERA_REQUEST_ROLL = 6500;
    /**
     * Current photo's path: a temp path set before the camera opens, or the path returned by the
     * camera-roll screen; it is copied onto cameraData and the Hitomebo.
     */
    private String filePath;
    private RequestQueue mQueue;
    /**
     * While true, each fix also calls startSwitch on the current fragment.
     */
    public boolean alert_on = false;
    // A picked photo whose send waits for the first fix.
    private boolean switch_waiting = false;
    /**
     * Set by the first fix that arrives after the map is ready, so the map follows the device only
     * once.
     */
    private boolean start = false;
    private GoogleMap mMap = null;
    private Hitomebo hitomebo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch);
        ButterKnife.bind(this);

        TabView tab_view = (TabView)findViewById(R.id.footer);
        tab_view.init(TabView.SWITCH);

        setSwitchFragment();


        mQueue = Volley.newRequestQueue(this);
        helpView.init(mQueue, "switch");
        // The help overlay shows when the flag is 1 or when def.getHitomeboPosting is false.
        // Resetting the flag to 0 stops the first case from repeating, but not the second.
        if(HitomeboPreference.getDataInt(this, HitomeboPreference.HELP_SWITCH) == 1 || !def.getHitomeboPosting(this) ){
            helpView.startHelpView();
            HitomeboPreference.setDataInt(this, HitomeboPreference.HELP_SWITCH,0);
        }

        // The map loads asynchronously; mMap stays null until onMapReady, and fixes arriving
        // before then do not move the camera.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);




    }

    private void setSwitchFragment(){
        fragmentManager = getSupportFragmentManager();

        pagerAdapter = new SwitchPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        // Restores the last page. onPageSelected stores 1 for position 1 and 0 for every other
        // position.
        int mode = HitomeboPreference.getDataInt(this, HitomeboPreference.LAST_SWITCH2);
        viewPager.setCurrentItem(mode);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Timber.d("===="+position);
                if(position == 1) {
                    HitomeboPreference.setDataInt(getContext(), HitomeboPreference.LAST_SWITCH2, 1);
                }else{
                    HitomeboPreference.setDataInt(getContext(), HitomeboPreference.LAST_SWITCH2, 0);
                }
            }
        });

    }

    /**
     * Replaces any existing manager with a new one and starts its updates.
     */
    public void startLocation(){
        locationManager = new MyLocationManager(this, this);
        locationManager.startLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        // onPause stops updates but keeps the manager, so they are started again here, unless the
        // permission is missing and would be asked for on every resume.
        if(locationManager == null) {
            locationManager = new MyLocationManager(this, this);
            locationManager.startLocationUpdates();
        } else if(locationManager.checkLocationPermission()) {
            locationManager.startLocationUpdates();
        }
        // The support_episode_post view is hidden when def.getHitomeboPosting is true and shown
        // otherwise, checked again on each resume.
        if(def.getHitomeboPosting(this)){
            findViewById(R.id.support_episode_post).setVisibility(View.GONE);
        }else{
            findViewById(R.id.support_episode_post).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
        if(locationManager != null) {
            locationManager.stopLocationUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's own request queue and its threads end with it.
        mQueue.stop();
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // A null result is ignored and lat and lon keep their previous values.
        if (locationResult == null) {
            return;
        }

        lat = locationResult.getLastLocation().getLatitude();
        lon = locationResult.getLastLocation().getLongitude();
        // A send deferred in onActivityResult runs now with this fix. The flag is cleared first,
        // so it runs only once.
        if(switch_waiting){
            switch_waiting = false;
            startSwitchTask(new double[]{lat,lon});
        }

        if(alert_on){
            ((SwitchFragment)pagerAdapter.getCurrentFragment()).startSwitch();
        }
        // Only the first fix after the map is ready moves the camera, to zoom 15 with no bearing
        // or tilt. That fix is also saved as floats for the next onMapReady. A fix that comes
        // before the map leaves start false, so a later fix does this instead.
        if(mMap != null && !start){
            start = true;
            LatLng currentPosition = new LatLng(lat,lon);
            CameraPosition.Builder builder= new CameraPosition.Builder();
            builder.target(currentPosition);
            builder.zoom(15.0f);
            builder.bearing(0);
            builder.tilt(0);
            // 地図を移動
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
            HitomeboPreference.setDataFloat(this, HitomeboPreference.LAST_SWITCH_LAT, lat.floatValue());
            HitomeboPreference.setDataFloat(this, HitomeboPreference.LAST_SWITCH_LON, lon.floatValue());
        }



        Timber.d("=======GPS lat:" + lat + " lon:" + lon);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The try covers both request codes; any exception, such as one from an empty grant array,
        // is printed and the result is otherwise ignored.
        try {
            // On a location grant, the activity restarts itself without animation so that setup
            // runs again with the permission held.
            if (requestCode == MyLocationManager.REQUEST_LOCATION) {
                // Only the first grant result decides whether the location request succeeded.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.d("======OK");
                    startActivity(new Intent(this, SwitchActivity.class));
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    Timber.d("======NG");
                    // Both branches show the same GPS-off message. When no rationale should be
                    // shown, as after the user chose not to be asked again, the button opens this
                    // app's details page in system settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Timber.d("=====NGG");
                        AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
                        gsDialog.setMessage(getString(R.string.alert_gps_off));
                        gsDialog.setPositiveButton(getString(R.string.ok), null);
                        gsDialog.show();
                    } else {
                        Timber.d("=====NGO");
                        AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
                        gsDialog.setMessage(getString(R.string.alert_gps_off));
                        gsDialog.setPositiveButton("設定する", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String packageName = getPackageName();
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + packageName));
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            }
                        });
                        gsDialog.show();
                    }
                }
            } else if (requestCode == REQUEST_PERMISSION) {
                // On a storage or camera grant, the current fragment rechecks its permissions and
                // location updates start with a new manager.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((SwitchFragment)pagerAdapter.getCurrentFragment()).checkPermission();

                    locationManager = new MyLocationManager(this, this);
                    locationManager.startLocationUpdates();
                } else {
                    // On denial, storage is checked before the camera, so only the first
                    // permission still missing is reported. Both rationale branches open the same
                    // settings dialog.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            def.permissionAlertDialogSettings(this, R.string.alert_storage_off);
                        } else {
                            //If the permission has been rejected, positively navigate the user to the permission settings.
                            def.permissionAlertDialogSettings(this, R.string.alert_storage_off);
                        }

                    } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            def.permissionAlertDialogSettings(this, R.string.alert_camera_off);
                        } else {
                            //If the permission has been rejected, positively navigate the user to the permission settings.
                            def.permissionAlertDialogSettings(this, R.string.alert_camera_off);
                        }
                    }

                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // The saved fix is read back as floats. When both are 0, the map shows a wide zoom-4.5
        // view on fixed coordinates; otherwise it zooms to 15 on the saved point.
        Double last_lat =  (double)HitomeboPreference.getDataFloat(this, HitomeboPreference.LAST_SWITCH_LAT);
        Double last_lon =  (double)HitomeboPreference.getDataFloat(this, HitomeboPreference.LAST_SWITCH_LON);
        LatLng currentPosition;
        CameraPosition.Builder builder= new CameraPosition.Builder();
        if(last_lat == 0  && last_lon == 0){
            builder.zoom(4.5f);
            currentPosition = new LatLng(37.018046, 138.002056);
        }else{
            builder.zoom(15.0f);
            currentPosition = new LatLng(last_lat,last_lon);
        }

        builder.bearing(0);
        builder.tilt(0);
        builder.target(currentPosition);
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only CAMERA_END overwrites this default, using the result's extra.
        int bootmode = Flag.BOOT_CAMERA;

        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // A camera shot returns no path; the image was written to the URI made from
                // filePath in intentCamera.
                if (resultCode == RESULT_OK) {
                    // The device's current fix goes with a camera shot; the camera-roll path passes
                    // null coordinates.
                    StartActivity.CameraCat(this, filePath, Flag.BOOT_CAMERA, CAMERA_END, lat, lon);
                }

                break;
            case CAMERA_REQUEST_ROLL:
                if(resultCode == RESULT_OK){
                    // The camera-roll screen returns its file in the result_path extra, which
                    // becomes filePath. Any exception, such as one from null data, is printed and
                    // the result is dropped.
                    try {
                        Timber.d("====result:" + data.getStringExtra("result_path"));
                        filePath = data.getStringExtra("result_path");
                        Timber.d("====filePath::::" + filePath);

                        StartActivity.CameraCat(this, filePath, Flag.BOOT_CAMERAROLL, CAMERA_END, null, null);
                    }catch(Exception e){e.printStackTrace();}
                }
                break;
            case CAMERA_END:
                // Read before the result code is checked; it defaults to the camera.
                bootmode = data.getIntExtra("boot_mode", Flag.BOOT_CAMERA);
                if (resultCode == RESULT_OK) {
                    String time = data.getStringExtra("camera_time");
                    // With a lat extra, the shot's own coordinates go into cameraData, falling
                    // back to Double.MAX_VALUE; without it, cameraData holds only the time. These
                    // locals shadow the fields, so the log prints the device fix.
                    if(data.hasExtra("lat")){

                        Double lat  = data.getDoubleExtra("lat", Double.MAX_VALUE);
                        Double lon  = data.getDoubleExtra("lon", Double.MAX_VALUE);
                        Timber.d("====SEND" + this.lat + "/" + this.lon +"//"+time);
                        cameraData  = new CameraData(lat,lon,time);
                    }else{
                        Timber.d("====SEND" + time);
                        cameraData  = new CameraData(time);
                    }
                    cameraData.setFilePath(filePath);
                    // Sends this activity's last fix, not the photo's coordinates. Before the first
                    // fix, the send waits for it in onLocationResult.
                    if (lat == null) {
                        switch_waiting = true;
                    } else {
                        startSwitchTask(new double[]{lat,lon});
                    }

                    // The progress view is shown with an empty click listener, so it absorbs taps
                    // while the send runs.
                    findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else if (resultCode == RESULT_CANCELED) {
                    Timber.d("====きてるよ");
                } else if (resultCode == Flag.REQUEST_CAMERA_RETRY) {
                    // Retake: reopen the source named by the boot mode.
                    if(bootmode == Flag.BOOT_CAMERA) {
                        intentCamera();
                    }else{
                        intentCameraRoll();
                    }
                }
                break;
        }
    }

    public void intentCamera(){
        // Each launch gets a fresh temp path and URI; the camera writes to that URI, and
        // onActivityResult later relies on filePath.
        filePath = def.getFileTempPath(this);
        cameraUri= def.getCameraUri(this,filePath);
        Timber.d("====filepath2:"+cameraUri.getPath()+"/"+((SwitchActivity)getActivity()).lat+"/"+((SwitchActivity)getActivity()).lon);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    public void intentCameraRoll(){

        // The chosen file's path comes back under CAMERA_REQUEST_ROLL.
        Intent switchIntent = new Intent(this, CamerarollActivity.class);
        startActivityForResult(switchIntent, CAMERA_REQUEST_ROLL);
    }

    /**
     * Picks a resolver by API level: below 11, 11 to 18, or 19 and above.
     */
    private String getPath(Uri uri) {


        Timber.d("====uri:" + uri.toString());
        String filePath = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            filePath = getRealPathFromURI_BelowAPI11(this, uri);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            filePath = getRealPathFromURI_API11to18(this, uri);
        } else {
            filePath = getRealPathFromURI_API19(this, uri);
        }
        Timber.d("====getFilePath:" + filePath);
        return filePath;
    }

    /**
     * For a document URI whose id splits at ':' into two parts, such as "image:42", the second
     * part "42" is looked up by _ID in external images. Any other document id has its own row's
     * fourth column read and matched as a substring against every image path. A non-document URI
     * returns its own path. A lookup that finds no row leaves the empty string.
     */
    public static String getRealPathFromURI_API19(Context context, Uri uri){
        String filePath = "";
        String wholeID = null;

        if (DocumentsContract.isDocumentUri(context, uri)) {
            wholeID = DocumentsContract.getDocumentId(uri);

            String[] column = {MediaStore.Images.Media.DATA};

            // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";

            Timber.d("====wholeId:"+wholeID);
            // query the MediaStore to find the 'filePath' according to
            // the Media Document's ID.
            if (wholeID.split(":").length != 2) {
                Cursor cursor1 = context.getContentResolver().query(uri, null, null, null, null);
                if(cursor1.moveToFirst()){
                    // The column is taken by position, so the result depends on the provider's
                    // column order.
                    filePath =(cursor1.getString(3));
                    Timber.d("====filePath1:"+ filePath);
                }
                cursor1.close();

                // look for an image whose path contains the name found above
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, null, null, null);
                int column_index = cursor.getColumnIndex(column[0]);
                // First match wins; if none matches, filePath keeps the value read above. An empty
                // or missing name, which every path would contain, and an empty store skip it.
                if (filePath != null && !filePath.equals("") && cursor.moveToFirst()) {
                    do {
                        String now = cursor.getString(column_index);

                        if (now.indexOf(filePath) != -1) {
                            filePath = now;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                // Split at colon, use second item in the array
                String id = wholeID.split(":")[1];

                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
                int column_index = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
                cursor.close();
            }
        } else {
            filePath = uri.getPath();
        }
        return filePath;

    }

    /**
     * Runs the CursorLoader query synchronously on the calling thread. It returns null when no
     * cursor comes back, otherwise the data column of the first row.
     */
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};

        String result = null;



        CursorLoader cursorLoader = new CursorLoader(

                context,

                contentUri, proj, null, null, null);

        Cursor cursor = cursorLoader.loadInBackground();



        if(cursor != null){

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();

            result = cursor.getString(column_index);

            cursor.close();
        }

        return result;
    }

    /**
     * Queries the URI directly for the data column and returns the first row's value.
     */
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri){
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index
                = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Asks SwitchTask for a Hitomebo at doubles[0] latitude and doubles[1] longitude. The callback
     * attaches the current cameraData and filePath to the result. It then goes through getArea
     * when the photo has coordinates, or straight to startEpisodeSend otherwise. The callback
     * dereferences cameraData, so it must be set first.
     */
    public void startSwitchTask(double[] doubles){
        new SwitchTask(getContext(),MODE_HITOKOTO, doubles[0], doubles[1], new SwitchTask.SwitchListener(){
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(Hitomebo hitomebo_datas) {
                hitomebo_datas.cameraData = cameraData;
                hitomebo = hitomebo_datas;
                hitomebo.file_path = filePath;

                Timber.d("====end"+hitomebo.user_nickname+"/"+hitomebo.hitomebo_type_name);
                Timber.d("====camera"+hitomebo.cameraData.time+"/"+cameraData.hasGps());
                // An exception while logging the coordinates is printed and does not stop the
                // send.
                try {
                    Timber.d("====gps:" + cameraData.getLat() + "/" + cameraData.getLon());
                }catch (Exception e) {
                    e.printStackTrace();
                }


                if(cameraData.hasGps()){
                    getArea();
                }else{
                    startEpisodeSend();
                }
            }
        });
    }

    /**
     * Looks up an area nickname for the photo's own coordinates and stores it on the Hitomebo's
     * cameraData, which is the same object as the field. It needs hitomebo set, so it runs only
     * after SwitchTask's callback.
     */
    public void getArea(){
        new EpisodeAreaTask(getContext(), cameraData.getLat(), cameraData.getLon(), new EpisodeAreaTask.AreaTaskListener() {
            @Override
            public void onStart() {

            }
            @Override
            public void onEnd(String area_nickname) {

                hitomebo.cameraData.setAreaNickname(area_nickname);
                startEpisodeSend();

                Timber.d("====END AREA1:"+cameraData.getTime());
                Timber.d("====END AREA"+cameraData.getUnixTime());
            }
        });
    }
    /**
     * Passes the Hitomebo to the send screen, then finishes this activity without a transition, so
     * going back does not return here.
     */
    public void startEpisodeSend(){
        Intent switchIntent = new Intent(getContext(), HitomeboEpisodeSendActivity.class);
        switchIntent.putExtra("hitomebo",hitomebo);
        startActivity(switchIntent);
        ((Activity)getContext()).overridePendingTransition(0,0);
        ((Activity)getContext()).finish();
    }
    /**
     * Shows the help overlay and clears its flag, as onCreate does.
     */
    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            ((HelpView)findViewById(R.id.help)).startHelpView();
            HitomeboPreference.setDataInt(SwitchActivity.this, HitomeboPreference.HELP_SWITCH, 0);
        }
    }

}
