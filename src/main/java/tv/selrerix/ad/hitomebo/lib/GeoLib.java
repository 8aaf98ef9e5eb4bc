/*
 * Converts between a search radius and a map zoom level using two step tables, each roughly the
 * inverse of the other. Larger radii map to lower zoom levels and the reverse.
 */
package tv.selrerix.ad.hitomebo.lib;

public class GeoLib {

    /**
     * Each bound is inclusive except the first. A radius of 750 falls in the 1000 step and gives
     * 14, while exactly 5 gives 20 rather than 21.
     */
    public static float getZoomLevel(float radius) {
        float zoomlevel = 1;

        if (radius < 5.0f) {
            zoomlevel = 21;
        } else if (radius <= 10.0f) {
            zoomlevel = 20;
        } else if (radius <= 20.0f) {
            zoomlevel = 19;
        } else if (radius <= 50.0f) {
            zoomlevel = 18;
        } else if (radius <= 100.0f) {
            zoomlevel = 17;
        } else if (radius <= 200.0f) {
            zoomlevel = 16;
        } else if (radius <= 500.0f) {
            zoomlevel = 15;
        } else if (radius <= 1000.0f) {
            zoomlevel = 14;
        } else if (radius <= 2000.0f) {
            zoomlevel = 13;
        } else if (radius <= 5000.0f) {
            zoomlevel = 12;
        } else if (radius <= 10000.0f) {
            zoomlevel = 11;
        } else if (radius <= 20000.0f) {
            zoomlevel = 10;
        } else if (radius <= 50000.0f) {
            zoomlevel = 9;
        } else if (radius <= 100000.0f) {
            zoomlevel = 8;
        } else if (radius <= 200000.0f) {
            zoomlevel = 7;
        } else if (radius <= 500000.0f) {
            zoomlevel = 6;
        } else if (radius <= 1000000.0f) {
            zoomlevel = 5;
        } else if (radius <= 2000000.0f) {
            zoomlevel = 4;
        } else if (radius <= 5000000.0f) {
            zoomlevel = 3;
        } else if (radius <= 10000000.0f) {
            zoomlevel = 2;
        }


        // Radii above 10,000,000, and NaN, keep the starting value of 1.
        return zoomlevel;
    }

    //ズームレベルから範囲を取得
    public static float getRadius(float zoomLevel) {
        // Fractional zoom levels take the step at or below them, so 14.7 returns 1000, just as 14
        // does.
        float radius = 50;

        // Tests run from the highest level down, so the first match is the largest threshold the
        // input reaches.
        if (zoomLevel >= 21) {
            radius = 5;
        } else if (zoomLevel >= 20) {
            radius = 10;
        } else if (zoomLevel >= 19) {
            radius = 20;
        } else if (zoomLevel >= 18) {
            radius = 50;
        } else if (zoomLevel >= 17) {
            radius = 100;
        } else if (zoomLevel >= 16) {
            radius = 200;
        } else if (zoomLevel >= 15) {
            radius = 500;
        } else if (zoomLevel >= 14) {
            radius = 1000;
        } else if (zoomLevel >= 13) {
            radius = 2000;
        } else if (zoomLevel >= 12) {
            radius = 5000;
        } else if (zoomLevel >= 11) {
            radius = 10000;
        } else if (zoomLevel >= 10) {
            radius = 20000;
        } else if (zoomLevel >= 9) {
            radius = 50000;
        } else if (zoomLevel >= 8) {
            radius = 100000;
        } else if (zoomLevel >= 7) {
            radius = 200000;
        } else if (zoomLevel >= 6) {
            radius = 500000;
        } else if (zoomLevel >= 5) {
            radius = 1000000;
        } else if (zoomLevel >= 4) {
            radius = 2000000;
        } else if (zoomLevel >= 3) {
            radius = 5000000;
        } else {
            // Everything below 3, including negative and NaN input, lands here, so the starting 50
            // is replaced in every case.
            radius = 10000000;
        }

        return radius;
    }
}
