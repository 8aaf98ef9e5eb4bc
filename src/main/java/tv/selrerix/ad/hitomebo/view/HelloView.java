/*
 * Shows one member's greeting card. init binds the child views, stores the member and listener,
 * and calls refresh, which copies the nickname, time, message, avatar and button states into the
 * views. Tapping the avatar or profile button opens that member's profile. The comment area opens
 * comments only when the member's comment group allows the current user's sex. The vote area goes
 * to the HelloListener if one is set. init must run before any tap or refresh, because member and
 * the bound fields are null until then.
 */
package tv.selrerix.ad.hitomebo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.emoji.widget.EmojiTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.EventListener;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.Member;

public class HelloView extends RelativeLayout {

    /**
     * Filled in by ButterKnife.bind during init; null before that.
     */
    @BindView(R.id.nick_name)
    TextView nickName;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.area)
    TextView area;
    @BindView(R.id.avater)
    ImageView avater;
    @BindView(R.id.hello_detail)
    EmojiTextView detail;
    @BindView(R.id.hello_button_comment)
    ImageView helloButtonComment;
    @BindView(R.id.hello_button_comment_text)
    TextView helloButtonCommentText;
    @BindView(R.id.hello_vote)
    ImageView helloVote;
    private HelloListener listener;
    private Member member;

    public HelloView(Context context) {
        super(context);
    }

    public HelloView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelloView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HelloView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @OnClick({R.id.avater, R.id.hello_button_profile})
    void onClickProfile() {
        StartActivity.Profile(getContext(), member.member_id);
    }

    @OnClick(R.id.hello_button_comment_layout)
    void onClickComment() {
        // This is the same check refresh uses to choose the off icon, so while the off icon shows,
        // a tap does nothing.
        if (member.checkCommentGroup(def.getUserSex(getContext())))
            StartActivity.HelloComment(getContext(), member.member_id);
    }

    @OnClick(R.id.hello_button_vote_layout)
    void onClickVote() {
        // Once deleteListener has run, taps on the vote area are ignored.
        if (listener != null) listener.onVote();
    }


    public void init(Member member, final HelloListener listener) {

        // Binding happens here rather than in a constructor, so the child views must already be
        // inflated when init is called.
        ButterKnife.bind(this);
        this.member = member;
        this.listener = listener;
        refresh();
    }

    public void refresh() {
        // Any failure, such as a missing profile_message, is printed and skips the remaining
        // updates, so later views keep their old contents.
        try {

            nickName.setText(member.nickname);
            time.setText(def.getHistoryTime(member.profile_message.comment_date));
            // The area always shows the fixed no_where string, whatever the member data holds.
            area.setText(R.string.no_where);
            detail.setText(member.profile_message.comment);

            // アイコン画像をダウンロード
            Timber.d("====picasso:" + member.boretar_whole_url);
            // Picasso loads asynchronously, so the avatar may appear after refresh has returned.
            Picasso.get().load(member.boretar_whole_url).into(avater);

            // コメントボタン
            if (member.checkCommentGroup(def.getUserSex(getContext()))) {
                helloButtonComment.setImageResource(R.mipmap.hello_button_comment);
                helloButtonCommentText.setText(
                        def.getKetaString(getContext(), member.comment_count, R.string.comment_button_count_text)
                );
            } else {
                helloButtonComment.setImageResource(R.mipmap.hello_button_comment_off);
                helloButtonCommentText.setText(R.string.episode_button_no_comment_text);
            }

            // hello!ボタン
            if (member.voting) {
                helloVote.setImageResource(R.mipmap.hello_button_hello_on_2);
            } else {
                helloVote.setImageResource(R.mipmap.hello_button_hello_off);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteListener() {
        listener = null;
    }

    public interface HelloListener extends EventListener {
        void onVote();
    }


}
