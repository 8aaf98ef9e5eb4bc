/*
 * Shows one user's avatar, nickname, time and area text in a LinearLayout whose children come from
 * layout XML, since no constructor inflates anything. setData stores the five values and binds
 * them at once through setView, and tapping the avatar opens that user's profile.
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
import tv.selrerix.ad.hitomebo.lib.StartActivity;

public class AvaterStatusView extends LinearLayout {

    private String id, name, time, place, imageUrl;

    public AvaterStatusView(Context context) {
        super(context);
    }

    public AvaterStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvaterStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AvaterStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setData(String id, String name, String time, String place, String url){
        this.id = id;
        this.name = name;
        this.time = time;
        this.place = place;
        this.imageUrl = url;
        setView();
    }

    /**
     * Needs the child views avater, nick_name, time and area to exist already; findViewById
     * returns null otherwise and the first use throws. Each call replaces the avatar's click
     * listener.
     */
    public void setView(){
        ImageView avater = (ImageView) findViewById(R.id.avater);
        Picasso.get().load(imageUrl).into(avater);
        avater.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                // A null id keeps the image shown but makes taps do nothing.
                if(id != null){
                    StartActivity.Profile(getContext(), id);
                }
            }
        });

        TextView nickName = (TextView) findViewById(R.id.nick_name);
        nickName.setText(name);
        TextView timeView = (TextView) findViewById(R.id.time);
        timeView.setText(time);
        TextView placeView = (TextView) findViewById(R.id.area);
        placeView.setText(place);
    }
}
