// The host's part under Robolectric, which stands in for the Android device: it starts the API
// server stand-in, points the app's hitomebo.api setting at it, sets up what Android would have
// (Picasso's provider, granted permissions, a location fix), runs the main looper while the
// network answers, and starts each Activity the app asks for.
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import androidx.exifinterface.media.ExifInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ApiServer;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;

public final class Host {
    private static final long TIMEOUT_MS = 15000;
    public static ApiServer server;

    private Host() {
    }

    /** A fresh server and a fresh device, as a new install: call before each run. */
    public static ApiServer setUp() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new ApiServer().start();
        System.setProperty("hitomebo.api", server.baseUrl());
        HitomeboPreference.user_data = null;
        // A tap that ButterKnife debounces is let through again on the next main-loop pass, which
        // the end of the previous run dropped.
        java.lang.reflect.Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        if (Boolean.getBoolean("host.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            if (timber.log.Timber.treeCount() == 0) {
                timber.log.Timber.plant(new timber.log.Timber.DebugTree());
            }
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        // One external storage, as a device has: the public folders lie inside it.
        ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getParentFile().toPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return server;
    }

    /** The device's GPS reports a fix, which reaches every listener on the main thread. */
    public static void giveFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(location);
        idle();
    }

    /** Runs what is due on the main thread now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main thread, running what falls due. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds, while replies arrive from the network. */
    public static <T> T waitFor(Supplier<T> condition) {
        T value = waitFor(condition, TIMEOUT_MS);
        if (value == null) {
            throw new AssertionError("timed out waiting");
        }
        return value;
    }

    /** As waitFor, but gives null when the time is up. */
    public static <T> T waitFor(Supplier<T> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            pass(16);
            T value;
            try {
                value = condition.get();
            } catch (RuntimeException e) {
                value = null;
            }
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            sleep(20);
        }
    }

    /** Gives queued network calls time to answer, then runs their callbacks. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            sleep(30);
            pass(16);
        }
    }

    /** The next Activity the app started, or null when it started none. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the Activity an intent names, as Android would, and brings it to the front. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * Starts an Activity as Android would: its lifecycle and first frame run before any message
     * posted meanwhile, network replies included. A sync barrier holds those messages in the main
     * queue, so the network answers at its own speed and no timeout is spent waiting.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        android.os.MessageQueue queue = Looper.getMainLooper().getQueue();
        int barrier = queue.postSyncBarrier();
        try {
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            pass(50);
            return activity;
        } finally {
            queue.removeSyncBarrier(barrier);
        }
    }

    /** Waits for the app to start an Activity of this type, and starts it. */
    public static <T extends Activity> T follow(Class<T> type) throws ClassNotFoundException {
        Intent intent = waitFor(() -> {
            Intent next = nextStarted();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()) ? next : null;
        });
        return launch(intent);
    }

    /**
     * What the WebView's browser does on the registration page: it reads the page the app loaded,
     * submits its form with the given answers, follows the redirect, and tells the app's
     * WebViewClient the page that finished.
     */
    public static String register(Activity webViewActivity, String nickname, int sex) throws Exception {
        WebView webView = webViewActivity.findViewById(tv.selrerix.ad.hitomebo.R.id.webView);
        String page = read(new URL(shadowOf(webView).getLastLoadedUrl()).openConnection());
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        Matcher token = Pattern.compile("name=\"user_token\" value=\"([^\"]*)\"").matcher(page);
        if (!action.find() || !token.find()) {
            throw new AssertionError("no registration form: " + page);
        }
        HttpURLConnection post = (HttpURLConnection) new URL(action.group(1)).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "user_token=" + token.group(1) + "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&sex=" + sex;
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String finalUrl = post.getHeaderField("Location");
        if (finalUrl == null) {
            throw new AssertionError("registration refused: " + read(post));
        }
        read(new URL(finalUrl).openConnection());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, finalUrl);
        idle();
        return finalUrl;
    }

    /**
     * What the WebView's browser does with the page the app loaded: it follows the server's
     * redirects, asking the app's WebViewClient about each new address, and reports the page that
     * finished. Returns that page's address.
     */
    public static String browse(Activity webViewActivity) throws Exception {
        WebView webView = webViewActivity.findViewById(tv.selrerix.ad.hitomebo.R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        while (true) {
            HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
            page.setInstanceFollowRedirects(false);
            String next = page.getHeaderField("Location");
            page.disconnect();
            if (next == null) {
                break;
            }
            url = next;
            final android.net.Uri address = android.net.Uri.parse(url);
            android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
                public android.net.Uri getUrl() { return address; }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return true; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "GET"; }
                public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
            };
            if (shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request)) {
                return url;
            }
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        idle();
        return url;
    }

    private static String read(URLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What another member does from their own device: one GET of an endpoint, as that member. */
    public static String actAs(int userId, String endpointAndQuery) throws Exception {
        String separator = endpointAndQuery.contains("?") ? "&" : "?";
        return read(new URL(server.baseUrl() + endpointAndQuery + separator + "user_token=" + server.tokenOf(userId)).openConnection());
    }

    /** A new user: the app's first run through registration, ending on the world map. */
    public static tv.selrerix.ad.hitomebo.activity.HitomeboActivity signUp(String nickname, int sex) throws Exception {
        Host.start(tv.selrerix.ad.hitomebo.MainActivity.class, null);
        register(follow(tv.selrerix.ad.hitomebo.activity.WebViewActivity.class), nickname, sex);
        return follow(tv.selrerix.ad.hitomebo.activity.HitomeboActivity.class);
    }

    /** A JPEG as a camera would write it, with the place (when given) and time in its EXIF. */
    public static File photo(File file, int width, int height, Double latitude, Double longitude) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.rgb(80, 140, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new java.util.Date()));
        if (latitude != null) {
            exif.setLatLong(latitude, longitude);
        }
        exif.saveAttributes();
        return file;
    }

    /**
     * The system camera: answers the app's capture request by writing a photo where the request's
     * FileProvider URI points (the app's DCIM/temp folder), and returns RESULT_OK.
     */
    public static void takePhoto(Activity activity, Double latitude, Double longitude) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            throw new AssertionError("no capture request");
        }
        android.net.Uri output = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "temp");
        photo(new File(dir, output.getLastPathSegment()), 1600, 1200, latitude, longitude);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** Returns the result an Activity finished with to the Activity that started it for one. */
    public static void returnResult(Activity from, Activity to) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** The user's pull on a SwipeRefreshLayout: its refresh listener runs, as the gesture's end does. */
    public static void pull(View swipeRefreshLayout) throws Exception {
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefreshLayout)).onRefresh();
    }

    /** The texts shown on a screen, top to bottom. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the window into a PNG. */
    public static void screenshot(View root, File file) throws Exception {
        int width = 1080;
        int height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
