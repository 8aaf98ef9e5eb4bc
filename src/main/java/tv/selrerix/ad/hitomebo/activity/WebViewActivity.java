/*
 * Shows the app's web pages in a WebView and turns some of their URLs into native screens.
 * onCreate reads the integer "mode" extra and sets up the header for that mode. The new-account
 * and 701 modes then load at once. Every other mode calls login first, and its callback stores
 * session data and calls startWebview. startWebview builds start_url through setURL, sets the
 * YMSES session cookie and loads the page. ViewClient watches each navigation: app-scheme URLs
 * launch other activities while boot is false, mailto and "#Safari" links go to outside apps, and
 * other URLs pass through headerChange. headerChange sets column_id, which the comment send button
 * posts to.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.adjust.sdk.Adjust;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.HttpGetTask;
import tv.selrerix.ad.hitomebo.connection.ResponseLoginUiid;
import tv.selrerix.ad.hitomebo.connection.task.ColumnCommentSendTask;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.Flag;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.Comment;
import tv.selrerix.ad.hitomebo.model.HistoryNew;
import tv.selrerix.ad.hitomebo.view.HeaderSettingView;

/**
 * One screen class serves every mode. setHeader, setURL and the page callbacks all branch on the
 * mode field, so a new mode needs a branch in each place where it must differ.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Values the caller passes in the "mode" extra. They are not in numeric order (EPISODE_SORT is
     * 8, HITOMEBO_SORT is 9, USER_SEARCH is 15), so compare them by name and never by position.
     */
    public final static int MODE_NEW_ACCOUNT = 0;
    public final static int MODE_MENU = 1;
    public final static int MODE_SETTINGS = 2;
    public final static int MODE_HISTORY_SEARCH = 3;
    public final static int MODE_PROFILE = 4;
    public final static int MODE_HELLO = 5;
    public final static int MODE_FASHION_DIPS = 6;
    public final static int MODE_LIKE_FASHION_DIPS = 7;
    public final static int MODE_HITOMEBO_SORT = 9;
    public final static int MODE_EPISODE_SORT = 8;
    public final static int MODE_USER_SEARCH = 15;
    public final static int MODE_PUSH_NOTIFICATION = 10;
    public final static int MODE_COLUMN_PAGE = 11;
    public final static int MODE_COLUMN_COMMENT = 12;
    public final static int MODE_ANIMAL_DETAIL = 13;
    public final static int MODE_REPORT_FORM = 14;
    public final static int MODE_REJECT_FORM = 16;
    public final static int MODE_WEB701 = 17;

    /**
     * Passed as the second argument of viewAlert to choose what its retry button repeats: login()
     * for ALERT_MODE_LOGIN, reload() for any other value.
     */
    public final static int ALERT_MODE_WEB = 0;
    public final static int ALERT_MODE_LOGIN = 1;


    /**
     * Empty until setURL runs inside startWebview. isStartUrlHost compares hosts against this
     * value, and an empty string parses to no host, so before the first load every geolocation
     * request gets the dialog.
     */
    private String start_url = "";

    /**
     * Assigned in startWebview. The buttons, reload and onPageFinished look the view up again when
     * this is still null, because in login modes it is assigned only after the login reply
     * arrives.
     */
    private WebView webview;
    private ProgressBar webProgress;
    /**
     * Overwritten in onCreate. Bundle.getInt returns 0 when the key is absent, and 0 is
     * MODE_NEW_ACCOUNT.
     */
    private int mode = MODE_NEW_ACCOUNT;
    private boolean result;
    /**
     * Filled from the "type" extra in the 701 and push-notification modes. The push close button
     * reads it to choose which screen to return to.
     */
    private String type = "";

    /**
     * Set once an episode map or list scheme URL has started HitomeboActivity with a cleared task.
     * After that, scheme URLs are no longer dispatched: onPageFinished hands them to headerChange,
     * and shouldOverrideUrlLoading passes them to the default handling.
     */
    private boolean boot = false;

    public HeaderSettingView header;
    private ImageView back, next;

    /**
     * Created in onCreate before login runs, because the login callback hands it to
     * ResponseLoginUiid. It is stopped in onDestroy.
     */
    private RequestQueue mQueue;

    /**
     * Holds the column id for the page now shown, or "" when the page is not a column page.
     * headerChange writes it and the send button posts comments to it.
     */
    private String column_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);

        // The starting intent must carry extras, because getExtras() is dereferenced right away.
        Bundle extras = getIntent().getExtras();
        mode = extras.getInt("mode");

        // Stays empty until setURL runs, so the log line below prints an empty URL.
        start_url = "";

        header = (HeaderSettingView) findViewById(R.id.header);

        if (getIntent().hasExtra("result")) {
            result = getIntent().getExtras().getBoolean("result");
        }

        Timber.d("=====url:" + start_url);

        back = (ImageView) findViewById(R.id.webview_back);
        next = (ImageView) findViewById(R.id.webview_next);


        // Forward arrow. It looks the view up when the field is not set yet and moves only when
        // history allows. Any exception is logged and the tap is ignored.
        findViewById(R.id.web_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (webview == null ) webview = (WebView)findViewById(R.id.webView);
                    if (webview.canGoForward()) {
                        webview.goForward();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Sends the typed text as a comment on column_id. The keyboard is hidden and a progress
        // dialog shown first. On success the dialog closes, the page reloads so the new comment
        // appears, the input is cleared and the comment screen opens with the returned comment id.
        // On error the dialog closes and the input is cleared.
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et = (EditText) findViewById(R.id.edit_text);
                // The EditText's text is cast to SpannableStringBuilder, so its editable type must
                // remain that class.
                final SpannableStringBuilder sb = (SpannableStringBuilder) et.getText();
                if (sb != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    startDialog();
                    new ColumnCommentSendTask(WebViewActivity.this, column_id, sb.toString(), new ColumnCommentSendTask.ColumnCommentSendListener() {
                        @Override
                        public void onError() {
                            closeDialog();
                            initEditText();
                            Timber.d("====errororroro");
                        }

                        @Override
                        public void onEnd(Comment r) {
                            closeDialog();
                            reload();
                            initEditText();
                            StartActivity.ColumnComment(WebViewActivity.this, r.hitomebo_comment_id, false);
                        }
                    });
                }
            }
        });

        // Back arrow. It mirrors the forward button, moving only when history allows.
        findViewById(R.id.web_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (webview == null ) webview = (WebView)findViewById(R.id.webView);
                    if (webview.canGoBack()) {
                        webview.goBack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.refresh_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        // Must exist before login() is called below, since the login callback uses it.
        mQueue = Volley.newRequestQueue(this);


        // Header setup depends only on mode and the extras, so it can run before any page loads.
        setHeader();


        // New-account and 701 pages load without a session. Every other mode logs in first, and
        // startWebview then runs from the login callback.
        if (mode == MODE_NEW_ACCOUNT || mode == MODE_WEB701) {
            startWebview();
        }else {
            login();
        }


        webProgress = (ProgressBar) findViewById(R.id.webProgress);
        // Only the column page and column comment modes show a progress bar. onPageStarted and
        // onPageFinished apply the same rule on each navigation.
        if (mode == MODE_COLUMN_PAGE || mode == MODE_COLUMN_COMMENT) {
            webProgress.setVisibility(View.VISIBLE);
        }else {
            webProgress.setVisibility(View.GONE);

        }

    }

    /**
     * Configures HeaderSettingView for the mode. The second init argument is true for the menu and
     * settings modes, and for the profile group when the "settings" extra is true. Each branch
     * that shows a settings button wires it to open a new WebViewActivity in MODE_SETTINGS without
     * a transition animation. MODE_WEB701 has no branch, so the header keeps its layout defaults.
     */
    public void setHeader() {
        if (mode == MODE_NEW_ACCOUNT) {
            header.init(HeaderSettingView.MODE_NONE, false);
        }else if (mode == MODE_MENU) {
            findViewById(R.id.close_button_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    intent.putExtra("mode", MODE_SETTINGS);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });
            header.init(HeaderSettingView.MODE_CLOSE, true);
        }else if (mode == MODE_SETTINGS) {
            header.init(HeaderSettingView.MODE_BACK, true);
            findViewById(R.id.button_settings).setVisibility(View.INVISIBLE);
            ((TextView)findViewById(R.id.back_title)).setText(R.string.settings);
            findViewById(R.id.footer).setVisibility(View.GONE);
        }else if (mode == MODE_HISTORY_SEARCH) {
            header.init(HeaderSettingView.MODE_CLOSE, false);
            findViewById(R.id.close_title).setVisibility(View.GONE);
        }else if (mode == MODE_REPORT_FORM) {
            header.init(HeaderSettingView.MODE_CLOSE, false);
            findViewById(R.id.close_title).setVisibility(View.GONE);
        }else if (mode == MODE_PROFILE || mode == MODE_HELLO || mode == MODE_FASHION_DIPS
                || mode == MODE_LIKE_FASHION_DIPS || mode == MODE_HITOMEBO_SORT || mode == MODE_EPISODE_SORT
                || mode == MODE_USER_SEARCH
                ) {
            // Caller-provided "settings" flag. When true, the close-style header also shows a
            // settings button.
            if (getIntent().hasExtra("settings") && getIntent().getExtras().getBoolean("settings")) {
                header.init(HeaderSettingView.MODE_CLOSE, true);
                findViewById(R.id.close_button_settings).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                        intent.putExtra("mode", MODE_SETTINGS);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
            }else {
                header.init(HeaderSettingView.MODE_CLOSE, false);
            }

            findViewById(R.id.close_title).setVisibility(View.GONE);
        }else if (mode == MODE_PUSH_NOTIFICATION) {
            header.init(HeaderSettingView.MODE_CLOSE, false);
            // The push-notification close button clears the task and starts a new root screen
            // chosen by type. "column_detail" starts ColumnActivity. The listed web types start
            // HitomeboActivity in world mode, so "news" goes there. Any other type starts
            // HistoryActivity. This screen then finishes.
            findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (type.equals("column_detail")) {
                        intent = new Intent(WebViewActivity.this, ColumnActivity.class);
                    } else {
                        if (type.equals("news") || type.equals("notice") || type.equals("data") || type.equals("data_detail") || type.equals("menu") || type.equals("step") || type.equals("help")) {
                            intent = new Intent(WebViewActivity.this, HitomeboActivity.class);
                            intent.putExtra("type", HitomeboActivity.MODE_WORLD);
                        } else {
                            intent = new Intent(WebViewActivity.this, HistoryActivity.class);
                        }
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
            findViewById(R.id.close_title).setVisibility(View.GONE);
        }else if (mode == MODE_COLUMN_PAGE || mode == MODE_COLUMN_COMMENT || mode == MODE_ANIMAL_DETAIL) {
            header.init(HeaderSettingView.MODE_CLOSE, false);
            // In the column and animal modes, close only finishes this screen and returns to
            // whatever opened it.
            findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.close_title).setVisibility(View.GONE);
        }else if (mode == MODE_REJECT_FORM) {
            header.init(HeaderSettingView.MODE_CLOSE, false);
            findViewById(R.id.close_title).setVisibility(View.GONE);
        }
    }

    /**
     * Builds start_url from the mode and the intent extras. Appended parameters begin with "&", so
     * def.getUrl must return a URL that already has a query. Extras are appended as given, without
     * encoding. Example: a profile with user_id "42" gives def.getUrl(this,
     * HitomeboURL.TYPE_WEB_PROFILE) + "&mid=42".
     */
    public void setURL() {


        if (mode == MODE_NEW_ACCOUNT) {
            // Registration needs no extra parameters.
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_REGISTRATION);
        }else if (mode == MODE_WEB701) {
            // The 701 mode builds its URL from the type extra through def.getSimpleUrl, and
            // nothing is appended to it.
            type = getIntent().getExtras().getString("type");
            start_url = def.getSimpleUrl(this, type);
            Timber.d("====web701:"+start_url);
        }else if (mode == MODE_MENU) {
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_MENU);
            findViewById(R.id.close_button_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    intent.putExtra("mode", MODE_SETTINGS);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });
        }else if (mode == MODE_SETTINGS) {
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_ACCOUNT_SETTINGS);
        }else if (mode == MODE_HISTORY_SEARCH) {
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_HISTORY_SEARCH);
        }else if (mode == MODE_REPORT_FORM) {
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_REPORT_FORM);


            // The report form targets either a hello or an episode. If "hello_user_id" is present,
            // hello_id (when given) becomes pccid and hello_user_id becomes mid. Otherwise eid is
            // always appended, ecid is added when episode_comment_id exists, and mid is added when
            // not null. Example: episode_id "5", episode_comment_id "9" and no mid give
            // "&eid=5&ecid=9".
            if (getIntent().hasExtra("hello_user_id")) {
                if (getIntent().hasExtra("hello_id")) {
                    String hello_user_id = getIntent().getExtras().getString("hello_id");
                    start_url += "&pccid="+hello_user_id;
                }
                if (getIntent().hasExtra("hello_user_id")) {
                    String hello_user_id = getIntent().getExtras().getString("hello_user_id");
                    start_url += "&mid="+hello_user_id;
                }
            }else {


                String eid = getIntent().getExtras().getString("episode_id");
                String mid = getIntent().getExtras().getString("mid");
                if (getIntent().hasExtra("episode_comment_id")) {
                    String sub_eid = getIntent().getExtras().getString("episode_comment_id");
                    Timber.d("====&eid="+eid+"&ecid="+sub_eid+"&mid="+mid);
                    start_url += "&eid="+eid+"&ecid="+sub_eid;
                }else {
                    start_url += "&eid="+eid;
                }
                if (mid != null) {
                    start_url += "&mid="+mid;
                }
            }






            Timber.d("====&eid="+start_url);


        }else if (mode == MODE_PROFILE) {
            String user_id = getIntent().getExtras().getString("user_id");
            Timber.d("====user_id:"+user_id);
            // Profile pages take the member id as mid.
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_PROFILE)+"&mid="+user_id;
        }else if (mode == MODE_USER_SEARCH) {
            String user_id = getIntent().getExtras().getString("user_id");
            Timber.d("====user_id:"+user_id);
            // Here and in the two sort modes, user_id is read only for the log and the URL gets no
            // parameters.
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_SEARCH_USERS);
        }else if (mode == MODE_HELLO) {
            String user_id = getIntent().getExtras().getString("user_id");
            Timber.d("====user_id:"+user_id);
            // Hello, reject and fashion pages take the member id as pmid.
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_HELLO)+"&pmid="+user_id;
        }else if (mode == MODE_FASHION_DIPS) {
            String user_id = getIntent().getExtras().getString("user_id");
            Timber.d("====user_id:"+user_id);
            // The extra key is spelled "fasion_id", and callers must use that spelling.
            String fasion_id = getIntent().getExtras().getString("fasion_id");
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_MY_FASHION_DIPS)+"&pmid="+user_id+"&fdid="+fasion_id;
            Timber.d("=======url:::::"+start_url);
        }else if (mode == MODE_LIKE_FASHION_DIPS) {
            String user_id = getIntent().getExtras().getString("user_id");
            String like_fasion_id = getIntent().getExtras().getString("like_fasion_id");
            Timber.d("====user_id:"+user_id);
            // The liked-item id is read from the "like_fasion_id" extra and sent as lfid.
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_LIKE_FASHION_DIPS)+"&pmid="+user_id+"&lfid="+like_fasion_id;
        }else if (mode == MODE_HITOMEBO_SORT) {
            String user_id = getIntent().getExtras().getString("user_id");
            Timber.d("====user_id:"+user_id);
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_HITOMEBO_SORT);
        }else if (mode == MODE_EPISODE_SORT) {
            String user_id = getIntent().getExtras().getString("user_id");
            Timber.d("====user_id:"+user_id);
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_EPISODE_SORT);
        }else if (mode == MODE_REJECT_FORM) {
            String user_id = getIntent().getExtras().getString("user_id");
            Timber.d("====user_id:"+user_id);
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_REJECT_FORM)+"&pmid="+user_id;
        }else if (mode == MODE_PUSH_NOTIFICATION) {
            // type is kept in the field as well, because the close button set up in setHeader
            // reads it. cid is appended only when the extra exists.
            type = getIntent().getExtras().getString("type");
            start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_PUSH_NOTIFICATION)+"&type="+type;
            if (getIntent().hasExtra("cid")) {
                start_url += "&cid="+getIntent().getExtras().getString("cid");
            }
        }else if (mode == MODE_COLUMN_PAGE || mode == MODE_COLUMN_COMMENT || mode == MODE_ANIMAL_DETAIL) {
            // All three modes send the same aid extra and differ only in the URL type.
            String aid = getIntent().getExtras().getString("aid");
            if (mode == MODE_COLUMN_PAGE) {
                start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_COLUMN_PAGE)+"&aid="+aid;
            }else if (mode == MODE_COLUMN_COMMENT) {
                start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_COLUMN_COMMENT)+"&aid="+aid;
            }else if (mode == MODE_ANIMAL_DETAIL) {
                start_url = def.getUrl(this, HitomeboURL.TYPE_WEB_ANIMAL_DETAIL)+"&aid="+aid;
            }
        }


    }

    /**
     * Computes an HMAC-SHA1 of message, with both message and key encoded as UTF-8. The result is
     * Base64 with NO_WRAP, so the string has no line breaks.
     */
    private static String sha1(String message, String key)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException {
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        return Base64.encodeToString(mac.doFinal(message.getBytes("UTF-8")), Base64.NO_WRAP);
    }


    /**
     * Calls the login URL through HttpGetTask. Status 0 saves the response and loads the page.
     * Status 700 saves the response, then restarts this screen in MODE_NEW_ACCOUNT with
     * result=true and finishes. Other statuses do nothing, so the page stays blank. An unparsable
     * reply shows the retry alert with code -1. A malformed URL is only logged.
     */
    private void login() {
        String url = def.getUrl(this, HitomeboURL.TYPE_LOGIN);
        try {
            HttpGetTask task = new HttpGetTask();
            task.setOnCallBack(new HttpGetTask.CallBackTask() {
                @Override
                public void CallBack(String result) {
                    super.CallBack(result);

                    try {
                        JSONObject json =new JSONObject(result);
                        Timber.d(json.toString(4));

                        // The session value captured by the task is stored through def.setYMSes,
                        // and startWebview later sends it as the YMSES cookie, so it must be saved
                        // before startWebview runs.
                        if (task.ymses != null) {
                            def.setYMSes(WebViewActivity.this, task.ymses);
                        }

                        ResponseLoginUiid res = new ResponseLoginUiid(WebViewActivity.this, json, mQueue);
                        if (res.getStatus() == 0) {
                            Timber.d("====ログイン完了");
                            res.saveResposeData(WebViewActivity.this);
                                startWebview();
                        }else if (res.getStatus() == 700) {
                            Timber.d("====アカウント登録");
                            res.saveResposeData(WebViewActivity.this);
                            Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                            intent.putExtra("mode", MODE_NEW_ACCOUNT);
                            intent.putExtra("result", true);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                        }


                    } catch (JSONException e) {
                        viewAlert(-1, ALERT_MODE_LOGIN);
                        e.printStackTrace();
                    }
                }
            });

            // Runs asynchronously. Everything after login happens in the callback above.
            task.execute(new URL(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter mode hides the page-mode field: here it means the ALERT_MODE value. The status
     * code is shown in parentheses in the message, for example "(-1)" after a JSON failure. The
     * positive button retries, calling login() or reload(). The negative button finishes the
     * activity.
     */
    public void viewAlert(int status_code, final int mode) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setMessage("表示に失敗しました。通信状況をご確認の上、リトライしてください。("+status_code+")");
        builder.setPositiveButton("リトライ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(mode == ALERT_MODE_LOGIN) {
                    login();
                }else {
                    reload();
                }
            }
        });
        builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               finish();
            }
        });
        builder.show();
    }

    /**
     * Order matters. setURL must fill start_url before it is logged and loaded, and the cookie is
     * set and flushed before loadUrl so that the first request already carries the session.
     */
    public void startWebview() {
        setURL();
        String ymses = def.getYMSes(this);
        Timber.d("=====url:"+start_url);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(".webapp.example", "YMSES="+ymses);
        cookieManager.flush();


        // Empty map, so loadUrl sends no extra headers.
        HashMap<String, String> extraHeaders = new HashMap<String, String>();


        webview = (WebView) findViewById(R.id.webView);
        // Geolocation needs both this setting and the chrome client's permission prompt handler.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setGeolocationEnabled(true);
        // ViewClient routes navigation to native screens, and HitomeboWebChromeClient drives the
        // progress bar and location prompts.
        webview.setWebViewClient(new  ViewClient());
        webview.setWebChromeClient(new HitomeboWebChromeClient());
        webview.getSettings().setDomStorageEnabled(true);

        Timber.d("====start_url:"+start_url);

        webview.loadUrl(start_url, extraHeaders);
    }

    /**
     * Shared by the refresh button, a successful comment send, the alert retry and
     * onActivityResult. Errors are logged and ignored.
     */
    private void reload() {
        try {
            if (webview == null) webview = (WebView)findViewById(R.id.webView);
            webview.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's own request queue and its threads end with it.
        mQueue.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to Adjust in pairs to match this screen's lifecycle.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    /**
     * Splits a query string into "key=value" pieces with no decoding: "a=1&b=2" gives ["a=1",
     * "b=2"].
     */
    private String[] getParams(String url) {
        return url.split("&");
    }

    /**
     * True only when both URLs parse to a host and the hosts match ignoring letter case. A null
     * argument or a missing host gives false.
     */
    private boolean isStartUrlHost(String origin) {
        if (origin == null || start_url == null) return false;
        String host = Uri.parse(origin).getHost();
        String startHost = Uri.parse(start_url).getHost();
        return host != null && startHost != null && host.equalsIgnoreCase(startHost);
    }

    /**
     * Adds each "key=value" piece as a String extra. "a=b=c" stores "b" under "a". A piece with no
     * "=" throws ArrayIndexOutOfBoundsException, which reaches the caller's catch and cancels the
     * launch.
     */
    private Intent setParam(Intent intent, String[] s) {
        for (int i = 0 ; i < s.length; i++) {
            String[] param = s[i].split("=");
            Timber.d("====DATA:"+param[0]+"/"+param[1]);
            intent.putExtra(param[0], param[1]);
        }

        return intent;
    }

    /**
     * Pulls a column id out of a column URL, or returns "" for other URLs. Article URLs are first
     * cut at "-". If no "-" follows, getColumnId throws and the catch retries with ".". Example:
     * ".../column/sp/article/123.html" fails the first pass and gives "123" on the second. Comment
     * URLs give everything after "?aid=", so "?aid=77" gives "77".
     */
    private String headerChangeCheck(String url) {
        try {
            if (url.indexOf("/column/sp/article-2/") != -1) {
                String str = "/column/sp/article-2/";
                String sub = getColumnId(url, str, "-");
                Timber.d("====s:"+sub);
                return sub;
            }else if (url.indexOf("/column/sp/article/") != -1) {
                String str = "/column/sp/article/";
                String sub = getColumnId(url, str, "-");
                Timber.d("====s:"+sub);
                return sub;
            }else  if (url.indexOf("/column/sp/comment/?aid=") != -1) {
                String str = "/column/sp/comment/?aid=";
                int index = url.indexOf(str);
                String ss = url.substring(index +str.length(), url.length());
                Timber.d("====ss:"+ss);
                return ss;
            }
            return "";
        }catch (Exception e) {
            try {
                if (url.indexOf("/column/sp/article-2/") != -1) {
                    String str = "/column/sp/article-2/";
                    String sub = getColumnId(url, str, ".");
                    Timber.d("====s:"+sub);
                    return sub;
                }else if (url.indexOf("/column/sp/article/") != -1) {
                    String str = "/column/sp/article/";
                    String sub = getColumnId(url, str, ".");
                    Timber.d("====s:"+sub);
                    return sub;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A column page shows the comment send bar and hides the footer, and its id becomes the send
     * target. Any other page restores the footer and clears column_id, so the send button has no
     * target.
     */
    private void headerChange(String url) {
        String index = headerChangeCheck(url);
        Timber.d("====index:"+index);
        if (!index.equals("")) {
            column_id = index;
            findViewById(R.id.send_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.footer).setVisibility(View.GONE);
        }else {
            column_id = "";
            findViewById(R.id.send_layout).setVisibility(View.GONE);
            findViewById(R.id.footer).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the text after the prefix, drops the URL's last character, and then cuts at the first
     * search character. Example: prefix "/column/sp/article-2/" in ".../article-2/45-x/" gives
     * "45-x", then "45". If search is absent, substring(0, -1) throws, and headerChangeCheck
     * relies on that to fall back.
     */
    private String getColumnId(String url, String str, String search) {
        int index = url.indexOf(str);
        String sub = url.substring(index +str.length(), url.length() -1);
        index = sub.indexOf(search);
        return sub.substring(0 ,index);

    }

    /**
     * Resets the send label and clears the input after every send attempt, whether it succeeded or
     * failed.
     */
    private void initEditText() {
        ((TextView)findViewById(R.id.send_message)).setText(R.string.meeting_room_send);
        ((EditText)findViewById(R.id.edit_text)).setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the ColumnCommentActivity started from a column_comment scheme link.
        // Result 5000 reloads the page so it reflects the change. Other codes are ignored.
        switch (requestCode) {
            case 1000:
                switch(resultCode) {
                    case  5000:
                        Timber.d("====cancel");
                        reload();
                        break;
                }
                break;

        }
    }


    /**
     * Reports load progress to the bar and answers location permission requests from pages.
     */
    protected class HitomeboWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {

            try {
                // WebView reports progress from 0 to 100. A missing bar is caught and logged.
                webProgress.setProgress(progress);
                Timber.d("====progress:"+progress);
            } catch (Exception e) {
              e.printStackTrace();
            }


        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // A page on the same host as start_url is granted location without asking. retain is
            // false, so the grant is not remembered.
            if (isStartUrlHost(origin)) {
                callback.invoke(origin, true, false);
                return;
            }
            // Other origins get a dialog. Deny, and a cancel by back or an outside tap, both
            // answer false, so each path of the dialog invokes the callback.
            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
            builder.setMessage(origin + " に位置情報の利用を許可しますか？");
            builder.setPositiveButton("許可", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    callback.invoke(origin, true, false);
                }
            });
            builder.setNegativeButton("許可しない", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    callback.invoke(origin, false, false);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.invoke(origin, false, false);
                }
            });
            builder.show();
        }
    }


    public final class ViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            try {
                // Shows the bar for each navigation in column modes and hides it otherwise.
                if (mode == MODE_COLUMN_PAGE || mode == MODE_COLUMN_COMMENT  ) {
                    webProgress.setVisibility(View.VISIBLE);
                }else {
                    webProgress.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            try {
                Timber.d("====onPageFinished:"+url);

                // Hides the bar and switches the arrow icons to on or off to match the back and
                // forward history.
                webProgress.setVisibility(View.GONE);
                if (webview == null) webview = (WebView)findViewById(R.id.webView);
                if (webview.canGoBack()) {
                    back.setImageResource(R.mipmap.web_left_on);
                }else {
                    back.setImageResource(R.mipmap.web_left_off);
                }
                if (webview.canGoForward()) {
                    next.setImageResource(R.mipmap.web_right_on);
                }else {
                    next.setImageResource(R.mipmap.web_right_off);
                }

                Timber.d("====url:" + url.toString());

                // Reaching the user_data page replaces this screen with HitomeboActivity in world
                // mode.
                if (url.indexOf("/web/extend.php/user_data") != -1) {
                    Intent intent = new Intent(WebViewActivity.this, HitomeboActivity.class);
                    intent.putExtra("type", HitomeboActivity.MODE_WORLD);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else if (url.indexOf("/web/extend.php/hello") != -1) {
                    // The member id is the text after the last "member_id=" and must be plain
                    // digits for parseInt. For example "...hello?member_id=12" gives 12. Then
                    // goBack leaves the hello page. A non-numeric id throws into the outer catch,
                    // which skips both the launch and goBack.
                    String[] spl = url.split("member_id=");
                    String user_id = spl[spl.length - 1];
                    for (int i = 0; i < spl.length; i++) {
                        Timber.d("====splid:" + spl[i]);
                    }

                    Timber.d("====user_id:" + user_id);
                    Intent intent = new Intent(WebViewActivity.this, HelloActivity.class);
                    intent.putExtra("user_id", Integer.parseInt(user_id));
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    webview.goBack();
                } else if (url.indexOf("web/extend.php/regmail") != -1) {
                    // The regmail page is handed to an outside app through ACTION_VIEW, and this
                    // screen finishes.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    finish();
                } else if (url.indexOf("hitomebo://") != -1 || url.indexOf("hitomebo-develop://") != -1) {

                    if (!boot) {
                        // スキーマ起動
                        Timber.d("====URL:"+url);
                        try {

                            if (url.indexOf("episode/map") != -1 || url.indexOf("episode/list") != -1) {
                                String[] ss = null;
                                if (url.indexOf("episode/map") != -1) {
                                    ss = url.split("episode/map?");
                                }else {
                                    ss = url.split("episode/list?");
                                }

                                if (ss != null && ss.length > 1) {
                                    Intent intent = new Intent(WebViewActivity.this, HitomeboActivity.class);
                                    intent = setParam(intent, getParams(ss[1].substring(1)));
                                    intent.putExtra("boot", "scheme");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                    // Set only after the task is cleared, so later scheme URLs are
                                    // not dispatched again.
                                    boot = true;
                                } else {
                                    StartActivity.Hitomebo(WebViewActivity.this, HitomeboActivity.MODE_WORLD);
                                }
                            } else if (url.indexOf("episode/detail") != -1) {
                                // The id is the text after the last "hitomebo_id=". If that marker
                                // is missing, split returns the whole URL, and that is passed on
                                // as the id.
                                String[] split = url.split("hitomebo_id=");
                                String episode_id = split[split.length - 1];
                                for (int i = 0 ; i < split.length ; i++) {
                                    Timber.d("====splid:"+split[i]);

                                }
                                StartActivity.Episode(WebViewActivity.this, EpisodeActivity.MODE_HISTORY, episode_id, false, false, false);
                            } else if (url.indexOf("history/private") != -1) {
                                StartActivity.History(WebViewActivity.this, HistoryNew.MODE_PRIVATE);
                            } else if (url.indexOf("history/follows") != -1) {
                                StartActivity.History(WebViewActivity.this, HistoryNew.MODE_FOLLOW);
                            } else if (url.indexOf("history/public") != -1) {
                                StartActivity.History(WebViewActivity.this, HistoryNew.MODE_PUBLIC);
                            } else if (url.indexOf("column/new") != -1) {
                                // The path is matched as spelled, "column/commnet", so scheme
                                // links must use that spelling.
                                StartActivity.Column(WebViewActivity.this, Flag.MODE_NEW);
                            } else if (url.indexOf("column/commnet") != -1) {
                                StartActivity.Column(WebViewActivity.this, Flag.MODE_COMMENT);
                            } else if (url.indexOf("column/rank") != -1) {
                                StartActivity.Column(WebViewActivity.this, Flag.MODE_RANKING);
                            } else if (url.indexOf("column/detail") != -1) {
                                String[] split = url.split("column_id=");
                                String column_id = split[split.length - 1];
                                StartActivity.WebColumn(WebViewActivity.this, "", column_id);
                            } else if (url.indexOf("hello_episode") != -1) {
                                String[] split = url.split("member_id=");
                                String user_id = split[split.length - 1];
                                StartActivity.Hello(WebViewActivity.this, Integer.parseInt(user_id), false, false);
                            } else if (url.indexOf("hello") != -1) {
                                String[] split = url.split("member_id=");
                                String user_id = split[split.length - 1];
                                StartActivity.WebHello(WebViewActivity.this, user_id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Leaves the scheme page even when the dispatch threw, because the inner
                        // catch only logs.
                        webview.goBack();
                    }else {
                        headerChange(url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        /**
         * Decodes the URL before matching. "#Safari" links open the raw, undecoded URI in an
         * outside app. mailto links open a send chooser. Scheme URLs are dispatched and consumed
         * while boot is false. Any other URL updates the header and gets the default handling. Any
         * exception finishes the activity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {


                Timber.d("====loading2:" + URLDecoder.decode(request.getUrl().toString()));
                // Decoding happens before the mailto split, so an encoded "%26" splits as "&", and
                // a value holding "%3D" gains an extra "=" and is skipped. Example:
                // "mailto:?subject=Hi&body=Yo" gives subject "Hi" and body "Yo".
                String url = URLDecoder.decode(request.getUrl().toString());

                if (url.indexOf("#Safari") != -1) {
                    Uri uri = request.getUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                } else if (url.indexOf("mailto:") != -1) {
                    // Takes what follows the "?", after any recipient, then splits it into pairs.
                    // Only pairs with exactly one "=" are read, and only subject and body are
                    // copied.
                    String ss = url.substring(url.indexOf("?") + 1);
                    String[] sub = ss.split("&");

                    Uri uri = request.getUrl();
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    for (int i = 0; i < sub.length; i++) {
                        Timber.d("====sub:" + i + ":" + sub[i]);

                        String[] split = sub[i].split("=");
                        if (split.length == 2) {
                            Timber.d("====key:" + split[0] + ":" + split[1]);
                            if (split[0].equals("subject")) {
                                intent.putExtra(Intent.EXTRA_SUBJECT, split[1]);
                            } else if (split[0].equals("body")) {
                                intent.putExtra(Intent.EXTRA_TEXT, split[1]);
                            }
                        }
                    }
                    startActivity(Intent.createChooser(intent, null));
                    return true;
                } else if (url.indexOf("hitomebo://") != -1 || url.indexOf("hitomebo-develop://") != -1) {

                    if (!boot) {
                        // スキーマ起動
                        Timber.d("====URL:" + url);
                        try {

                            if (url.indexOf("episode/map") != -1 || url.indexOf("episode/list") != -1) {
                                String[] ss = null;
                                if (url.indexOf("episode/map") != -1) {
                                    ss = url.split("episode/map?");
                                } else {
                                    ss = url.split("episode/list?");
                                }

                                if (ss != null && ss.length > 1) {
                                    Intent intent = new Intent(WebViewActivity.this, HitomeboActivity.class);
                                    intent = setParam(intent, getParams(ss[1].substring(1)));
                                    intent.putExtra("boot", "scheme");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                    boot = true;
                                } else {
                                    StartActivity.Hitomebo(WebViewActivity.this, HitomeboActivity.MODE_WORLD);
                                }

                            } else if (url.indexOf("episode/detail") != -1) {
                                String[] split = url.split("hitomebo_id=");
                                String episode_id = split[split.length - 1];
                                for (int i = 0; i < split.length; i++) {
                                    Timber.d("====splid:" + split[i]);

                                }
                                StartActivity.Episode(WebViewActivity.this, EpisodeActivity.MODE_HISTORY, episode_id, false, false, false);
                            } else if (url.indexOf("history/private") != -1) {
                                StartActivity.History(WebViewActivity.this, HistoryNew.MODE_PRIVATE);
                            } else if (url.indexOf("history/follows") != -1) {
                                StartActivity.History(WebViewActivity.this, HistoryNew.MODE_FOLLOW);
                            } else if (url.indexOf("history/public") != -1) {
                                StartActivity.History(WebViewActivity.this, HistoryNew.MODE_PUBLIC);
                            } else if (url.indexOf("column/new") != -1) {
                                StartActivity.Column(WebViewActivity.this, Flag.MODE_NEW);
                            } else if (url.indexOf("column/commnet") != -1) {
                                StartActivity.Column(WebViewActivity.this, Flag.MODE_COMMENT);
                            } else if (url.indexOf("column/rank") != -1) {
                                StartActivity.Column(WebViewActivity.this, Flag.MODE_RANKING);
                            } else if (url.indexOf("column/detail") != -1) {
                                String[] split = url.split("column_id=");
                                String column_id = split[split.length - 1];
                                StartActivity.WebColumn(WebViewActivity.this, "", column_id);
                            } else if (url.indexOf("hello_episode") != -1) {
                                String[] split = url.split("member_id=");
                                String user_id = split[split.length - 1];
                                StartActivity.Hello(WebViewActivity.this, Integer.parseInt(user_id), false, false);
                            } else if (url.indexOf("hello") != -1) {
                                String[] split = url.split("member_id=");
                                String user_id = split[split.length - 1];
                                StartActivity.WebHello(WebViewActivity.this, user_id);
                            } else if (url.indexOf("column_comment") != -1) {
                                String[] split = url.split("hitomebo_comment_id=");
                                String comment_column_id = split[split.length - 1];
                                Intent intent = new Intent(WebViewActivity.this, ColumnCommentActivity.class);
                                intent.putExtra("column_comment_id", comment_column_id);
                                startActivityForResult(intent, 1000);
                            } else if (url.indexOf("column_response_comment") != -1) {
                                String[] split = url.split("hitomebo_comment_id=");
                                String comment_column_id = split[split.length - 1];
                                Intent intent = new Intent(WebViewActivity.this, MeetingRoomColumnCommentActivity.class);
                                intent.putExtra("column_comment_id", comment_column_id);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Consumes the URL so the WebView does not try to load the app scheme.
                        // With boot true, the scheme URL instead falls through to super.
                        return true;
                    }
                } else {
                    headerChange(url);
                }
                Timber.d("====url::::" + url);
            } catch (Exception e) {

                // Finishes before logging, so any failure while routing a link closes the screen.
                finish();
                e.printStackTrace();
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP errors are only logged, and no alert is shown for them.
            Timber.d("=====error"+errorResponse.getStatusCode() );
        }
    }



}
