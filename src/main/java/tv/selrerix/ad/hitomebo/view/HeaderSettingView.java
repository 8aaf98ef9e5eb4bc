/*
 * Configures a settings header whose children come from XML. init chooses which of two menu groups
 * shows and makes that group's button finish the hosting activity. No view is inflated here, so
 * init only works once the children already exist. The context must be an Activity for the buttons
 * to work, because they cast it before calling finish.
 */
package tv.selrerix.ad.hitomebo.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import tv.selrerix.ad.hitomebo.R;

public class HeaderSettingView extends LinearLayout {

    /**
     * Values for init; any other value is stored in mode but changes no view and wires no button.
     */
    public static final int MODE_NONE  = 0;
    public static final int MODE_CLOSE = 1;
    public static final int MODE_BACK  = 2;

    // モード用
    public int mode = MODE_NONE;

    public HeaderSettingView(Context context) {
        super(context);
    }

    public HeaderSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(int mode, boolean right_flag) {

        this.mode = mode;

        // MODE_NONE hides both groups and attaches no click handler.
        if (mode == MODE_NONE) {

            findViewById(R.id.menu_close).setVisibility(View.GONE);
            findViewById(R.id.menu_back).setVisibility(View.GONE);

        } else if (mode == MODE_CLOSE) {

            findViewById(R.id.menu_close).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_back).setVisibility(View.GONE);

            findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity)getContext()).finish();
                }
            });

            // When right_flag is false, the settings button inside the close group is hidden; when
            // it is true, that button keeps the visibility set by the layout.
            if (!right_flag) findViewById(R.id.close_button_settings).setVisibility(View.GONE);

        } else if (mode == MODE_BACK) {

            findViewById(R.id.menu_close).setVisibility(View.GONE);
            findViewById(R.id.menu_back).setVisibility(View.VISIBLE);

            findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity)getContext()).finish();
                }
            });
        }

    }

}
