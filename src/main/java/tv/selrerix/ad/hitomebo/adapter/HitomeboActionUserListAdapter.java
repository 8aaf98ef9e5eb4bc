/*
 * Lists HitomeboUser entries as rows with a nickname and an avatar; tapping the avatar opens that
 * user's profile. setUserList must be called before the list view reads getCount. getView reuses
 * rows through a ViewHolder that caches the avatar, and rebinds the avatar image and click handler
 * for the current user on every call.
 */
package tv.selrerix.ad.hitomebo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tv.selrerix.ad.hitomebo.lib.volley.VolleyHelper;
import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.lib.volley.LruBitmapCache;
import tv.selrerix.ad.hitomebo.model.HitomeboUser;

public class HitomeboActionUserListAdapter extends BaseAdapter {

    Context context;
    ArrayList<HitomeboUser> user_list;
    LayoutInflater layoutInflater = null;

    public RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    public HitomeboActionUserListAdapter(Context context) {
        super();
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One queue shared by every adapter, rather than new threads for each one.
        mRequestQueue = VolleyHelper.getRequestQueue(context);
        mImageLoader = new ImageLoader( mRequestQueue , new LruBitmapCache(context));

    }

    /**
     * Holds the caller's list by reference; there is no append method here, so new data means
     * calling setUserList again.
     */
    public void setUserList(ArrayList<HitomeboUser> user_list) {
        this.user_list = user_list;
    }

    @Override
    public int getCount() {
        return user_list.size();
    }

    @Override
    public Object getItem(int position) {
        return user_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HitomeboUser user;

        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listview_item_user, parent, false);
            ImageView avater = (ImageView)convertView.findViewById(R.id.avater);

            holder = new ViewHolder();
            holder.left_avater = avater;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        user = (HitomeboUser)getItem(position);

        ((TextView)convertView.findViewById(R.id.user_name)).setText(user.user_app_nickname);
        // A null small avatar URL leaves the avatar blank; setImageResource(0) clears the image
        // the recycled view still shows.
        if (user.user_boretar_url_s == null) {
            // A load still pending for the row's earlier user is dropped too.
            Picasso.get().cancelRequest(holder.left_avater);
            holder.left_avater.setImageResource(0);
        } else {

            String user_boretar_url_s = user.user_boretar_url_s;

            // Loading into the same ImageView replaces any request Picasso still has pending for
            // it.
            Picasso.get().load(user_boretar_url_s).into(holder.left_avater);

        }

        // Rebound on every bind so the tap uses the user now at this position, not one from an
        // earlier use of the recycled row.
        holder.left_avater.setOnClickListener(new View.OnClickListener() {
            // user_id is a boxed number narrowed by intValue for the profile call, so a null
            // user_id would throw when tapped.
            public void onClick(View view) {
                // プロフィール画面へ

                StartActivity.Profile(context, user.user_id.intValue());
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView left_avater;
    }
}
