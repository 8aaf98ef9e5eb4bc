package tv.selrerix.ad.hitomebo.model;

/**
 * mode starts as MODE_AVATER, and SpotColumn switches it to MODE_COLUMN.
 */
public class MapInfo extends ModelBody {
    public static final int MODE_AVATER = 0;
    public static final int MODE_COLUMN = 1;

    //生成用
    public int mode = MODE_AVATER;
}
