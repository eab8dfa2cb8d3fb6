// Stand-in for the AMap SDK (a linear projection: 256*2^zoom pixels per 360 degrees around the camera target), not the real library.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    private final LatLng target;
    private final float zoom;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.target = camera.target;
        this.zoom = camera.zoom;
        this.width = width;
        this.height = height;
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    /**
     * Latitude gets the same pixels per degree as longitude and tilt and bearing are dropped,
     * unlike the SDK's Mercator map, which stretches latitude away from the equator and turns with
     * the camera.
     */
    public Point toScreenLocation(LatLng latLng) {
        double ppd = pixelsPerDegree(zoom);
        return new Point((int) Math.round(width / 2.0 + (latLng.longitude - target.longitude) * ppd),
                (int) Math.round(height / 2.0 - (latLng.latitude - target.latitude) * ppd));
    }

    public LatLng fromScreenLocation(Point point) {
        double ppd = pixelsPerDegree(zoom);
        return new LatLng(target.latitude - (point.y - height / 2.0) / ppd, target.longitude + (point.x - width / 2.0) / ppd);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }

    public LatLngBounds getMapBounds(LatLng center, float zoom) {
        double ppd = pixelsPerDegree(zoom), dLat = height / 2.0 / ppd, dLng = width / 2.0 / ppd;
        return new LatLngBounds(new LatLng(center.latitude - dLat, center.longitude - dLng), new LatLng(center.latitude + dLat, center.longitude + dLng));
    }
}
