/*
 * Fills a meeting header from a Hitomebo model. An AvaterStatusView receives the user id,
 * nickname, entry time text, area nickname and avatar URL. The title and body views show the
 * subject and body in black, or a placeholder string in light gray when the value is null. Tapping
 * the avatar image opens that user's profile. setView can be called again with another model, and
 * each call rebinds every field and replaces the click listener.
 */
package tv.selrerix.ad.hitomebo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.Hitomebo;

public class MeetingHeaderDataView extends LinearLayout {
    public MeetingHeaderDataView(Context context) {
        super(context);
    }

    public MeetingHeaderDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetingHeaderDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setView(final Hitomebo hitomebo) {
        AvaterStatusView avater_status = (AvaterStatusView)this.findViewById(R.id.avater_status_view);
        String area_nickname = hitomebo.getAreaNickname(getContext());
        // A null or empty area nickname falls back to the no_where string.
        if (area_nickname == null || area_nickname.equals("")) {
            area_nickname = getResources().getString(R.string.no_where);
        }
        avater_status.setData(String.valueOf(hitomebo.user_id), hitomebo.user_nickname , def.getTimeText(getContext(), hitomebo.hitomebo_time_entry).toString(), area_nickname, hitomebo.getAvaterUrl());

        TextView title = (TextView)this.findViewById(R.id.episode_title);
        // Only null shows the placeholder; an empty subject is shown as empty black text. The body
        // check below works the same way.
        if (hitomebo.hitomebo_subject == null) {
            title.setTextColor(getResources().getColor(R.color.l_gray));
            title.setText(getContext().getString(R.string.no_title));
        } else {
            title.setTextColor(getResources().getColor(R.color.black));
            title.setText(hitomebo.hitomebo_subject);

        }
        TextView body = (TextView)this.findViewById(R.id.episode_detail);
        if (hitomebo.hitomebo_body == null) {
            body.setTextColor(getResources().getColor(R.color.l_gray));
            body.setText(getContext().getString(R.string.no_body));
        } else {
            body.setTextColor(getResources().getColor(R.color.black));
            body.setText(hitomebo.hitomebo_body);
        }
        ImageView image = (ImageView)this.findViewById(R.id.avater);
        // The listener captures the hitomebo argument, so a tap opens the profile from the latest
        // setView call.
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity.Profile(MeetingHeaderDataView.this.getContext(), hitomebo.user_id);
            }
        });
        String url = hitomebo.getAvaterUrl();
        Timber.d("====avater:" + url);
        Picasso.get().load(url).into(image);
    }
}
