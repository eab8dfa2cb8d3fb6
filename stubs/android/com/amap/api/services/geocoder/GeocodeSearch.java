// Stand-in for the AMap SDK (search services: geocoding answered from the query itself), not the real library.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);
        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        if (query == null || query.point == null) throw new AMapException("query has no point");
        return new RegeocodeAddress(query.point);
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        main.post(() -> {
            if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(query, query.point == null ? null : new RegeocodeAddress(query.point)), 0);
        });
    }

    // A name maps to a fixed point in 18..53 N, 73..135 E taken from its hash; an empty name finds nothing.
    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        main.post(() -> {
            List<GeocodeAddress> found = new ArrayList<>();
            String name = query.locationName == null ? "" : query.locationName.trim();
            if (!name.isEmpty()) {
                int h = name.hashCode();
                found.add(new GeocodeAddress(name, new LatLonPoint(18 + (h & 0xffff) / 65535.0 * 35, 73 + ((h >>> 16) & 0xffff) / 65535.0 * 62)));
            }
            if (listener != null) listener.onGeocodeSearched(new GeocodeResult(query, found), 0);
        });
    }
}
