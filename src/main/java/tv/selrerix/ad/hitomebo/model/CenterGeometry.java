/*
 * Holds a map centre as latitude and longitude strings plus a radius, built from a JSON object, a
 * Hitomebo's coordinates or a two-element array. The JSON constructor takes the radius from the
 * data or uses 2000 when it is null; the other two fix it at 1000.
 */
package tv.selrerix.ad.hitomebo.model;

import org.json.JSONObject;

import timber.log.Timber;

public class CenterGeometry {
    public String center_lat;
    public String center_lon;
    public float center_radius;

    public CenterGeometry(JSONObject data) {
        try {
            center_lat = data.getString("center_lat");
            center_lon = data.getString("center_lon");
            // If a coordinate key is missing, getString throws before this point and the radius
            // stays 0.
            if(data.isNull("center_radius")){
                center_radius = 2000;
            }else{
                center_radius = (float)data.getDouble("center_radius");
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public CenterGeometry(Hitomebo hitomebo){
        center_lat = String.valueOf(hitomebo.hitomebo_lat);
        center_lon = String.valueOf(hitomebo.hitomebo_lon);
        center_radius = 1000;

        Timber.d("====hitomebo center_lat:" + center_lat + " center_lon:" + center_lon);
    }
    public CenterGeometry(double[] latlon){
        // Index 0 is latitude and index 1 is longitude, matching the array CameraData builds.
        center_lat = String.valueOf(latlon[0]);
        center_lon = String.valueOf(latlon[1]);
        center_radius = 1000;

        Timber.d("====latlon center_lat:" + center_lat + " center_lon:" + center_lon);
    }

}
