/*
 * Base fragment that keeps location updates running only while it is resumed. onResume creates a
 * fresh MyLocationManager with this fragment as the result listener and starts it, and onPause
 * stops it. lat and lon start as null for subclasses to fill.
 */
package tv.selrerix.ad.hitomebo.fragment;

import androidx.fragment.app.Fragment;

import tv.selrerix.ad.hitomebo.lib.MyLocationManager;

public abstract class GPSBaseFragment extends Fragment implements MyLocationManager.OnLocationResultListener {
    private MyLocationManager locationManager;

    protected Double lat = null;
    protected Double lon = null;

    @Override
    public void onResume() {
        super.onResume();

        locationManager = new MyLocationManager(getContext(), this);
        locationManager.startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (locationManager != null) {
            locationManager.stopLocationUpdates();
        }
    }
}
