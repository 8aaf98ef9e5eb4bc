/*
 * Shows a list of Column articles, each row with a header image, title, texts, counts and a
 * preview of up to three comments. Callers supply data through setList, which must run before the
 * list view asks for getCount, and may then append pages with addList. getView reuses rows through
 * a ViewHolder holding the header and three avatar views, looks up the other views on each bind,
 * and hands each visible comment to setCommentLayout. Tapping a row opens the column in
 * WebViewActivity, tapping a comment opens ColumnCommentActivity for a result, and tapping an
 * avatar opens the commenter's profile.
 */
package tv.selrerix.ad.hitomebo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.lib.volley.VolleyHelper;
import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.ColumnCommentActivity;
import tv.selrerix.ad.hitomebo.activity.WebViewActivity;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.lib.volley.LruBitmapCache;
import tv.selrerix.ad.hitomebo.model.Column;
import tv.selrerix.ad.hitomebo.model.ColumnCommentItem;

public class ColumnListAdapter extends BaseAdapter {

    /**
     * Used for inflating and for starting activities, and cast to Activity in click handlers, so
     * it must be an Activity.
     */
    Context context;
    /**
     * Held by reference, not copied: setList replaces it and addList appends into it, so the
     * caller's list and this one are the same object.
     */
    ArrayList<Column> list;
    LayoutInflater layoutInflater = null;

    public RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    public ColumnListAdapter(Context context) {
        super();
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One queue shared by every adapter, rather than new threads for each one.
        mRequestQueue = VolleyHelper.getRequestQueue(context);
        mImageLoader = new ImageLoader( mRequestQueue , new LruBitmapCache(context));

    }

    public void setList(ArrayList<Column> list) {
        // Takes the caller's list object itself; no refresh is triggered here.
        this.list = list;
    }

    public void addList(ArrayList<Column> list) {
        // Appends items one by one into the list given to setList; calling this before setList
        // throws because list is still null.
        for (int i=0; i<list.size(); i++) {
            this.list.add(list.get(i));
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when items are inserted ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        final Column item = (Column)getItem(position);

        // First bind of a row view: the row is inflated with the parent for layout params but not
        // attached. The header and the avatar inside each of the three comment blocks are cached.
        // The avatars share the R.id.avater id, so each must be looked up within its own block.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listview_item_column, parent, false);
            ImageView header_image = (ImageView)convertView.findViewById(R.id.header_image);
            LinearLayout comment_layout1 = (LinearLayout)convertView.findViewById(R.id.comment1);
            LinearLayout comment_layout2 = (LinearLayout)convertView.findViewById(R.id.comment2);
            LinearLayout comment_layout3 = (LinearLayout)convertView.findViewById(R.id.comment3);

            holder = new ViewHolder();
            holder.header_image = header_image;

            holder.avater1 = (ImageView)comment_layout1.findViewById(R.id.avater);
            holder.avater2 = (ImageView)comment_layout2.findViewById(R.id.avater);
            holder.avater3 = (ImageView)comment_layout3.findViewById(R.id.avater);
            convertView.setTag(holder);
        } else {
            // For a recycled row, the holder set above gives back the cached views without
            // searching again.
            holder = (ViewHolder)convertView.getTag();
        }

        TextView supplementary_sentence = (TextView)convertView.findViewById(R.id.supplementary);
        // A null or empty supplementary sentence hides the line entirely; otherwise it is shown,
        // which also undoes a hide left by an earlier item in a reused row.
        if (item.supplementary_sentence != null && !item.supplementary_sentence.equals("")) {
            supplementary_sentence.setText(item.supplementary_sentence);
            supplementary_sentence.setVisibility(View.VISIBLE);
        } else {
            supplementary_sentence.setVisibility(View.GONE);
        }

        ((TextView)convertView.findViewById(R.id.info_comment)).setText(item.comment_count);
        ((TextView)convertView.findViewById(R.id.info_heart)).setText(item.valuation_text);
        ((TextView)convertView.findViewById(R.id.column_text)).setText(item.description);
        ((TextView)convertView.findViewById(R.id.column_time)).setText(Column.getColumnTime(item.article_date));
        ((TextView)convertView.findViewById(R.id.title)).setText(item.title);

        String url = item.image_url;
        Timber.d("====url:" + url);

        // Loading into the holder's view lets Picasso replace any request still pending on that
        // ImageView from the row's previous item.
        Picasso.get().load(url).into(holder.header_image);

        // The listener is set on every bind so that the captured item matches the row's current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("mode", WebViewActivity.MODE_COLUMN_PAGE);
                intent.putExtra("aid", item.id);

                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);

            }
        });

        LinearLayout comment_layout = (LinearLayout)convertView.findViewById(R.id.comment_layout);
        LinearLayout comment_layout1 = (LinearLayout)convertView.findViewById(R.id.comment1);
        LinearLayout comment_layout2 = (LinearLayout)convertView.findViewById(R.id.comment2);
        LinearLayout comment_layout3 = (LinearLayout)convertView.findViewById(R.id.comment3);

        // Shows one comment block per comment, capped at three. With 2 comments, blocks 1 and 2
        // show and block 3 hides; with 5 comments, blocks 1 to 3 show the first three items. A
        // null or empty list hides the whole comment area.
        if (item.commnets != null) {
            if (item.commnets.size() > 0) {
                comment_layout.setVisibility(View.VISIBLE);
                if (item.commnets.size() == 1) {
                    comment_layout1.setVisibility(View.VISIBLE);
                    comment_layout2.setVisibility(View.GONE);
                    comment_layout3.setVisibility(View.GONE);
                    setCommentLayout(item.commnets.get(0), comment_layout1, holder.avater1);
                } else if (item.commnets.size() == 2) {
                    comment_layout1.setVisibility(View.VISIBLE);
                    comment_layout2.setVisibility(View.VISIBLE);
                    comment_layout3.setVisibility(View.GONE);
                    setCommentLayout(item.commnets.get(0), comment_layout1, holder.avater1);
                    setCommentLayout(item.commnets.get(1), comment_layout2, holder.avater2);
                } else if (item.commnets.size() >= 3) {
                    comment_layout1.setVisibility(View.VISIBLE);
                    comment_layout2.setVisibility(View.VISIBLE);
                    comment_layout3.setVisibility(View.VISIBLE);
                    setCommentLayout(item.commnets.get(0), comment_layout1, holder.avater1);
                    setCommentLayout(item.commnets.get(1), comment_layout2, holder.avater2);
                    setCommentLayout(item.commnets.get(2), comment_layout3, holder.avater3);
                }
            } else {
                comment_layout.setVisibility(View.GONE);
                comment_layout1.setVisibility(View.GONE);
                comment_layout2.setVisibility(View.GONE);
                comment_layout3.setVisibility(View.GONE);
            }

        } else {
            comment_layout.setVisibility(View.GONE);
            comment_layout1.setVisibility(View.GONE);
            comment_layout2.setVisibility(View.GONE);
            comment_layout3.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Fills one comment block with the avatar, nickname, text and formatted time of commnet. Both
     * click listeners are rebound to this comment each time, since the block and avatar are reused
     * across rows.
     */
    public void setCommentLayout(final ColumnCommentItem commnet, LinearLayout comment_layout, ImageView avater) {
        String url = commnet.boretor_image_url;

        Picasso.get().load(url).into(avater);

        avater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // A null or empty user_id leaves the avatar tap with no action.
                if (commnet.user_id != null && !commnet.user_id.equals("")) {
                    // プロフィール画面へ
                    StartActivity.Profile(context, commnet.user_id);
                }
            }
        });

        ((TextView)comment_layout.findViewById(R.id.nick_name)).setText(commnet.nick_name);
        ((TextView)comment_layout.findViewById(R.id.detail)).setText(commnet.comment);
        ((TextView)comment_layout.findViewById(R.id.time)).setText(Column.getColumnTime(commnet.comment_date));

        comment_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Timber.d("====title:" + commnet.id);
                Intent intent = new Intent(context, ColumnCommentActivity.class);
                // Request code 1000 returns the result to the hosting Activity's onActivityResult.
                intent.putExtra("column_comment_id", commnet.id);
                ((Activity)context).startActivityForResult(intent, 1000);
            }
        });
    }

    /**
     * Only the image views are cached here; text views and comment layouts are still found on each
     * bind.
     */
    private class ViewHolder {
        ImageView header_image;
        ImageView avater1;
        ImageView avater2;
        ImageView avater3;
    }
}
