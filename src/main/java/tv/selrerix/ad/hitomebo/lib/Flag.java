/*
 * Integer codes used across the app for a request code, the boot source, visibility and list
 * modes. Codes in different groups reuse the same numbers.
 */
package tv.selrerix.ad.hitomebo.lib;

public class Flag {
    public static final int REQUEST_CAMERA_RETRY = 5000;

    public static final int BOOT_CAMERA = 0;
    public static final int BOOT_CAMERAROLL = 1;

    public static final int MODE_PRIVATE = 0;
    public static final int MODE_PUBLIC = 2;

    public static final int MODE_NEW = 0;
    public static final int MODE_RANKING = 1;
    public static final int MODE_FOLLOW = 1;
    public static final int MODE_COMMENT = 2;

}
