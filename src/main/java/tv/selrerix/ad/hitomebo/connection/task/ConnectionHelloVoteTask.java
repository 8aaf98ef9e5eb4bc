/*
 * Posts a vote for a member through BaseConnectionTask and passes the outcome to the listener. The
 * constructor fills the inherited sendParam and posts at once. success and error only log and then
 * forward to onEnd or onError.
 */
package tv.selrerix.ad.hitomebo.connection.task;

import android.content.Context;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.base.BaseConnectionListener;
import tv.selrerix.ad.hitomebo.base.BaseConnectionTask;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.def;

/**
 * Task
 */
public class ConnectionHelloVoteTask extends BaseConnectionTask {

    public ConnectionHelloVoteTask(Context context,int  member_id,int vote_type,BaseConnectionListener listener) {
        super(context,listener);
        String url = def.getUrl(context, HitomeboURL.TYPE_HELLO_VOTE);
        try {
            // Both values go into the body as numbers, not as strings as the other tasks send
            // them.
            sendParam.put("member_id", member_id);
            sendParam.put("vote_type", vote_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        post(url);
    }

    @Override
    public void success() {
        super.success();
        try {
            Timber.d("ConnectionMemberTaskSuccess");
            Timber.d(hitomeboResponse.data.toString(4));
            if(listener != null){
                listener.onEnd();
            }
        } catch (Exception e) {
            // If logging the data throws, onEnd is not reached and no listener method is called.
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
