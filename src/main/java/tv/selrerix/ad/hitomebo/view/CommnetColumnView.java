/*
 * Renders one column comment as a row and handles its like toggle. init fills the avatar,
 * nickname, reply marker, text and time from a ColumnCommentItem. It also wires the function,
 * reply and like buttons to a ColumnCommentListener. A like click tells the listener first, then
 * likeComment runs a ColumnCommnetLikeTask. When the task ends, the item's vote flag and count are
 * flipped in place and setCommentLike redraws the icon and count. The connect flag and a
 * non-cancelable progress dialog keep one like request in flight at a time.
 */
package tv.selrerix.ad.hitomebo.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventListener;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.connection.task.ColumnCommnetLikeTask;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.ColumnCommentItem;

public class CommnetColumnView extends LinearLayout {

    private Handler handler = new Handler();

    private Context context = null;
    private ColumnCommentItem comment = null;
    private View layout = null;

    private ColumnCommentListener listener = null;

    /**
     * Inflating with this view as the parent attaches scrollview_item_comment to it and returns
     * this view. So layout.findViewById and findViewById reach the same children.
     */
    public CommnetColumnView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.scrollview_item_comment, this);
    }

    public CommnetColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CommnetColumnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * A comment whose response_comment_id is null or equal to base_id shows no arrow and no reply
     * name. Any other id shows both, with response_nick_name. base_id must be non-null whenever
     * response_comment_id is set, since equals is called on it.
     */
    public void init(final ColumnCommentItem comment, String base_id, final ColumnCommentListener listener) {
        this.comment = comment;
        this.listener = listener;
        {
            ImageView img = (ImageView) layout.findViewById(R.id.avater);
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivity.Profile(CommnetColumnView.this.context, comment.user_id);
                }
            });
            Picasso.get().load(comment.boretar_whole_url).into(img);
        }
        ((TextView)layout.findViewById(R.id.nick_name)).setText(comment.nick_name);
        {
            TextView allow = (TextView)layout.findViewById(R.id.allow);
            TextView res_name = (TextView)layout.findViewById(R.id.res_name);
            Timber.d("====あああああ" + comment.response_comment_id);
            if (null == comment.response_comment_id || base_id.equals(comment.response_comment_id)) {
                allow.setVisibility(View.GONE);
                res_name.setVisibility(View.GONE);
            } else {
                allow.setVisibility(View.VISIBLE);
                res_name.setVisibility(View.VISIBLE);
                res_name.setText(comment.response_nick_name);
            }
        }
        ((TextView)layout.findViewById(R.id.comment)).setText(comment.comment);
        ((TextView)layout.findViewById(R.id.time)).setText(def.getHistoryTime(comment.comment_date));

        findViewById(R.id.comment_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFunction(comment);
            }
        });
        findViewById(R.id.comment_res).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRes(comment);
            }
        });
        findViewById(R.id.comment_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the request starts, so it sees the flag and count as
                // they were before the toggle.
                listener.onLike(comment);
                likeComment(comment);
            }
        });

        setCommentLike(comment);
    }

    /**
     * True while a like request is open. likeComment ignores further clicks until onError or onEnd
     * resets it.
     */
    private boolean connect = false;

    public void likeComment(final ColumnCommentItem comment) {
        if (!connect) {
            connect = true;
            startDialog();
            // The flag is read before any change, so the task gets the state the user is moving
            // away from.
            new ColumnCommnetLikeTask(context, comment.id, comment.comment_vote_post, new ColumnCommnetLikeTask.ColumnCommentLikeListener() {
                @Override
                public void onError() {
                    // On error the item is left as it was; only the lock and the dialog are
                    // released.
                    connect = false;
                    closeDialog();
                }

                @Override
                public void onEnd() {
                    // The count moves with the toggle. A liked comment with 5 votes drops to 4 and
                    // its flag turns false. An unliked one with 5 goes to 6 and turns true.
                    if (comment.comment_vote_post) {
                        comment.comment_vote_count--;
                    } else {
                        comment.comment_vote_count++;
                    }
                    comment.comment_vote_post = !comment.comment_vote_post;
                    setCommentLike(comment);

                    connect = false;
                    closeDialog();
                }
            });
        }
    }

    /**
     * Chooses the on or off icon from comment_vote_post, then writes the count, shortened for
     * large values.
     */
    public void setCommentLike(ColumnCommentItem comment) {
        ImageView img = (ImageView) findViewById(R.id.comment_like_image);
        TextView textview = (TextView) findViewById(R.id.comment_like_text);

        if (comment.comment_vote_post) {
            img.setImageResource(R.mipmap.icon_meeting_like_on);
        } else {
            img.setImageResource(R.mipmap.icon_meeting_like_off);
        }
        // Counts whose decimal text is longer than three characters are shown in thousands,
        // floored to one decimal. For example, 1234 becomes 1.234 and then 1.2K, while 999 stays
        // 999. Counts above 999999 are capped first, so 1500000 shows 999.9K. The BigDecimal is
        // built from the float's text, so the floor works on the printed digits.
        if (String.valueOf(comment.comment_vote_count).getBytes().length > 3) {
            float like_count = Float.valueOf(comment.comment_vote_count);
            if (like_count > 999999) {
                like_count = 999999;
            }
            like_count = like_count / 1000;
            BigDecimal b = new BigDecimal(String.valueOf(like_count));
            b = b.setScale(1, RoundingMode.FLOOR);
            textview.setText(b + "K");
        } else {
            textview.setText(String.valueOf(comment.comment_vote_count));
        }
    }

    /**
     * Holds the dialog last opened by startDialog. closeDialog dismisses it and only prints any
     * exception that dismiss throws.
     */
    HitomeboStartProgressDialog dialog;

    private void startDialog() {
        dialog = new HitomeboStartProgressDialog(getContext());
        dialog.setCancelable(false);
        dialog.show();
    }

    private void closeDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for the three comment buttons. Each one receives the item bound in init.
     */
    public interface ColumnCommentListener extends EventListener {
        void onFunction(ColumnCommentItem comment);

        void onLike(ColumnCommentItem comment);

        void onRes(ColumnCommentItem comment);
    }
}
