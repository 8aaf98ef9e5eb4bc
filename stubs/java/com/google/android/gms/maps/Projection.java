// Stand-in for Google Maps' Projection: Web Mercator over the stand-in map's view, 256 dp per
// world width at zoom 0, as the real map uses.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * Camera tilt and bearing are ignored here, unlike the real projection, which turns and tilts
     * with the camera.
     */
    public Point toScreenLocation(LatLng location) {
        double world = worldSize();
        double dx = (x(location.longitude) - x(camera.target.longitude)) * world;
        double dy = (y(location.latitude) - y(camera.target.latitude)) * world;
        return new Point((int) Math.round(view.getWidth() / 2.0 + dx), (int) Math.round(view.getHeight() / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldSize();
        double wx = x(camera.target.longitude) + (point.x - view.getWidth() / 2.0) / world;
        double wy = y(camera.target.latitude) + (point.y - view.getHeight() / 2.0) / world;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(latitude, wx * 360 - 180);
    }
}
