/*
 * Reads EXIF metadata from one image file once, at construction, and answers GPS, timestamp,
 * orientation and camera-model queries from it. If the file cannot be opened, the reader stays
 * null and each getter returns its empty value instead of throwing.
 */
package tv.selrerix.ad.hitomebo.lib;

import android.media.ExifInterface;

import timber.log.Timber;

public class ExifLibrary {
    /**
     * Null when construction failed, and each getter checks it first.
     */
    private ExifInterface exif = null;

    public ExifLibrary(String filePath) {
        try {
            exif = new ExifInterface(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Exifの緯度、経度を取得。なければnull
    public Double[] getGps() {
        Double[] gps = null;
        try {
            if (exif != null) {
                // getLatLong fills index 0 with latitude and index 1 with longitude, and reports
                // false when the GPS tags are absent.
                float[] latlong = new float[2];
                if (exif.getLatLong(latlong)) {
                    Timber.d("====GPSあり");
                    gps = new Double[2];
                    gps[0] = Double.valueOf(latlong[0]);
                    gps[1] = Double.valueOf(latlong[1]);
                } else {
                    Timber.d("====GPSなし");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gps;
    }

    public String getDate() {
        String date = null;
        try {
            if (exif != null) {
                // Returned as the raw tag text, without any parsing.
                date = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return date;
    }

    public int getOrientation() {
        // A file that could not be read, or one without the tag, counts as undefined.
        if (this.exif == null) return ExifInterface.ORIENTATION_UNDEFINED;
        final String attrOrientation = this.exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        // The tag text is parsed as an int, so a stored "6" returns 6.
        return attrOrientation == null ? ExifInterface.ORIENTATION_UNDEFINED : Integer.parseInt(attrOrientation);
    }

    public String getModel() {
        return this.exif == null ? null : this.exif.getAttribute(ExifInterface.TAG_MODEL);
    }
}
