/*
 * Supplies ListView rows for the comments in commentList, each showing the author's avatar and
 * nickname, an optional reply target, the comment text and its time. setCommentList must run
 * before display or addCommentList, since both of them and getCount read the list without a null
 * check. The comment_function view in each row hands its comment to the hosting
 * MeetingRoomActivity, so the context given to the constructor must be that activity.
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
import tv.selrerix.ad.hitomebo.activity.MeetingRoomActivity;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.volley.LruBitmapCache;
import tv.selrerix.ad.hitomebo.model.Comment;

public class MeetingCommnetAdapter extends BaseAdapter {
    Context context = null;
    LayoutInflater layoutInflater = null;
    private ImageLoader mImageLoader;
    public RequestQueue mRequestQueue;

    /**
     * Held by reference; addCommentList appends to the caller's list and does not call
     * notifyDataSetChanged.
     */
    public ArrayList<Comment> commentList;

    public MeetingCommnetAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One queue shared by every adapter, rather than new threads for each one.
        mRequestQueue = VolleyHelper.getRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache(context));
    }

    public void setCommentList(ArrayList<Comment> commentList) {
        this.commentList = commentList;
    }

    /**
     * The parameter hides the field, so this.commentList is the list being extended and
     * commentList is the source.
     */
    public void addCommentList(ArrayList<Comment> commentList) {
        for(int i=0;i < commentList.size();i++) {
            this.commentList.add(commentList.get(i));
        }
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int pos) {
        return commentList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    private class ViewHolder {
        ImageView avater;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Comment comment = (Comment) getItem(position);

        if(convertView == null) {
            convertView = layoutInflater.inflate(R.layout.scrollview_item_comment, parent, false);

            ImageView avater = (ImageView) convertView.findViewById(R.id.avater);

            // the holder pattern
            holder = new ViewHolder();
            holder.avater = avater;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageView avater = (ImageView)convertView.findViewById(R.id.avater);
        Picasso.get().load(comment.user_boretar_url_s).into(avater);

        TextView nick_name = (TextView) convertView.findViewById(R.id.nick_name);
        nick_name.setText(comment.user_nickname);

        TextView allow = (TextView) convertView.findViewById(R.id.allow);
        TextView res_name = (TextView) convertView.findViewById(R.id.res_name);

        // A non-null response_user_id marks a reply, which shows the arrow and the nickname
        // replied to. Otherwise both are hidden, so a recycled row does not keep an earlier reply.
        if(comment.response_user_id == null) {
            allow.setVisibility(View.GONE);
            res_name.setVisibility(View.GONE);
        } else {
            allow.setVisibility(View.VISIBLE);
            res_name.setVisibility(View.VISIBLE);
            res_name.setText(comment.response_user_nickname);
        }

        TextView comment_body = (TextView) convertView.findViewById(R.id.comment);
        comment_body.setText(comment.hitomebo_comment_body);

        TextView time = (TextView)convertView.findViewById(R.id.time);
        time.setText(def.getTimeText(context, comment.hitomebo_comment_time));

        // Attached again on each bind so a tap passes the comment this row shows now; the cast
        // fails with ClassCastException if the context is not a MeetingRoomActivity.
        convertView.findViewById(R.id.comment_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MeetingRoomActivity) context).showCommentFunction(comment);
            }
        });

        return convertView;
    }
}
