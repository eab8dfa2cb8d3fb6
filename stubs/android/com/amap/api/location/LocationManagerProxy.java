// Stand-in for the AMap SDK (location: hands on android.location.LocationManager's fixes), not the real library.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    // The newest last known fix of the GPS and network providers, or null.
    public AMapLocation getLastKnownLocation(String provider) {
        Location best = null;
        for (String p : PROVIDERS) {
            try {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (RuntimeException e) {
                // provider missing or not permitted
            }
        }
        return best == null ? null : new AMapLocation(best);
    }

    /**
     * The provider argument is ignored here, as in getLastKnownLocation: fixes come from the
     * platform's GPS and network providers, while the SDK's "lbs" provider uses AMap's own network
     * positioning.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        LocationListener forward = location -> listener.onLocationChanged(new AMapLocation(location));
        listeners.put(listener, forward);
        final AMapLocation last = getLastKnownLocation(provider);
        if (last != null) main.post(() -> {
            if (listeners.get(listener) == forward) listener.onLocationChanged(last);
        });
        for (String p : PROVIDERS) {
            try {
                manager.requestLocationUpdates(p, minTime, minDistance, forward, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // provider missing or not permitted
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) manager.removeUpdates(forward);
    }

    public void destroy() {
        for (AMapLocationListener l : new ArrayList<>(listeners.keySet())) removeUpdates(l);
    }

    public void destory() {
        destroy();
    }
}
