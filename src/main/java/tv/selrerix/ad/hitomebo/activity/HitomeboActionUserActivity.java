/*
 * Shows one user's nickname and avatar, with cheers, bravos and konomis counts each printed under
 * its label, all from a HitomeboUser passed as the "user" extra. The footer tab marks the hitomebo
 * section, and back simply finishes. Adjust is told when the screen resumes and pauses.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.squareup.picasso.Picasso;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.HitomeboUser;
import tv.selrerix.ad.hitomebo.view.TabView;

/**
 * One user from a cheers, bravos or konomis list: avatar, nickname and the user's three counts.
 * The avatar opens the user's profile, as it does in the list.
 */
public class HitomeboActionUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitomebo_action_user);
        // The footer must be initialised with the section it belongs to so the right tab is
        // marked.
        TabView tab = (TabView) findViewById(R.id.footer);
        tab.init(TabView.HITOMEBO);

        // The extra is required; without it, the first read of a field throws a
        // NullPointerException.
        final HitomeboUser user = (HitomeboUser) getIntent().getSerializableExtra("user");

        ((TextView) findViewById(R.id.user_name)).setText(user.user_app_nickname);
        ((TextView) findViewById(R.id.chees_count)).setText(getString(R.string.cheers) + getString(R.string.br) + user.hitomebo_num_cheers);
        ((TextView) findViewById(R.id.bravo_count)).setText(getString(R.string.bravos) + getString(R.string.br) + user.fashion_num_bravos);
        ((TextView) findViewById(R.id.konomi_count)).setText(getString(R.string.konomis) + getString(R.string.br) + user.fashion_num_konomis);

        ImageView avater = (ImageView) findViewById(R.id.avater);
        // With no URL, the avatar keeps whatever image the layout gives it, but it still opens the
        // profile.
        if (user.user_boretar_url_m != null) {
            Picasso.get().load(user.user_boretar_url_m).into(avater);
        }
        avater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user_id is a boxed number and is unboxed to an int here.
                StartActivity.Profile(HitomeboActionUserActivity.this, user.user_id.intValue());
            }
        });

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust's resume and pause calls are paired with the activity's own, so its session
        // tracking follows this screen.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
