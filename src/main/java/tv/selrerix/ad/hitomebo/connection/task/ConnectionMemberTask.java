/*
 * Fetches one member's profile with a GET through BaseConnectionTask and exposes it as member. The
 * request starts in the constructor. success parses data.member before calling onEnd, so the
 * listener can read member there.
 */
package tv.selrerix.ad.hitomebo.connection.task;

import android.content.Context;

import org.json.JSONObject;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.base.BaseConnectionListener;
import tv.selrerix.ad.hitomebo.base.BaseConnectionTask;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.model.Member;

/**
 * Task
 */
public class ConnectionMemberTask extends BaseConnectionTask {
    /**
     * Stays null until success has parsed a reply.
     */
    public Member member = null;

    public ConnectionMemberTask(Context context, int member_id, BaseConnectionListener listener) {
        super(context,listener);
        String url = def.getUrl(context, HitomeboURL.TYPE_MEMBER);
        // The device dpi parameter from the base class is appended after the member id.
        url += "&member_id=" + member_id + getDeviceDpiParam();
        get(url);
    }

    @Override
    public void success() {
        super.success();
        try {
            Timber.d("ConnectionMemberTaskSuccess");
            Timber.d(hitomeboResponse.data.toString(4));
            JSONObject jsonObject = hitomeboResponse.data.getJSONObject("member");
            member = new Member(jsonObject);
            if(listener != null){
                listener.onEnd();
            }
        } catch (Exception e) {
            // A missing or malformed member object ends here. member keeps its old value, and
            // neither onEnd nor onError is called.
            e.printStackTrace();
        }
    }

    @Override
    public void error() {
        super.error();
        if(hitomeboResponse != null){
            Timber.d("====ConnectionMemberTaskError:"+hitomeboResponse.status_code);
        }else{
            Timber.d("====ConnectionMemberTaskError:hitomeboResponse null");
        }
        if(listener != null){
            listener.onError();
        }
    }
}
