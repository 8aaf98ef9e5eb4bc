/*
 * Renders one meeting-room comment row and lets the user like or unlike it through a POST on a
 * shared Volley queue. init binds author, reply target, body and time and wires three buttons: two
 * hand the comment to the hosting MeetingRoomActivity, and the third calls likeComment. The
 * connect flag limits this to one request at a time; on success the count and liked flag change in
 * place and setCommentLike redraws them.
 */
package tv.selrerix.ad.hitomebo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.MeetingRoomActivity;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.connection.ResponseSuccess;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.Comment;

public class CommentMeetingView extends LinearLayout {

    private Context context;
    private View layout;
    private Comment comment;
    /**
     * True while a like request is in flight; the success and error callbacks both clear it.
     */
    private boolean connect;
    HitomeboStartProgressDialog dialog;
    private RequestQueue mQueue;


    /**
     * The only constructor that inflates the row and stores the queue; views built by the other
     * two have neither, so init and likeComment need this one.
     */
    public CommentMeetingView(Context context, RequestQueue mQueue) {
        super(context);
        this.context = context;
        this.mQueue = mQueue;
        this.layout = LayoutInflater.from(context).inflate(R.layout.scrollview_item_comment, this);
    }

    public CommentMeetingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CommentMeetingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    public void init(final Comment mComment){
        final Comment comment = mComment;
        this.comment = mComment;
        ImageView avater = (ImageView) layout.findViewById(R.id.avater);
        avater.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // user_id is unboxed with intValue(), so a null user_id throws when the avatar is
                // tapped.
                StartActivity.Profile(context, comment.user_id.intValue());
            }
        });

        Picasso.get().load(comment.user_boretar_url_s).into(avater);

        TextView nickName = (TextView)layout.findViewById(R.id.nick_name);
        nickName.setText(comment.user_nickname);

        TextView allow = (TextView)layout.findViewById(R.id.allow);
        TextView resName = (TextView)layout.findViewById(R.id.res_name);
        // The reply arrow and target nickname appear only when response_user_id is non-null.
        if (comment.response_user_id == null){
            allow.setVisibility(GONE);
            resName.setVisibility(GONE);
        }else{
            allow.setVisibility(VISIBLE);
            resName.setVisibility(VISIBLE);
            resName.setText(comment.response_user_nickname);
        }

        TextView commentView = (TextView)layout.findViewById(R.id.comment);
        commentView.setText(comment.hitomebo_comment_body);

        TextView time = (TextView)layout.findViewById(R.id.time);
        time.setText(def.getTimeText(getContext(), comment.hitomebo_comment_time));

        // The context given to the constructor must be a MeetingRoomActivity, because this button
        // and the reply button cast it to that type.
        findViewById(R.id.comment_function).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeetingRoomActivity)context).showCommentFunction(comment);
            }
        });

        findViewById(R.id.comment_res).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeetingRoomActivity)context).resComment(comment);
            }
        });

        findViewById(R.id.comment_like).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                likeComment(comment);
            }
        });
        setCommentLike(comment);
    }



    public void likeComment(final Comment comment){
        // Taps while a request is pending are dropped, so a double tap cannot send two votes or
        // open a second dialog.
        if(!connect) {
            startDialog();
            connect = true;
            String url = def.getUrl(getContext(), HitomeboURL.TYPE_METTING_COMMENT_LIKE);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("hitomebo_comment_id", comment.hitomebo_comment_id);
            // vote_type asks for the opposite of the current state: 0 when the comment is already
            // liked, 1 when it is not.
            if(comment.hitomebo_comment_vote_post) {
                params.put("vote_type", "0");
            }else{
                params.put("vote_type", "1");
            }
            JSONObject jsonParams = new JSONObject(params);
            JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                    url,
                    jsonParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            connect=false;
                            ResponseSuccess rs = new ResponseSuccess(getContext(), response, mQueue);
                            if(!rs.status){
                                //成功のとき（SUCCESS は false）
                                if (comment.hitomebo_comment_vote_post) {
                                    // The pre-decrement already updates the field, so the net
                                    // change is one step. Example: liked with 5 becomes unliked
                                    // with 4.
                                    comment.hitomebo_comment_vote_count = --comment.hitomebo_comment_vote_count;
                                } else {
                                    comment.hitomebo_comment_vote_count = ++comment.hitomebo_comment_vote_count;
                                }
                                comment.hitomebo_comment_vote_post = !comment.hitomebo_comment_vote_post;
                                setCommentLike(comment);
                            }
                            closeDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the count and liked flag stay as they were.
                    connect=false;
                    //通信エラーの時
                    closeDialog();
                    Timber.d("====test2");
                }
            });
            mQueue.add(myReq);
        }
    }

    /**
     * init also calls this to draw the initial state; the icon follows hitomebo_comment_vote_post
     * and the text follows the count.
     */
    public void setCommentLike(Comment comment){
        ImageView view = (ImageView)findViewById(R.id.comment_like_image);
        TextView count = (TextView)findViewById(R.id.comment_like_text);
        if(comment.hitomebo_comment_vote_post){
            view.setImageResource(R.mipmap.icon_meeting_like_on);
        }else{
            view.setImageResource(R.mipmap.icon_meeting_like_off);
        }
        // The byte length of the decimal text counts digits, so 1000 and above switch to the K
        // format.
        if(String.valueOf(comment.hitomebo_comment_vote_count).getBytes().length > 3){
            float num = (float)comment.hitomebo_comment_vote_count;
            if(num > 999999){
                //９９９千を超えたら９９９ キロにする
                num = 999999;
            }
            num = num / 1000;
            // Going through String.valueOf keeps the float's printed digits for FLOOR: 12345 gives
            // 12.3K, 1300 gives 1.3K where the float's exact binary value would floor to 1.2, and
            // the cap gives 999.9K.
            count.setText(new BigDecimal(String.valueOf(num)).setScale(1, RoundingMode.FLOOR) +"K");
        }else{
            count.setText(String.valueOf(comment.hitomebo_comment_vote_count));
        }
    }


    private void startDialog(){
            // Creates a new dialog on every call; the connect flag keeps this to one open dialog
            // at a time.
            dialog = new HitomeboStartProgressDialog(getContext());
            dialog.setCancelable(false);//バックボタンでキャンセルさせない
            dialog.show();
    }

    private void closeDialog(){
        // Exceptions from dismiss are only logged, so a failed dismiss does not escape the
        // callbacks.
        try{
            if(dialog != null){
                dialog.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
