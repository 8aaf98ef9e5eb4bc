/*
 * Loads an image file as a Bitmap whose longer side comes out at about max_pixcel. A bounds-only
 * decode measures the file, and a subsampled decode keeps memory down. A final matrix scale then
 * fits the result.
 */
package tv.selrerix.ad.hitomebo.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import timber.log.Timber;

public class BitmapLibrary {

    /**
     * Returns null when the full decode fails. An unreadable file reports -1 bounds, so its sample
     * size drops to 1 before that decode.
     */
    public static Bitmap getFileBitmap(String filepath, int max_pixcel) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filepath, options);
        final int isSampleSize = getMaxSampleSize(Math.max(options.outWidth, options.outHeight), max_pixcel, 1);
        Timber.d("====isSampleSize:" + isSampleSize);
        options.inSampleSize = isSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap temp = BitmapFactory.decodeFile(filepath, options);
        if (temp == null) {
            return null;
        }
        return getMaxPixcelBitmap(temp, max_pixcel);
    }

    private static Bitmap getMaxPixcelBitmap(Bitmap bmp, int max_pixcel) {
        final Matrix matrix = new Matrix();
        // The smaller ratio wins, so 1000x750 with a limit of 800 becomes 800x600, and images
        // under the limit are enlarged.
        float scale = (float) max_pixcel / bmp.getWidth();
        float scaleH = (float) max_pixcel / bmp.getHeight();
        scale = Math.min(scale, scaleH);
        matrix.postScale(scale, scale);
        Bitmap temp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        Timber.d("====last::::" + temp.getWidth() + "/" + temp.getHeight());
        return temp;
    }

    /**
     * Counts halvings plus one rather than powers of two: 4000 with a limit of 1000 goes 4000,
     * 2000, 1000 and returns 3.
     */
    private static int getMaxSampleSize(int source, int max_pixcel, int ssize) {
        if (source > max_pixcel) {
            return getMaxSampleSize(source / 2, max_pixcel, ssize + 1);
        }
        return ssize;
    }
}
