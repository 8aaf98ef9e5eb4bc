/*
 * Loads the hello comment list for a member through BaseConnectionTask and keeps the paged result
 * in helloData. The first constructor sends its request at once. The second takes an existing
 * HelloData and sends nothing until next is called. success either replaces helloData or appends a
 * page to it, and then calls onEnd, so the listener can read helloData and addList there.
 */
package tv.selrerix.ad.hitomebo.connection.task;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.base.BaseConnectionListener;
import tv.selrerix.ad.hitomebo.base.BaseConnectionTask;
import tv.selrerix.ad.hitomebo.connection.HitomeboURL;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.model.HelloComment;
import tv.selrerix.ad.hitomebo.model.HelloData;

/**
 * Task
 */
public class ConnectionHelloCommentListTask extends BaseConnectionTask {
    private int member_id = 0;

    public HelloData helloData = null;
    /**
     * After a later-page load, holds only the comments that page added. It is null after a first
     * or page-1 load.
     */
    public ArrayList<HelloComment> addList;

    public ConnectionHelloCommentListTask(Context context, int member_id,BaseConnectionListener listener) {
        super(context,listener);
        this.member_id = member_id;
        String url = def.getUrl(context, HitomeboURL.TYPE_HELLO);
        url += "&member_id=" + member_id + getDeviceDpiParam();
        get(url);
    }

    /**
     * Resumes from a loaded HelloData. member_id is taken from helloData.member, so helloData and
     * its member must both be non-null.
     */
    public ConnectionHelloCommentListTask(Context context, HelloData helloData,BaseConnectionListener listener) {
        super(context,listener);
        this.member_id = helloData.member.member_id;
        this.helloData = helloData;
    }

    /**
     * Returns false when building the URL throws. This happens, for example, while helloData is
     * still null, or when helloData.time is null on a page other than 1. Otherwise it starts the
     * request and returns true before any reply arrives.
     */
    public boolean next(){
        try {
            String url = def.getUrl(context, HitomeboURL.TYPE_HELLO);
            url += "&member_id=" + member_id + getDeviceDpiParam()+ "&page=" + helloData.page;
            // Page 1 is a fresh load. Later pages also send the acquired_time of the loaded data,
            // URL-encoded as UTF-8.
            if(helloData.page != 1){
                url += "&acquired_time=" + URLEncoder.encode(helloData.time, "UTF-8");
            }
            get(url);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void success() {
        super.success();
        try {
            Timber.d("ConnectionMemberTaskSuccess");
            Timber.d(hitomeboResponse.data.toString(4));
            // A first load or page 1 replaces helloData and clears addList. Later pages append,
            // and addList holds only the newly added comments.
            if(helloData == null || helloData.page == 1){
                helloData = new HelloData(hitomeboResponse.data);
                addList = null;
            }else{
                addList = helloData.addComments(hitomeboResponse.data);
            }

            if(listener != null){
                listener.onEnd();
            }
        } catch (Exception e) {
            // Any exception here is only logged, and the listener hears nothing.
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
