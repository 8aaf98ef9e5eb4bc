package tv.selrerix.ad.hitomebo.model;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * mode starts as MODE_AVATER, and SpotColumn switches it to MODE_COLUMN.
 */
public class MapInfo extends ModelBody {
    public static final int MODE_AVATER = 0;
    public static final int MODE_COLUMN = 1;

    //生成用
    public int mode = MODE_AVATER;

    /**
     * Map items that Hitomebo does not override have no type, text or time of their own.
     */
    public int getSwitchType() {
        return 0;
    }

    public String getTitle(Context context) {
        return null;
    }

    public String getEpisode(Context context) {
        return null;
    }

    public String getMapWindowBody(Context context) {
        return null;
    }

    public String getMapWindowTime() {
        return null;
    }

    public void setMapWindowTime(LinearLayout linearLayout) {
    }

    public CenterGeometry getCenterGeo() {
        return null;
    }
}
