/*
 * Loads the image at the intent's "filepath", reads its EXIF date and GPS, and fills the time and
 * place labels, asking EpisodeAreaTask for an area name when coordinates are known. The user can
 * turn the preview by 90 degrees, crop it, retry or cancel. OK saves a 600-pixel-wide crop and an
 * upright copy of the loaded image to app files, then returns coordinates, capture time and area
 * name. A failure during loading ends the screen with the retry result, shows a toast and posts a
 * stack trace with device details to a webhook.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.connection.task.EpisodeAreaTask;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.BitmapLibrary;
import tv.selrerix.ad.hitomebo.lib.ExifLibrary;
import tv.selrerix.ad.hitomebo.lib.Flag;
import tv.selrerix.ad.hitomebo.lib.image.CropImageView;

/**
 * Shows a shot or picked photo for cropping, with time and place from EXIF or intent. It returns
 * OK, CANCELED or Flag.REQUEST_CAMERA_RETRY, always with boot_mode.
 */
public class CameraCatActivity extends BaseActivity {
    /**
     * Size bound handed to BitmapLibrary.getFileBitmap, and the length getOriginalRotation scales
     * the shorter side to.
     */
    static final private int MAX_PIXCEL = 1280;
    /**
     * Width in pixels of the saved square.jpeg; its height scales by the same factor.
     */
    static final private int THUM_PIXCEL = 600;

    @BindView(R.id.cropImageView)
    CropImageView cropImageView;
    @BindView(R.id.text_time)
    TextView textTime;
    @BindView(R.id.text_place)
    TextView textPlace;
    @BindView(R.id.footer_retry)
    TextView footerRetry;

    /**
     * Built from cameraPath in onCreate; source of both the capture date and the GPS pair.
     */
    private ExifLibrary exif;

    /**
     * The loaded image, kept unrotated; original.jpeg is built from it.
     */
    private Bitmap original;
    /**
     * Preview bitmap that each rotation replaces and recycles.
     */
    private Bitmap now_bitmap;
    private File cameraFile;
    /**
     * Raw EXIF date string, returned unformatted as camera_time and possibly null.
     */
    private String cameraTime;
    private String cameraPath;

    /**
     * Flag.BOOT_CAMERA for a camera shot, otherwise a picked photo; this decides the retry label,
     * whether the file is deleted, and which coordinates win.
     */
    private int bootMode;

    /**
     * Null until the intent or EXIF supplies them; the result carries them only when both are set.
     */
    private Double lat = null;
    private Double lon = null;

    private String areaNickName = null;
    /**
     * Created only inside sendErrorMessage.
     */
    private RequestQueue mQueue;
    
    @OnClick(R.id.header_cancel)
    void onClickCancel(View view) {
        // cancelback only sets the result, so the explicit finish is needed to close the screen.
        cancelback();
        finish();
    }

    @OnClick(R.id.header_rotation)
    void onClickRotation(View view) {
        // The crop, taken from the view, follows this rotation; original.jpeg is built from
        // original and does not.
        now_bitmap = getOriginalRotation();
        cropImageView.setImageBitmap(now_bitmap);
    }

    @OnClick(R.id.footer_retry)
    void onClickReshot(View view) {
        retry();
    }

    @OnClick(R.id.footer_ok)
    void onClickFooterOk(View view) {
        // A landscape original such as 1280x960 comes out as 960x1280, while portrait or square
        // images pass through unrotated.
        Bitmap bitmap = getRotationBitmap(original);
        // getResizeThum recycles the cropped bitmap once it has scaled it.
        Bitmap thumbitmap = getResizeThum(cropImageView.getCroppedBitmap());
        def.saveAppliFile(this, thumbitmap, "square.jpeg");
        def.saveAppliFile(this, bitmap, "original.jpeg");

        Intent data = new Intent();
        data.putExtra("key.canceledData", "OK");
        Timber.d("====CameraCat OK lat:" + lat + "/lon:" + lon + "/time:" + cameraTime);
        if (lat != null && lon != null) {
            data.putExtra("lat", lat);
            data.putExtra("lon", lon);
        }
        data.putExtra("boot_mode", bootMode);
        data.putExtra("camera_time", cameraTime);
        if(areaNickName != null) {
            data.putExtra("area_nickname", areaNickName);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cameracat);
        ButterKnife.bind(this);
        // Any exception in this block, such as missing extras or a failed load, leads to the retry
        // path in the catch.
        try {
            // Without the extra the screen behaves as a camera shot.
            bootMode = getIntent().getIntExtra("boot_mode", Flag.BOOT_CAMERA);
            // Only a file from the camera is deleted on cancel or retry.
            if (bootMode == Flag.BOOT_CAMERA) {
                footerRetry.setText(R.string.cameracat_cat_text_reshot);
            } else {
                footerRetry.setText(R.string.cameracat_cat_text_reselect);
            }

            Bundle extras = getIntent().getExtras();
            // getExtras returns null when the intent has no extras, so this line throws into the
            // catch.
            cameraPath = extras.getString("filepath");
            exif = new ExifLibrary(cameraPath);
            cameraFile = new File(cameraPath);
            cameraTime = exif.getDate();

            Timber.d("====cameraFile:" + cameraPath);
            if (cameraFile != null) {
                Timber.d("====cameraFile:" + cameraFile.getPath());
            } else {
                Timber.d("====cameraFile:null");
            }
            original = BitmapLibrary.getFileBitmap(cameraPath, MAX_PIXCEL);
            Timber.d("aaa");
            // A mutable copy, so recycling it in getOriginalRotation leaves original intact.
            now_bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
            cropImageView.setImageBitmap(original);
            // Intent coordinates are kept for getAreaConnection, where they win over EXIF for a
            // camera shot.
            if (getIntent().hasExtra("lat")) {
                // Only "lat" is tested, so "lon" falls back to 0 when it is missing.
                lat = getIntent().getDoubleExtra("lat", 0);
                lon = getIntent().getDoubleExtra("lon", 0);
                Timber.d("====intent:" + lat + "/" + lon);
            }
            // Runs after lat and lon are read, because getAreaConnection depends on them.
            setArea();
        } catch (Exception e) {
            e.printStackTrace();
            // retry sets the result and finishes, but the toast and the report below still run.
            retry();
            Toast.makeText(this, "読み込みに失敗しました。この画像は使用できません。", Toast.LENGTH_LONG).show();
            sendErrorMessage(e, cameraPath);
        }
    }

    /**
     * Scales now_bitmap so its shorter side reaches MAX_PIXCEL and turns it 90 degrees clockwise.
     * Example: 1280x960 gives scale max(1.0, 1.333) = 1.333 and a 1280x1707 result; the next turn
     * uses scale 1.0.
     */
    private Bitmap getOriginalRotation() {
        Bitmap image = now_bitmap;
        int originalWidth = image.getWidth();
        int originalHeight = image.getHeight();
        //指定したサイズに合わせて表示率を算出
        Matrix matrix = new Matrix();
        float scale = Math.max((float) MAX_PIXCEL / originalWidth, (float) MAX_PIXCEL / originalHeight);
        matrix.postScale(scale, scale);
        matrix.postRotate(90);
        Bitmap bitmap = Bitmap.createBitmap(image, 0, 0,
                image.getWidth(), image.getHeight(), matrix, true);
        Timber.d("====resize:" + bitmap.getWidth() + "/" + bitmap.getHeight() + "/" + scale + "/" + originalWidth + "/" + originalHeight);
        // The input has been copied into the new bitmap, so it is recycled to free its pixels.
        image.recycle();
        return bitmap;
    }

    private Bitmap getRotationBitmap(Bitmap image) {
        Matrix matrix = new Matrix();
        if (image.getHeight() < image.getWidth()) {
            matrix.postRotate(90);
        }
        Bitmap bitmap = Bitmap.createBitmap(image, 0, 0,
                image.getWidth(), image.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Scales so the width becomes THUM_PIXCEL. Example: a 900x900 crop gives scale 0.667 and a
     * 600x600 bitmap.
     */
    private Bitmap getResizeThum(Bitmap image) {
        int originalWidth = image.getWidth();
        int originalHeight = image.getHeight();
        //指定したサイズに合わせて表示率を算出
        Matrix matrix = new Matrix();
        float scale = (float) THUM_PIXCEL / originalWidth;
        matrix.postScale(scale, scale);
        Bitmap bitmap = Bitmap.createBitmap(image, 0, 0,
                image.getWidth(), image.getHeight(), matrix, true);
        Timber.d("====resize_thum:" + bitmap.getWidth() + "/" + bitmap.getHeight() + "/" + scale + "/" + originalWidth + "/" + originalHeight);
        image.recycle();
        return bitmap;
    }

    /**
     * Sets the cancel result without finishing; callers finish afterwards, and onBackPressed does
     * so through super.
     */
    private void cancelback() {
        if (bootMode == Flag.BOOT_CAMERA) {
            def.deleteFile(cameraFile);
        }
        Intent data = new Intent();
        data.putExtra("boot_mode", bootMode);
        data.putExtra("key.canceledData", "CANCEL");
        setResult(RESULT_CANCELED, data);
    }

    /**
     * Unlike cancelback, this finishes the screen itself.
     */
    private void retry() {
        if (bootMode == Flag.BOOT_CAMERA) {
            def.deleteFile(cameraFile);
        }
        Intent data = new Intent();
        data.putExtra("key.canceledData", "RETRY");
        data.putExtra("boot_mode", bootMode);
        // A custom result code the caller treats as "shoot or pick again".
        setResult(Flag.REQUEST_CAMERA_RETRY, data);
        finish();
    }


    //画面表示の時刻・位置を設定
    private void setArea() {
        if (exif == null) {
            Timber.d("====1");
            textTime.setText(R.string.no_date);
            textPlace.setText(R.string.no_where);
        } else {
            Timber.d("====2");
            Double[] gps = exif.getGps();

            // Null when the EXIF date can't be parsed or formatted.
            String date = getCameracatDate();

            // A lookup runs whenever EXIF has GPS. With only a date, it runs only if intent
            // coordinates exist for a camera shot. Otherwise the place shows as Nowhere.
            if (gps != null && date != null) {
                Timber.d("====3");
                getAreaConnection();

            } else if (gps != null) {
                Timber.d("====4");
                getAreaConnection();
            } else if (date != null) {
                Timber.d("====5");
                if (lat != null && bootMode == Flag.BOOT_CAMERA) {
                    Timber.d("====6");
                    getAreaConnection();
                } else {
                    Timber.d("====7");
                    textTime.setText(date);
                    textPlace.setText(R.string.no_where);
                    showNowhereAlert();
                }
            } else {
                Timber.d("====8");
                textTime.setText(R.string.no_date);
                textPlace.setText(R.string.no_where);
                showNowhereAlert();
            }
        }
    }

    //時間と場所
    private void getAreaConnection() {
        Double[] gps = exif.getGps();
        // Relies on setArea: without intent coordinates for a camera shot, EXIF GPS is non-null
        // here.
        if (lat != null && bootMode == Flag.BOOT_CAMERA) {
            if(gps == null) {
                // EXIF had no GPS, so a fresh two-slot array holds the intent pair.
                gps = new Double[2];
            }
            gps[0] = lat;
            gps[1] = lon;
        } else {
            lat = gps[0];
            lon = gps[1];
        }
        Timber.d("====getAreaConnection:"+ gps[0] +"/"+gps[1]);

        new EpisodeAreaTask(getContext(), gps[0], gps[1],
                new EpisodeAreaTask.AreaTaskListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onEnd(String area_nickname) {

                        // The date is formatted again here because setArea's local value is out of
                        // reach.
                        String date = getCameracatDate();
                        if (date != null && !date.equals("")) {
                            textTime.setText(date);
                        } else {
                            // A literal, unlike the R.string.no_date resource used in setArea.
                            textTime.setText("No Data");
                        }
                        if (area_nickname != null) {
                            areaNickName = area_nickname;
                            textPlace.setText(area_nickname);
                        } else {
                            // Cleared so the result leaves out area_nickname.
                            areaNickName = null;
                            textPlace.setText(R.string.no_where);
                            showNowhereAlert();
                        }
                        Timber.d("====setarea gps:" + String.valueOf(lat) + "/" + String.valueOf(lon));
                    }
                }
        );
    }

    //日付処理
    private String getCameracatDate() {

        String formatDate = null;
        Date camera_date = def.getDate(exif.getDate());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {
            formatDate = sdf.format(camera_date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatDate;
    }


    private void showNowhereAlert() {
        // Shows the dialog 750 ms later through a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen closed within the delay has no window left for the alert.
                if (isFinishing()) return;
                View view = LayoutInflater.from(getContext()).inflate(
                        R.layout.view_nowhere_alert, null);
                TextView text = view.findViewById(R.id.text);
                text.setText("この写真には位置情報がないため\n場所は「Nowhere」となり\n地図上に表示することができません。 ");
                SpannableString content = new SpannableString("位置情報付きの写真を撮るには？");
                // The span covers all 15 characters of the link text.
                content.setSpan(new UnderlineSpan(),0,15,0);
                TextView help = view.findViewById(R.id.help);
                help.setPaintFlags(help.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                help.setText(content);
                // Tapping the link opens a second dialog with settings help over this one.
                help.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = LayoutInflater.from(getContext()).inflate(
                                R.layout.view_nowhere_alert_help, null);

                        TextView text = view.findViewById(R.id.text);
                        text.setText("端末とカメラの設定をご確認ください。\n\n" +
                                "・端末の設定\n\u3000設定内にある「カメラ」から\n\u3000位置情報の権限をONにしてください。\n\n" +
                                "・カメラの設定\n\u3000ご利用のカメラアプリ内の設定から\n\u3000位置情報の権限をONにしてください。\n\n" +
                                "※詳しい操作方法はご利用の端末やカメラアプリをご確認ください。");

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setView(view);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(view);
                builder.setPositiveButton(R.string.close, null);
                builder.show();
            }
        }, 750);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's own request queue and its threads end with it.
        mQueue.stop();
    }

    @Override
    public void onBackPressed() {
        // Sets the cancel result before super.onBackPressed finishes the screen.
        cancelback();
        super.onBackPressed();
    }

    /**
     * Builds a report with the storage permission check code, device id, boot mode, SDK level,
     * file path, product and stack trace, and POSTs it as JSON.
     */
    private void sendErrorMessage(Exception e, String path) {
        StringWriter error = new StringWriter();
        e.printStackTrace(new PrintWriter(error));
        String shell = error.toString();
        if(path == null) {
            // An empty string keeps "null" out of the message.
            path = "";
        }
        String message =
                "テスト" +
                        "\ncameraroll=" + PermissionChecker.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                        "\nuuid=" + def.getUIID(this) +
                        "\nbootmode=" + bootMode +
                        "\nos version=" + Build.VERSION.SDK_INT +
                        "\npath=" + path +
                        "\ndevice=" + Build.PRODUCT +
                        "\n" + shell;
        // Stored in the field so onDestroy can stop it.
        mQueue = Volley.newRequestQueue(this);
        Map<String, String> map = new HashMap<>();
        map.put("text", message);
        // The body is a single "text" field holding the whole report.
        JSONObject slack = new JSONObject(map);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://hooks.slack.com/services/YOUR_WORKSPACE_ID/YOUR_CHANNEL_ID/YOUR_WEBHOOK_TOKEN",
                slack,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Timber.d("====episode_send");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No dialog is started on this screen, so this finds the field null and
                        // does nothing.
                        closeDialog();
                        Timber.d("====test2");
                        Timber.d("====error:" + error.getMessage());
                    }
                });


        mQueue.add(jsonRequest);
    }
}
