/*
 * Shows HistoryNew entries as timeline rows with a title, body text, time, an avatar with a name,
 * an optional cover image, an optional relation strip and a next icon. Data comes in through
 * setHistoryList, which must come before getCount, and addHistoryList appends more. getView
 * inflates a new row on each call and fills it, handing the relation strip to setReration. That
 * strip's click handler routes to a profile, meeting room, column, column comment, comment thread
 * or animal page by the relation action string. The body's height and padding switch on whether
 * the entry has an origin time.
 */
package tv.selrerix.ad.hitomebo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.ColumnCommentActivity;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomActivity;
import tv.selrerix.ad.hitomebo.activity.WebViewActivity;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.HistoryNew;

public class HistoryListNewAdapter extends BaseAdapter {

    Context context;
    ArrayList<HistoryNew> historyList;
    LayoutInflater layoutInflater = null;

    public HistoryListNewAdapter(Context context) {
        super();
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setHistoryList(ArrayList<HistoryNew> historyList) {
        this.historyList = historyList;
    }
    public void addHistoryList(ArrayList<HistoryNew> historyList) {
        for (int i=0; i<historyList.size(); i++) {
            this.historyList.add(historyList.get(i));
        }
    }


    public HistoryNew getAdapterHistory(int position) {
        return historyList.get(position);
    }
    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh inflate on every call means no state carries over from other rows; convertView
        // is not reused.
        convertView = layoutInflater.inflate(R.layout.listview_item_history_new, parent, false);

        final HistoryNew history = (HistoryNew)getItem(position);

        if (history.content_type.equals("column")) {
            final int id = history.content_id;
        }

        convertView.setBackgroundColor(Color.WHITE);

        ((TextView) convertView.findViewById(R.id.title)).setText(history.title);

        TextView textView = (TextView)convertView.findViewById(R.id.body);
        textView.setText(history.text);

        ( (TextView) convertView.findViewById(R.id.time)).setText(def.getHistoryTime(history.open_time));

        // アバーター画像
        ImageView avater = (ImageView)convertView.findViewById(R.id.avater);

        Picasso.get().load(history.getImageUrl()).into(avater);

        // The avatar opens the profile of getImageUserId; the string "0" leaves the tap with no
        // action. getImageUserId must not be null, since equals is called on it.
        avater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Timber.d("====" + history.getImageName());
                // プロフィール画面へ
                if (!history.getImageUserId().equals("0")) {
                    StartActivity.Profile(context, history.getImageUserId());
                }
            }
        });

        // 名前表示
        TextView avater_name = (TextView)convertView.findViewById(R.id.avater_name);
        // A null or empty name is shown as an empty string rather than hiding the view.
        if (history.getImageName() != null && !history.getImageName().equals("")) {
            avater_name.setText(history.getImageName());
        } else {
            avater_name.setText("");
        }

        // 表紙画像
        ImageView content_image = (ImageView)convertView.findViewById(R.id.content_image);
        View content_image_layout = convertView.findViewById(R.id.content_image_layout);
        // With no cover image URL, the drawable is cleared and the whole layout is hidden with
        // GONE so the row closes up; otherwise Picasso loads the URL and the layout shows.
        if (history.content_image != null && !history.content_image.equals("")) {

            Picasso.get().load(history.content_image).into(content_image);

            content_image_layout.setVisibility(View.VISIBLE);
        } else {
            content_image.setImageDrawable(null);
            content_image_layout.setVisibility(View.GONE);
        }


        setReration(convertView, history);

        // 次へボタンの表示設定
        ImageView next_button = (ImageView)convertView.findViewById(R.id.next_icon);
        // The next icon shows for any action other than null or "none"; INVISIBLE keeps its slot
        // reserved.
        if (history.action != null && !history.action.equals("none")) {
            next_button.setVisibility(View.VISIBLE);
        } else {
            next_button.setVisibility(View.INVISIBLE);
        }

        // Pixel sizes from def.getDp: a body height of 28, a left padding of 0 and a top padding
        // of 3, in the units getDp takes.
        int show_height = def.getDp(context, 28);
        int right_padding = def.getDp(context, 0);
        int top_padding = def.getDp(context, 3);

        TextView origin_time = (TextView)convertView.findViewById(R.id.origin_time);
        // Without an origin time, the body gets the fixed height show_height and no padding. With
        // one, the origin line shows the value from getHistoryOriginTime in brackets with a fixed
        // suffix, and the body wraps its content with top_padding above it.
        if (history.origin_time == null || history.origin_time.equals("")) {
            origin_time.setVisibility(View.GONE);
            textView.setGravity(Gravity.LEFT);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, show_height));
            textView.setPadding(0, 0, 0, 0);
        } else {
            origin_time.setText("("+ HistoryNew.getHistoryOriginTime(context, history.origin_time)+"のエピソード)");
            origin_time.setVisibility(View.VISIBLE);
            textView.setPadding(right_padding, top_padding, 0, 0);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            origin_time.setPadding(right_padding, 0, 0, 0);
        }

        return convertView;
    }

    /**
     * Shows or hides the relation strip based on getRelationText, which must not return null since
     * equals is called on it. It loads the relation image and optional time, and sets a click
     * handler that dispatches on getRelationAction.
     */
    private void setReration(View convertView, final HistoryNew history) {
        View relation = convertView.findViewById(R.id.relation);

        TextView relationText = (TextView)convertView.findViewById(R.id.relation_text);
        ImageView space = (ImageView)convertView.findViewById(R.id.space);
        String relation_text = history.getRelationText();
        if (!relation_text.equals("")) {
            relation.setVisibility(View.VISIBLE);
            relationText.setVisibility(View.VISIBLE);
            relationText.setText(relation_text);

            // リレーション画像
            ImageView relationImage = (ImageView)convertView.findViewById(R.id.relation_image);
            // Cleared before the load so nothing stale shows while Picasso fetches.
            relationImage.setImageDrawable(null);

            Picasso.get().load(history.getRelationImage()).into(relationImage);

            // リレーション時間
            String relation_time = history.getRelationTime();
            TextView relationTime = (TextView)convertView.findViewById(R.id.relation_time);
            // A null relation time hides its label; any other string is shown wrapped in brackets.
            if (relation_time != null) {
                relationTime.setText("("+relation_time+")");
                relationTime.setVisibility(View.VISIBLE);
            } else {
                relationTime.setVisibility(View.GONE);
            }
        } else {
            // With empty relation text, the strip and its text are hidden and the space view is
            // made visible instead.
            relation.setVisibility(View.GONE);
            relationText.setVisibility(View.GONE);
            space.setVisibility(View.VISIBLE);
            relationText.setText("");
        }

        // This is set even when the strip is hidden. An action string that matches none of the
        // branches does nothing on tap, and getRelationAction is read again for each comparison.
        relation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (history.getRelationAction().equals("profile")) {
                    // The relation id becomes a String for the profile call; the meeting, column
                    // and animal branches also send it as a String, while the comment branch
                    // passes it as it is.
                    String user_id = String.valueOf(history.getRelationId());
                    Timber.d("====user_id::::" + user_id);
                    // プロフィール画面へ
                    StartActivity.Profile(context, user_id);
                } else if (history.getRelationAction().equals("meeting")) {
                    // 掲示板画面へ
                    Intent intent = new Intent(context, MeetingRoomActivity.class);
                    Timber.d("====episode_id:" + history.getRelationId());
                    intent.putExtra("episode_id", String.valueOf(history.getRelationId()));

                    // overridePendingTransition(0, 0) right after the start removes the transition
                    // animation, and it needs context to be an Activity.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(0, 0);
                } else if (history.getRelationAction().equals("column")) {
                    Timber.d("====column:" + history.getRelationId());

                    // コラムへ
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // MODE_COLUMN_PAGE opens a column; the animal branch below uses the same extras
                    // with MODE_ANIMAL_DETAIL.
                    intent.putExtra("mode", WebViewActivity.MODE_COLUMN_PAGE);
                    intent.putExtra("type", history.getRelationAction());
                    intent.putExtra("aid", String.valueOf(history.getRelationId()));
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(0,0);

                } else if (history.getRelationAction().equals("comment")) {
                    Timber.d("====column_comment:" + history.getRelationId());
                    // コラムコメントへ
                    Intent intent = new Intent(context, ColumnCommentActivity.class);
                    // Uses the same extra key and request code 1000 that ColumnListAdapter uses to
                    // open ColumnCommentActivity.
                    intent.putExtra("column_comment_id", history.getRelationId());
                    ((Activity)context).startActivityForResult(intent, 1000);
                    ((Activity)context).overridePendingTransition(0,0);
                } else if (history.getRelationAction().equals("comment_responses")) {
                    Timber.d("====column_comment:" + history.getRelationId());
                    // コラムコメントへ
                    StartActivity.MeetingRoomColumnComment(context, String.valueOf(history.getRelationId()), false);
                } else if (history.getRelationAction().equals("animal")) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // Sends the same three extras as the column branch, with type carrying the
                    // action string "animal".
                    intent.putExtra("mode", WebViewActivity.MODE_ANIMAL_DETAIL);
                    intent.putExtra("type", history.getRelationAction());
                    intent.putExtra("aid", String.valueOf(history.getRelationId()));

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(0, 0);
                }
            }
        });

    }

}
