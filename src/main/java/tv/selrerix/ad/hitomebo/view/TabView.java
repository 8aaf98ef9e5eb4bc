/*
 * A tab bar view that inflates five icon buttons, draws each one as selected or unselected from
 * static icon tables, and opens the matching activity when a tab other than the current one is
 * tapped. The host screen calls init with its own tab constant, or calls episodeTabView for white
 * icons on a gradient background. Both drawing routines read the LAST_SWITCH2 preference to pick
 * the switch tab's unselected icon, then attach click listeners. The icon tables are static and
 * are rewritten in place, so a change made by one bar stays for every later bar in the process.
 */
package tv.selrerix.ad.hitomebo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.ColumnActivity;
import tv.selrerix.ad.hitomebo.activity.HistoryActivity;
import tv.selrerix.ad.hitomebo.activity.HitomeboActivity;
import tv.selrerix.ad.hitomebo.activity.SwitchActivity;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;

public class TabView extends LinearLayout {

    //todo 追加するたびにIDを追加する　以下の変数と変数群を更新

    public static final int WORLD = 0, HISTORY = 1, SWITCH = 2,HITOMEBO = 3,COLUMN=4;

    /**
     * Rows are indexed by the tab constants: column 0 is the selected icon and column 1 the
     * unselected one. Row 2, column 1 is overwritten according to the preference.
     */
    private static int IMAGE_ID[][] = {{R.mipmap.tab_world_on, R.mipmap.tab_world_off},
            {R.mipmap.tab_his_on, R.mipmap.tab_his_off},
            {R.mipmap.tab_switch_on,R.mipmap.tab_switchheart_off},
            {R.mipmap.tab_bo_on, R.mipmap.tab_bo_off},
            {R.mipmap.tab_topic_on, R.mipmap.tab_topic_off}};

    /**
     * Same shape as IMAGE_ID, holding the white icons that episodeTabView uses.
     */
    private static int GRADE_IMAGE_ID[][] = {{R.mipmap.tab_white_world_on, R.mipmap.tab_white_world_off},
            {R.mipmap.tab_white_his_on, R.mipmap.tab_white_his_off},
            {R.mipmap.tab_white_switch_on,R.mipmap.tab_white_switchheart_off},
            {R.mipmap.tab_white_life_on, R.mipmap.tab_white_life_off},
            {R.mipmap.tab_white_topic_on, R.mipmap.tab_white_topic_off}};

    /**
     * Button view IDs in tab-constant order, so position i here, in IMAGE_ID and in LIST_INDEX all
     * describe the tab whose constant is i.
     */
    private static int LIST_ID[] = {R.id.button_episode, R.id.button_hitstory, R.id.button_switch,R.id.button_hitomebo, R.id.button_column};

    /**
     * The index each button's listener compares with now_index. It equals the array position.
     */
    private static int LIST_INDEX[] = {0,1,2,3,4};

    /**
     * The tab this screen represents: its icon is drawn from column 0, and clicks on it are
     * ignored.
     */
    public int now_index = WORLD;

    /**
     * Every constructor inflates the child layout, so findViewById in the later calls can find the
     * buttons.
     */
    public TabView(Context context) {
        super(context);
        layout_init();
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout_init();
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layout_init();
    }

    public void layout_init(){
        // With a null root the inflated view gets no layout params from its parent, so full width
        // and wrap-content height are set explicitly.
        View layout=LayoutInflater.from(getContext()).inflate(R.layout.view_tab, null);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.addView(layout);
    }

    /**
     * Until this or episodeTabView runs, the buttons have no click listeners and show only the
     * icons from the layout.
     */
    public void init(int index){
        this.now_index=index;
        initTabView();
    }

    public void initTabView(){
        // A flag of 0 selects the mark icon and 1 the heart icon. Any other value leaves whatever
        // an earlier call stored in the static table.
        int switch_flag = HitomeboPreference.getDataInt(getContext(), HitomeboPreference.LAST_SWITCH2);
        Timber.d( "======switch:" + switch_flag);
        if(switch_flag==0){
            IMAGE_ID[2][1]=R.mipmap.tab_switchmark_off;
        }else if(switch_flag==1){
            IMAGE_ID[2][1]=R.mipmap.tab_switchheart_off;
        }

        // On the switch screen the bar's background is cleared so the content behind it shows
        // through. Every other screen gets white.
        if(now_index==SWITCH){
            IMAGE_ID[0][1]=R.mipmap.tab_world_off;
            IMAGE_ID[1][1]=R.mipmap.tab_his_off;
            IMAGE_ID[2][0]=R.mipmap.tab_switch_on;
            IMAGE_ID[3][1]=R.mipmap.tab_bo_off;
            IMAGE_ID[4][1]=R.mipmap.tab_topic_off;
            findViewById(R.id.tabLayout).setBackground(null);
        }else {
            findViewById(R.id.tabLayout).setBackgroundColor(Color.WHITE);
        }

        for(int i=0;i<LIST_ID.length;i++){
            // For example, with now_index 1, button_hitstory gets tab_his_on and the other four
            // buttons get their column-1 icons.
            setImageView(LIST_ID[i],now_index == i ? IMAGE_ID[i][0] : IMAGE_ID[i][1]);
            setClickView(LIST_ID[i], LIST_INDEX[i]);
        }
    }

    /**
     * Takes no index and draws the tab held in now_index, which is WORLD unless it was set
     * earlier.
     */
    public void episodeTabView(){
        int switch_flag = HitomeboPreference.getDataInt(getContext(), HitomeboPreference.LAST_SWITCH2);
        Timber.d( "======switch:" + switch_flag);
        findViewById(R.id.tabLayout).setBackgroundResource(R.mipmap.tab_grade_back);
        if(switch_flag==0){
            GRADE_IMAGE_ID[2][1]=R.mipmap.tab_white_switchmark_off;
        }else if(switch_flag==1){
            GRADE_IMAGE_ID[2][1]=R.mipmap.tab_white_switchheart_off;
        }

        for(int i=0;i<LIST_ID.length;i++){
            setImageView(LIST_ID[i],now_index == i ? GRADE_IMAGE_ID[i][0] : GRADE_IMAGE_ID[i][1]);
            setClickView(LIST_ID[i], LIST_INDEX[i]);
        }
    }

    public void setImageView(int list_id, int img_id){
        // The cast requires every LIST_ID view to be an ImageView.
        ImageView image = (ImageView)findViewById(list_id);
        image.setImageResource(img_id);
    }

    /**
     * The listener captures index but reads now_index when the click happens, so a later init
     * changes which tab is ignored.
     */
    public void setClickView(int list_id, final int index){
        findViewById(list_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (now_index != index) {
                    if(index==HISTORY){
                        Intent intent = new Intent(getContext(), HistoryActivity.class);
                        if (index == WORLD)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Passing 0 for both animations swaps screens without a transition. The
                        // cast requires the view's context to be an Activity.
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(0, 0);

                        // The current screen is finished unless this bar belongs to WORLD, so WORLD
                        // stays underneath in the back stack.
                        if (now_index != WORLD) {
                            ((Activity) getContext()).finish();
                        }
                    }else if (index == HITOMEBO) {
                        Intent intent = new Intent(getContext(), HitomeboActivity.class);
                        // HITOMEBO and WORLD open the same activity and differ only by "type".
                        intent.putExtra("type", HitomeboActivity.MODE_HITOMEBO);
                        if (index == WORLD)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(0, 0);

                        if (now_index != WORLD) {
                            ((Activity) getContext()).finish();
                        }
                    } else if (index == SWITCH) {
                        Intent intent = new Intent(getContext(), SwitchActivity.class);
                        if (index == WORLD)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(0, 0);

                        if (now_index != WORLD) {
                            ((Activity) getContext()).finish();
                        }
                    }
                    else if(index == WORLD){
                        // Unlike the other tabs, WORLD reuses an existing HitomeboActivity lower
                        // in the stack through CLEAR_TOP, always finishes the current screen, and
                        // keeps the default transition.
                        Intent intent = new Intent(getContext(),
                                HitomeboActivity.class);
                        intent.putExtra("type", HitomeboActivity.MODE_WORLD);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(intent);
                        ((Activity) getContext()).finish();
                    } else if(index == COLUMN){
                        // Column follows the same launch-then-finish pattern as History and
                        // Switch.
                        Intent intent = new Intent(getContext(),
                                ColumnActivity.class);
                        if (index == WORLD)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(0, 0);

                        if (now_index != WORLD) {
                            ((Activity) getContext()).finish();
                        }

                    }
                }
            }
        });
    }


}
