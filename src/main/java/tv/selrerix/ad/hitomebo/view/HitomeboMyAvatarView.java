/*
 * Sets a tap on the my_avatar child to open the profile for the id from def.getUserId, passing
 * true as the extra flag. It also lets callers refresh the avatar image and its caption. init
 * needs the children already inflated.
 */
package tv.selrerix.ad.hitomebo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;

public class HitomeboMyAvatarView extends LinearLayout {
    public HitomeboMyAvatarView(Context context) {
        super(context);
    }

    public HitomeboMyAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HitomeboMyAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        this.findViewById(R.id.my_avatar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity.Profile(getContext(), def.getUserId(getContext()),  true);
            }
        });
    }

    /**
     * Can be called any number of times; each call loads image_url through Picasso again and
     * replaces the caption text.
     */
    public void refresh(String image_url, String text) {
        ImageView image = (ImageView) this.findViewById(R.id.my_avater_image);
        Picasso.get().load(image_url).into(image);
        TextView text_view = (TextView) this.findViewById(R.id.my_avater_text);
        text_view.setText(text);
    }
}
