/*
 * Supplies ListView rows for Hitomebo posts held by reference in hitomeboList, which callers
 * replace, extend, patch by id or trim in blocks of 25. setHitomeboList has to run before
 * getCount, getView or any of the add, change or delete calls, since each of them reads the list
 * without a null check. getView inflates a row only when no recycled view is given, then resets
 * the row's texts, images and visibilities from the current item, so a reused row does not keep
 * its last item's content. A tap on the left avatar area opens the poster's profile.
 */
package tv.selrerix.ad.hitomebo.adapter;

import android.content.Context;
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
import tv.selrerix.ad.hitomebo.activity.HitomeboActivity;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.lib.volley.LruBitmapCache;
import tv.selrerix.ad.hitomebo.model.Hitomebo;

/**
 * Adapter for hitomebo rows. In MODE_HITOMEBO a row shows the type label, the open status, the
 * match-group avatar and the secret mark. Any other mode shows the poster's nickname instead and
 * hides the avatar and mark.
 */
public class HitomeboListAdapter extends BaseAdapter {

    Context context = null;
    LayoutInflater layoutInflater = null;
    private ImageLoader mImageLoader;
    public RequestQueue mRequestQueue;
    public int mode = HitomeboActivity.MODE_HITOMEBO;

    /**
     * Held by reference, so the add, change and delete methods change the caller's own list; none
     * of them calls notifyDataSetChanged.
     */
    public ArrayList<Hitomebo> hitomeboList;

    public HitomeboListAdapter(Context context, int mode) {
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;

        // One queue shared by every adapter, rather than new threads for each one.
        mRequestQueue = VolleyHelper.getRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache(context));
    }

    public void setHitomeboList(ArrayList<Hitomebo> hitomeboList) {
        this.hitomeboList = hitomeboList;
    }

    /**
     * Appends in order after the current items; the argument must not be null and the list must
     * already be set.
     */
    public void addHitomeboList(ArrayList<Hitomebo> addHitomeboList) {
        for(int i=0;i < addHitomeboList.size();i++) {
            this.hitomeboList.add(addHitomeboList.get(i));
        }
    }

    /**
     * Replaces only the first element whose id has the same int value, so two distinct Integer
     * objects holding equal values still match; if nothing matches the list is left as it was. A
     * null id on either side throws when intValue is called.
     */
    public void changeHitomeboList(Hitomebo hitomebo) {
        for(int i=0;i < hitomeboList.size();i++) {
            Timber.d("====i:" + hitomeboList.get(i).hitomebo_id + "/" + hitomebo.hitomebo_id);
            if(hitomeboList.get(i).hitomebo_id.intValue() == hitomebo.hitomebo_id.intValue()) {
                Timber.d("====交換ー");
                hitomeboList.set(i, hitomebo);
                break;
            }
        }
    }

    // Removes 25 items, or all of a shorter list, from the end (updown == 0) or from the start,
    // and returns them
    public ArrayList<Hitomebo> deleteList(int updown) {
        ArrayList<Hitomebo> deleteHitomeboList = new ArrayList<Hitomebo>();

        try {
            if (updown == 0) {
                // Worked case: with 60 items the start index is 35, so items 35 to 59 are copied;
                // with 10 items Math.max clamps it to 0 and all ten are copied.
                for (int i = Math.max(0, hitomeboList.size() - 25); i < hitomeboList.size(); i++) {
                    deleteHitomeboList.add(hitomeboList.get(i));
                }

                // The copy is finished before anything is removed, so removing does not shift the
                // indices the copy loop depends on; remove(Object) drops the first element equal
                // to each copied item.
                for (int i = 0; i < deleteHitomeboList.size(); i++) {
                    hitomeboList.remove(deleteHitomeboList.get(i));
                }
            } else {
                // Worked case: with 60 items this copies indices 0 to 24; with 10 items Math.min
                // limits it to all ten.
                for (int i = 0; i < Math.min(25, hitomeboList.size()); i++) {
                    deleteHitomeboList.add(hitomeboList.get(i));
                }

                for (int i = 0; i < deleteHitomeboList.size(); i++) {
                    hitomeboList.remove(deleteHitomeboList.get(i));
                }
            }
        } catch (Exception e) {
            // On an exception, for example a null hitomeboList, the trace is printed and the items
            // gathered so far are returned instead of the exception being thrown.
            e.printStackTrace();
        }

        return deleteHitomeboList;
    }

    @Override
    public int getCount() {
        return hitomeboList.size();
    }

    @Override
    public Object getItem(int pos) {
        return hitomeboList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The row position is used as the id, so an id refers to a different item after the list
        // changes.
        return pos;
    }

    /**
     * Set as the row view's tag; both avatar fields are the targets Picasso loads into.
     */
    private class ViewHolder {
        ImageView left_avater;
        ImageView right_avater;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final Hitomebo hitomebo = (Hitomebo) getItem(position);

        // Only a fresh inflate looks up the avatars and attaches a holder; a recycled row takes
        // its holder back from the tag.
        if(convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listview_item_hitomebo, parent, false);

            ImageView left_avater = (ImageView)convertView.findViewById(R.id.left_avater);
            ImageView right_avater = (ImageView)convertView.findViewById(R.id.right_avater);

            // the holder pattern
            holder = new ViewHolder();
            holder.left_avater = left_avater;
            holder.right_avater = right_avater;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Attached again on every bind so a recycled row opens the profile of the item it shows
        // now.
        convertView.findViewById(R.id.left_avater_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivity.Profile(context, hitomebo.user_id);
            }
        });

        TextView top_text = (TextView) convertView.findViewById(R.id.top_text);
        TextView chees_text = (TextView) convertView.findViewById(R.id.chees_text);
        // Switch type 1 gives the hitomebo label and 2 the hitokoto label; data status 1 shows the
        // no-episode text in place of the vote count.
        if(mode == HitomeboActivity.MODE_HITOMEBO) {
            if(hitomebo.getSwitchType() == 1) {
                top_text.setText(context.getString(R.string.type_id_hitomebo));
            } else if(hitomebo.getSwitchType() == 2) {
                top_text.setText(context.getString(R.string.type_id_hitokoto));
            }

            if(hitomebo.hitomebo_data_status.intValue() == 1) {
                chees_text.setText(context.getString(R.string.no_episode_open));
            } else {
                chees_text.setText(context.getString(R.string.chees_text, hitomebo.episode_vote_count));
            }
        } else {
            top_text.setText(hitomebo.user_nickname);

            chees_text.setText(context.getString(R.string.chees_text, hitomebo.episode_vote_count));
        }

        TextView time = (TextView) convertView.findViewById(R.id.time);
        time.setText(def.getTimeText(context, hitomebo.hitomebo_time_entry));

        TextView area_nickname = (TextView) convertView.findViewById(R.id.area_nickname);
        area_nickname.setText(hitomebo.getAreaNickname(context));

        TextView hitomebo_subject = (TextView) convertView.findViewById(R.id.hitomebo_subject);
        // A null subject or body shows a gray placeholder string. The color is set in both
        // branches because a recycled row may still carry the gray of an earlier placeholder.
        if (hitomebo.hitomebo_subject == null) {
            hitomebo_subject.setTextColor(context.getResources().getColor(R.color.l_gray));
            hitomebo_subject.setText(context.getString(R.string.no_title));
        } else {
            hitomebo_subject.setTextColor(context.getResources().getColor(R.color.black));
            hitomebo_subject.setText(hitomebo.hitomebo_subject);
        }

        TextView hitomebo_body = (TextView) convertView.findViewById(R.id.hitomebo_body);
        if (hitomebo.hitomebo_body == null) {
            hitomebo_body.setTextColor(context.getResources().getColor(R.color.l_gray));
            hitomebo_body.setText(context.getString(R.string.no_body));
        } else {
            hitomebo_body.setTextColor(context.getResources().getColor(R.color.black));
            hitomebo_body.setText(hitomebo.hitomebo_body);
        }

        ImageView left_avater = (ImageView)convertView.findViewById(R.id.left_avater);
        ImageView left_icon = (ImageView)convertView.findViewById(R.id.left_icon);
        ImageView left_side_icon = (ImageView)convertView.findViewById(R.id.left_side_icon);

        // With no small avatar URL the item's own icon resource is shown and the avatar is hidden.
        // Otherwise Picasso loads the URL into the holder's avatar, the same view as left_avater.
        // left_side_icon is hidden in both cases.
        if (hitomebo.hitomebo_boretar_url_s == null) {
            left_avater.setVisibility(View.GONE);
            left_side_icon.setVisibility(View.GONE);
            left_icon.setVisibility(View.VISIBLE);

            left_icon.setImageResource(hitomebo.getLeftIcon());
        } else {
            left_icon.setVisibility(View.GONE);
            left_avater.setVisibility(View.VISIBLE);
            left_side_icon.setVisibility(View.GONE);
            Picasso.get().load(hitomebo.hitomebo_boretar_url_s).into(holder.left_avater);
        }

        ImageView right_avater = (ImageView)convertView.findViewById(R.id.right_avater);
        // The right avatar appears only in MODE_HITOMEBO, with a match group whose sex is nonzero
        // and differs from the poster's. Every other case clears it so a recycled row shows no
        // stale image.
        if(mode == HitomeboActivity.MODE_HITOMEBO) {
            if(hitomebo.match_group == null) {
                right_avater.setImageDrawable(null);
            } else {
                String matchGroupAvaterUrl = hitomebo.getMatchGroupAvater();
                int matchGroupAvaterSex = hitomebo.getMatchGroupAvaterSex();

                if(matchGroupAvaterSex == 0) {
                    right_avater.setImageDrawable(null);
                } else if(hitomebo.user_sex != matchGroupAvaterSex) {
                    // A match group with no avatar URL gets a silhouette: sex 1 takes the man
                    // image and any other nonzero value the woman image.
                    if (matchGroupAvaterUrl == null) {
                        if(matchGroupAvaterSex == 1) {
                            right_avater.setImageResource(R.mipmap.avater_man_silhouette);
                        } else {
                            right_avater.setImageResource(R.mipmap.avater_woman_silhouette);
                        }
                    } else {
                        Picasso.get().load(matchGroupAvaterUrl).into(holder.right_avater);
                    }
                } else {
                    right_avater.setImageDrawable(null);
                }
            }
        } else {
            right_avater.setImageDrawable(null);
        }

        LinearLayout comment_area = (LinearLayout)convertView.findViewById(R.id.comment_area);
        TextView comment_count = (TextView) convertView.findViewById(R.id.comment_count);
        comment_count.setText(String.valueOf(hitomebo.episode_comment_count));

        // Data status 1 hides comments. Otherwise share_sex 0 shows them to everyone, 1 only when
        // the viewer's stored sex equals the poster's, and any other value hides them. For
        // example, share_sex 1 with viewer sex 2 and poster sex 1 hides the area.
        if(hitomebo.hitomebo_data_status.intValue() == 1) {
            comment_area.setVisibility(View.GONE);
        } else {
            if (hitomebo.hitomebo_comment_share_sex == 0) {
                comment_area.setVisibility(View.VISIBLE);
            } else if (hitomebo.hitomebo_comment_share_sex == 1) {
                if (hitomebo.hitomebo_comment_share_sex == 1 && def.getUserSex(context) == hitomebo.user_sex) {
                    comment_area.setVisibility(View.VISIBLE);
                } else {
                    comment_area.setVisibility(View.GONE);
                }
            } else {
                comment_area.setVisibility(View.GONE);
            }
        }

        // The secret mark appears only in MODE_HITOMEBO and only when hitomebo_latlon_secret is
        // nonzero.
        ImageView secret = (ImageView)convertView.findViewById(R.id.secret);
        if(mode == HitomeboActivity.MODE_HITOMEBO) {
            if (hitomebo.hitomebo_latlon_secret == 0) {
                secret.setVisibility(View.GONE);
            } else {
                secret.setVisibility(View.VISIBLE);
            }
        } else {
            secret.setVisibility(View.GONE);
        }

        ImageView camera_mark = (ImageView)convertView.findViewById(R.id.camera_mark);
        // The camera mark shows only for image episodes.
        if(hitomebo.getEpisodeType() == Hitomebo.TYPE_IMAGE) {
            camera_mark.setVisibility(View.VISIBLE);
        } else {
            camera_mark.setVisibility(View.GONE);
        }

        return convertView;
    }
}
