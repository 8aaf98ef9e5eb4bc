/*
 * Wraps a GoogleMap and resets it to a fixed starting view, with the zoom controls and map toolbar
 * hidden.
 */
package tv.selrerix.ad.hitomebo.lib;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class HitomeboMap {
    private GoogleMap mMap = null;

    public HitomeboMap(GoogleMap gmap) {
        mMap = gmap;

    }

    public void setJapanMap() {
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        LatLng target = new LatLng(37.018046, 138.002056);
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(4.5f);
        builder.target(target);
        builder.bearing(0);
        builder.tilt(0);
        // moveCamera jumps to the target without animation, at zoom 4.5, facing north with no
        // tilt.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }
}
