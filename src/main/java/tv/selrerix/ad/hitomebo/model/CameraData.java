/*
 * Holds one capture's coordinates, time string, area nickname and file path, and answers whether
 * location and area name are set. The two-argument constructor sets coordinates; the time-only one
 * leaves lat and lon null, so hasGps is false, checkNowhere is true and getCenterGeo returns null.
 */
package tv.selrerix.ad.hitomebo.model;

import java.io.Serializable;
import java.util.Date;

import tv.selrerix.ad.hitomebo.def;

public class CameraData implements Serializable {

    public Double lat = null;
    public Double lon = null;
    public String time = "";
    public String areaNickname;
    public String filePath;

    public CameraData(double lat, double lon, String time) {
        this.lat = lat;
        this.lon = lon;
        this.time = time;
    }

    public CameraData(String time) {
        this.time = def.getAcquiredTime(time);
    }

    /**
     * gps情報の有無
     *
     * @return boolean
     */
    public boolean hasGps() {
        return lat != null && lon != null;
    }

    public void setAreaNickname(String area_nickname) {
        this.areaNickname = area_nickname;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public String getTime() {
        return time;
    }

    public String getAcquiredTime() {
        return def.getAcquiredTime(time);
    }

    public int getUnixTime() {
        // Integer.MIN_VALUE is the result when def.getDate throws or returns null, because the
        // assignment below is then skipped. Milliseconds are divided by 1000, e.g.
        // 1,700,000,000,500 ms gives 1,700,000,000.
        int us = Integer.MIN_VALUE;
        Date date;
        try {
            date = def.getDate(time);
            us = (int) (date.getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return us;
    }

    public String getAreaName() {
        return areaNickname;
    }

    public String getFilePath() {
        return filePath;
    }

    public CenterGeometry getCenterGeo() {
        // Without both coordinates there is no centre, as in MapInfo.
        if (!hasGps()) return null;
        double[] latlon = {lat, lon};
        return new CenterGeometry(latlon);
    }

    /**
     * ひとめ冒の場所未設定チェック
     *
     * @return boolean
     */
    public boolean checkNowhere() {
        return !hasGps();
    }

    /**
     * エリア名未登録チェック
     *
     * @return boolean
     */
    public boolean checkAreaNameError() {
        // Null and the empty string both count as unregistered.
        if (areaNickname == null || areaNickname.equals("")) {
            return true;
        }
        return false;
    }
}
