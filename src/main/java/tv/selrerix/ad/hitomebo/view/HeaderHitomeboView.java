/*
 * Builds a two-part header: every constructor inflates a top navigation bar and an episode-detail
 * bar into this LinearLayout, and the caller switches between them with changeHeader. addListener
 * sends each button tap in either bar to one HeaderListener method. changeEpisodeMode re-skins the
 * detail bar. Both bars are created once and kept in fields, so every later lookup searches only
 * inside the bar that owns the button.
 */
package tv.selrerix.ad.hitomebo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;

public class HeaderHitomeboView extends LinearLayout {

    /**
     * Values accepted by changeEpisodeMode; any value other than MODE_IMAGE is handled the same as
     * MODE_NORMAL.
     */
    public static final int MODE_IMAGE  = 0;
    public static final int MODE_NORMAL = 1;

    /**
     * Values accepted by changeHeader; any other value leaves both bars as they are.
     */
    public static final int TYPE_TOP    = 0;
    public static final int TYPE_DETAIL = 1;
    private HeaderListener listener;

    /**
     * Each method matches one button: six in the top bar and two in the detail bar.
     */
    public interface HeaderListener {
        void onClickReload();
        void onClickNow();
        void onClickMap();
        void onClickList();
        void onClickHere();
        void onClickSort();
        void onClickEpisodeBack();
        void onClickEpisodeFunction();
    }

    /**
     * Inflated in init and never replaced, so both are non-null for the life of the view.
     */
    private View header_hitomebo;
    private View header_episode_detail;

    public HeaderHitomeboView(Context context) {
        super(context);
        init(context);
    }

    public HeaderHitomeboView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderHitomeboView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HeaderHitomeboView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here, so both bars exist before any other method can run.
     */
    private void init(Context context) {

        // Inflated without a parent, so the XML root supplies no LayoutParams; they are set
        // explicitly below before each bar is added.
        header_hitomebo = LayoutInflater.from(context).inflate(R.layout.header_hitomebo, null);
        header_episode_detail = LayoutInflater.from(context).inflate(R.layout.header_episode_detail, null);
        // Gives the detail bar a fixed id so it can be found by findViewById from outside this
        // view.
        header_episode_detail.setId(R.id.header_hitomebo_detail);
        // One LayoutParams object is shared, so both bars span the full width and take only the
        // height of their own content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header_hitomebo.setLayoutParams(layoutParams);
        header_episode_detail.setLayoutParams(layoutParams);
        // The top bar is added first; neither bar is hidden here, and changeHeader decides which
        // one shows.
        addView(header_hitomebo);
        addView(header_episode_detail);
        Timber.d("====header");
    }

    /**
     * The listener must be non-null, because the handlers call it without a check. Calling this
     * again replaces all eight handlers with ones bound to the new listener.
     */
    public void addListener(final HeaderHitomeboView.HeaderListener listener) {
        this.listener = listener;

        // reload
        header_hitomebo.findViewById(R.id.navi_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickReload();
            }
        });

        // to real time hitomebo
        header_hitomebo.findViewById(R.id.now_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickNow();
            }
        });

        // navi
        header_hitomebo.findViewById(R.id.navi_map).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickMap();
            }
        });
        header_hitomebo.findViewById(R.id.navi_list).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickList();
            }
        });
        // to my area
        header_hitomebo.findViewById(R.id.here_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickHere();
            }
        });
        // sort view
        header_hitomebo.findViewById(R.id.navi_sort).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickSort();
            }
        });

        // The detail-bar buttons are looked up in the detail bar, because each bar is a separate
        // inflated tree.
        header_episode_detail.findViewById(R.id.navi_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickEpisodeBack();
            }
        });

        header_episode_detail.findViewById(R.id.navi_function).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickEpisodeFunction();
            }
        });
    }

    /** TYPE_TOP or TYPE_DETAIL */
    public void changeHeader(int type) {
        // Shows exactly one bar. The other is set to GONE, so it takes no space in the layout.
        if (type == TYPE_TOP) {
            header_hitomebo.setVisibility(View.VISIBLE);
            header_episode_detail.setVisibility(View.GONE);
        } else if (type == TYPE_DETAIL) {
            header_hitomebo.setVisibility(View.GONE);
            header_episode_detail.setVisibility(View.VISIBLE);
        }
    }

    public void changeEpisodeMode(int mode) {
        // Both icons are swapped together so that they match the chosen bar background.
        ImageView v_back = header_episode_detail.findViewById(R.id.navi_back);
        ImageView v_function = header_episode_detail.findViewById(R.id.navi_episode_function);

        // MODE_IMAGE uses the black bar art; every other mode, including unknown values, gets the
        // normal art.
        if (mode == MODE_IMAGE) {
            header_episode_detail.setBackgroundResource(R.mipmap.navi_bar_black);
            v_back.setImageResource(R.mipmap.navi_image_back);
            v_function.setImageResource(R.mipmap.navi_image_function);
        } else {
            header_episode_detail.setBackgroundResource(R.mipmap.navi_bar);
            v_back.setImageResource(R.mipmap.navi_text_back);
            v_function.setImageResource(R.mipmap.navi_text_function);
        }
    }

}
