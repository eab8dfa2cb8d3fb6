// Stand-in for the AMap SDK (a camera change, applied by AMap to its camera position), not the real library.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition from, int width, int height) {
        LatLng t = target != null ? target : from.target;
        float z = Float.isNaN(zoom) ? from.zoom : zoom;
        if (bounds != null) {
            t = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2, (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            double dLat = bounds.northeast.latitude - bounds.southwest.latitude, dLng = bounds.northeast.longitude - bounds.southwest.longitude;
            int w = width - 2 * padding > 0 ? width - 2 * padding : width, h = height - 2 * padding > 0 ? height - 2 * padding : height;
            double ppd = Math.min(dLng > 0 ? w / dLng : Double.MAX_VALUE, dLat > 0 ? h / dLat : Double.MAX_VALUE);
            // The fit treats latitude and longitude alike in degrees, ignoring the Mercator
            // stretch toward the poles that the SDK's projection applies.
            z = ppd == Double.MAX_VALUE ? MAX_ZOOM : (float) (Math.log(ppd * 360 / 256) / Math.log(2));
        }
        return new CameraPosition(t, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z)), from.tilt, from.bearing);
    }
}
