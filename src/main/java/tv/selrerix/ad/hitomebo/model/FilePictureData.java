/*
 * Pairs a MediaStore image id with its path and loads that image's MINI_KIND thumbnail through the
 * content resolver.
 */
package tv.selrerix.ad.hitomebo.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * ファイルピクチャ表示用
 */
public class FilePictureData {


    public long id;
    public String path;

    public Bitmap getThumbnail(Context context) {
        // Can return null when no thumbnail can be produced for this id.
        Bitmap thumb =
                MediaStore.Images.Thumbnails.getThumbnail(
                        context.getContentResolver(),
                        id, MediaStore.Images.Thumbnails.MINI_KIND, null);

        return thumb;
    }
}
