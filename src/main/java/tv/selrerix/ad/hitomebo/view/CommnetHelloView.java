/*
 * Renders one hello comment as a row and toggles its like through a direct HTTP call. init fills
 * the avatar, nickname, reply marker, text and time from a HelloComment. It also routes the
 * function, reply and like buttons to a HelloCommentListener. likeComment posts a vote JSON with
 * HttpLib and reads the body on the callback thread. It then hands the body through handler to the
 * thread that built the view, where a status_code of 0 flips the vote flag and count and
 * setCommentLike redraws. The connect flag and a non-cancelable progress dialog allow one vote
 * request at a time.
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

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.connection.HitomeboResponse;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.HttpLib;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.HelloComment;

public class CommnetHelloView extends LinearLayout {

    /**
     * Created on the constructing thread and bound to that thread's Looper. likeComment uses it to
     * run view updates there rather than on the HTTP callback thread.
     */
    private Handler handler = new Handler();

    private Context context = null;
    private HelloComment comment = null;
    private View layout = null;

    private HelloCommentListener listener = null;

    /**
     * Inflating with this view as the parent attaches scrollview_item_comment to it and returns
     * this view. So layout and this view find the same children.
     */
    public CommnetHelloView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.scrollview_item_comment, this);
    }

    public CommnetHelloView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CommnetHelloView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void init(final HelloComment comment, final HelloCommentListener listener) {
        this.comment = comment;
        this.listener = listener;
        {
            ImageView img = (ImageView) layout.findViewById(R.id.avater);
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivity.Profile(CommnetHelloView.this.context, comment.user_id);
                }
            });
            Picasso.get().load(comment.user_boretar_whole_url).into(img);
        }
        ((TextView)layout.findViewById(R.id.nick_name)).setText(comment.user_nickname);
        {
            TextView allow = (TextView)layout.findViewById(R.id.allow);
            TextView res_name = (TextView)layout.findViewById(R.id.res_name);
            Timber.d("====あああああ" + comment.response_comment_id);
            // Here only a null response_comment_id hides the arrow and the reply name. Any id
            // shows both, filled with response_user_nickname.
            if (null == comment.response_comment_id) {
                allow.setVisibility(View.GONE);
                res_name.setVisibility(View.GONE);
            }
            else {
                allow.setVisibility(View.VISIBLE);
                res_name.setVisibility(View.VISIBLE);
                res_name.setText(comment.response_user_nickname);
            }
        }
        ((TextView)layout.findViewById(R.id.comment)).setText(comment.comment_text);
        ((TextView)layout.findViewById(R.id.time)).setText(def.getHistoryTime(comment.comment_date));

        findViewById(R.id.comment_function).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFunction(comment);
            }
        });
        findViewById(R.id.comment_res).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRes(comment);
            }
        });
        findViewById(R.id.comment_like).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the request is posted, so it sees the vote state
                // from before the toggle.
                listener.onLike(comment);
                likeComment(comment);
            }
        });

        setCommentLike(comment);
    }

    /**
     * True from the moment a vote request is posted until its failure or its posted result handler
     * runs. Clicks in between are ignored.
     */
    private boolean connect = false;

    public void likeComment(final HelloComment comment) {
        if (!connect) {
            connect = true;
            startDialog();

            // vote_type is "0" when the comment is already voted on and "1" otherwise. Both values
            // are strings, as is the comment id sent under profile_comment_comment_id. A failure
            // while building the JSON is only printed, and the request is still posted.
            String url = def.getUrl(getContext(), HitomeboURL.TYPE_HELLO_COMMENT_VOTE);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("profile_comment_comment_id", String.valueOf(comment.comment_id));
                jsonObject.put("vote_type", String.valueOf((comment.comment_voting) ? 0 : 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpLib.post(url, jsonObject, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure leaves the item unchanged and only releases the lock and
                    // the dialog.
                    connect = false;
                    closeDialog();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here, before switching threads, because reading it is
                    // blocking I/O. A body cut off while reading ends like a failed request.
                    final String res;
                    try {
                        res = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HitomeboResponse hitomeboResponse = new HitomeboResponse(getContext(), new JSONObject(res));
                                // Only status_code 0 applies the toggle. A voted comment with 5
                                // votes goes to 4 and becomes unvoted. Any other code leaves the
                                // item as it is shown.
                                if (hitomeboResponse.status_code == 0) {
                                    if (comment.comment_voting) {
                                        comment.comment_vote_count--;
                                    } else {
                                        comment.comment_vote_count++;
                                    }
                                    comment.comment_voting = !comment.comment_voting;
                                    setCommentLike(comment);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // This runs after success, after a non-zero status and after a parse
                            // error alike. So a malformed body still frees the lock and closes the
                            // dialog.
                            connect = false;
                            closeDialog();
                        }
                    });
                }
            });
        }
    }

    /**
     * Text longer than three characters switches to thousands, floored to one decimal. For
     * example, 12345 becomes 12.345 and shows 12.3K, and 1000 shows 1.0K. Values above 999999 are
     * capped before dividing.
     */
    public void setCommentLike(HelloComment comment) {
        ImageView img = (ImageView) findViewById(R.id.comment_like_image);
        TextView textview = (TextView) findViewById(R.id.comment_like_text);

        if (comment.comment_voting) {
            img.setImageResource(R.mipmap.icon_meeting_like_on);
        } else {
            img.setImageResource(R.mipmap.icon_meeting_like_off);
        }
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
     * Holds the dialog from the latest startDialog. closeDialog ignores a null here and only
     * prints dismiss errors.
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
     * Callbacks for the three comment buttons. Each one receives the HelloComment bound in init.
     */
    public interface HelloCommentListener extends EventListener {
        void onFunction(HelloComment comment);

        void onLike(HelloComment comment);

        void onRes(HelloComment comment);
    }
}
