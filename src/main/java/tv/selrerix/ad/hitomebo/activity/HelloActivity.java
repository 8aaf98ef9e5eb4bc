/*
 * Profile screen for the user given by the "user_id" extra. Field and click bindings come through
 * ButterKnife; onCreate sets the footer and "tab" layout and asks for the map, which shows Japan
 * once ready. Each onResume fetches the member with ConnectionMemberTask and then fills HelloView,
 * whose vote callback toggles member.voting through ConnectionHelloVoteTask. The function menu
 * depends on whether the profile is the user's own, and onDestroy detaches the task and view
 * listeners.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.base.BaseConnectionListener;
import tv.selrerix.ad.hitomebo.connection.task.ConnectionHelloVoteTask;
import tv.selrerix.ad.hitomebo.connection.task.ConnectionMemberTask;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.HitomeboMap;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.Member;
import tv.selrerix.ad.hitomebo.view.HelloView;
import tv.selrerix.ad.hitomebo.view.TabView;

public class HelloActivity extends BaseFragmentActivity implements OnMapReadyCallback {
    @BindView(R.id.footer)
    TabView footer;

    @BindView(R.id.hello_view)
    HelloView helloView;

    private int user_id;
    private HitomeboMap map;
    private Member member;
    private ConnectionMemberTask memberTask;
    private ConnectionHelloVoteTask helloVoteTask;
    /**
     * True while a vote request is open, so repeated taps send only one request.
     */
    private boolean helloConnection = false;

    @OnClick(R.id.hello_view)
    void onClickHelloView() {

    }

    @OnClick(R.id.back_button)
    void onClickBackButton() {
        finish();
    }

    @OnClick(R.id.navi_function)
    void onClickNaviFunction() {
        // Own profile: 0 edit/delete, 1 cancel. Other profile: 0 report, 1 hide, 2 cancel. So
        // index 1 on the own profile and index 2 are the cancel entries.
        final CharSequence[] item = getFunctionTitle();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0: the own profile opens WebHello, and any other profile opens WebView
                // MODE_REPORT_FORM with "hello_user_id".
                if (which == 0) {
                    if (def.checkMyUserId(getContext(), user_id)) {
                        //WebView
                        StartActivity.WebHello(HelloActivity.this, String.valueOf(user_id));
                    } else {
                        //WebView
                        Intent intent = new Intent(HelloActivity.this, WebViewActivity.class);
                        intent.putExtra("mode", WebViewActivity.MODE_REPORT_FORM);
                        intent.putExtra("hello_user_id", String.valueOf(user_id));
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                } else if (which == 1) {
                    // Index 1 acts only for another user's profile (WebView MODE_REJECT_FORM with
                    // "user_id"). On the own profile it does nothing.
                    if (!def.checkMyUserId(getContext(), user_id)) {
                        //WebView
                        Intent intent = new Intent(HelloActivity.this, WebViewActivity.class);
                        intent.putExtra("mode", WebViewActivity.MODE_REJECT_FORM);
                        intent.putExtra("user_id", String.valueOf(user_id));
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        ButterKnife.bind(this);

        // getExtras() must not be null; a missing "user_id" reads as 0.
        user_id = getIntent().getExtras().getInt("user_id");

        footer.init(TabView.HISTORY);
        if (getIntent().hasExtra("tab")) {
            if (getIntent().getBooleanExtra("tab", true)) {
                footer.setVisibility(View.VISIBLE);
            } else {
                footer.setVisibility(View.GONE);
                // With the footer hidden, the frame's top margin becomes exactly the header height
                // and the footer spacer loses its margins; both parents must use margin layout
                // params or the casts fail.
                View frameView = findViewById(R.id.hello_frame);
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) frameView.getLayoutParams();
                param.setMargins(0, getResources().getDimensionPixelSize(R.dimen.header_height), 0, 0);
                frameView.setLayoutParams(param);

                View footerSpaceView = findViewById(R.id.hello_footer_space);
                ViewGroup.MarginLayoutParams footerParam = (ViewGroup.MarginLayoutParams) footerSpaceView.getLayoutParams();
                footerParam.setMargins(0, 0, 0, 0);
                footerSpaceView.setLayoutParams(footerParam);
            }
        }

        startMapSync();
    }

    private void startMapSync() {
        // fragment_map must be a SupportMapFragment in the layout; the map arrives later in
        // onMapReady, so map is null until then.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = new HitomeboMap(googleMap);
        map.setJapanMap();
    }

    public void getMember() {
        memberTask = new ConnectionMemberTask(this, user_id, new BaseConnectionListener() {
            @Override
            public void onEnd() {
                // The member is read only when the task reports its end, and then the view is set
                // up again on each resume.
                member = memberTask.member;
                helloInit();
            }

            @Override
            public void onError() {
                Toast.makeText(getContext(), R.string.get_data_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void helloInit() {
        helloView.init(member, new HelloView.HelloListener() {
            @Override
            public void onVote() {
                sendHelloVote();
            }
        });
    }

    private void sendHelloVote() {
        if (!helloConnection) {
            helloConnection = true;
            startDialog();
            // The third argument is 0 while voting and 1 otherwise. Example: voting false sends 1,
            // and on success voting becomes true and the view refreshes. On error only the dialog
            // and guard are cleared, so the state stays as it was.
            helloVoteTask = new ConnectionHelloVoteTask(this, user_id, member.voting ? 0 : 1, new BaseConnectionListener() {
                @Override
                public void onEnd() {
                    closeDialog();
                    helloConnection = false;
                    member.voting = !member.voting;
                    helloView.refresh();
                }

                @Override
                public void onError() {
                    closeDialog();
                    helloConnection = false;
                }
            });
        }
    }

    private CharSequence[] getFunctionTitle() {
        CharSequence[] title;
        if (def.checkMyUserId(this, user_id)) {
            title = new CharSequence[]{
                    "編集/削除",
                    "キャンセル"
            };
        } else {
            title = new CharSequence[]{
                    "違反報告",
                    "サヨナラ（非表示設定）",
                    "キャンセル"
            };
        }
        return title;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMember();
    }

    @Override
    public void finish() {
        // Unlike EpisodeActivity, History is started after super.finish.
        super.finish();
        if (getIntent().hasExtra("push") && getIntent().getBooleanExtra("push", false)) {
            StartActivity.History(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tasks are null until the first fetch or vote, hence the checks; helloView is bound
        // in onCreate.
        if (memberTask != null) {
            memberTask.deleteListener();
        }
        if (helloVoteTask != null) {
            helloVoteTask.deleteListener();
        }
        helloView.deleteListener();
    }
}
