/*
 * Wraps LocationManager to send location fixes to one listener as LocationResult objects.
 * startLocationUpdates either asks for the permission or registers with each enabled provider.
 * stopLocationUpdates removes every registration. Both the permission check and the provider check
 * can be called beforehand by the host.
 */
package tv.selrerix.ad.hitomebo.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;

/**
 * Delivers repeated location fixes from the device's GPS and network providers to one listener on
 * the main thread. Without the location permission, starting asks the host activity for it with
 * REQUEST_LOCATION.
 */
public class MyLocationManager {

    /**
     * Request code the host activity receives in its permission result callback; it should call
     * startLocationUpdates again after a grant.
     */
    public static final int REQUEST_LOCATION = 1;
    /**
     * Minimum time between updates, in milliseconds, passed to each provider.
     */
    private static final long INTERVAL = 10000;

    public interface OnLocationResultListener {
        void onLocationResult(LocationResult locationResult);
    }

    private final Context context;
    private final OnLocationResultListener listener;
    private final LocationManager locationManager;

    /**
     * Only onLocationChanged acts; the other callbacks are empty.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each fix is wrapped as a one-element LocationResult so the listener has the same
            // shape as a Play services location callback.
            listener.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * The context must be an Activity if the permission may need asking, because
     * startLocationUpdates casts it.
     */
    public MyLocationManager(Context context, OnLocationResultListener listener) {
        this.context = context;
        this.listener = listener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean checkLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isGPSEnabled() {
        // True if either provider is on, so a device with only network location counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void startLocationUpdates() {
        // Without the permission, nothing is registered; the request is only sent, and updates
        // start on a later call.
        if (!checkLocationPermission()) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        // Both providers share one listener, so GPS and network fixes reach the caller
        // interleaved, with a minimum distance of 0.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // The main looper makes callbacks arrive on the UI thread whichever thread started
                // them.
                locationManager.requestLocationUpdates(provider, INTERVAL, 0, locationListener, Looper.getMainLooper());
            }
        }
    }

    public void stopLocationUpdates() {
        // One call removes the listener from every provider it was registered with.
        locationManager.removeUpdates(locationListener);
    }
}
