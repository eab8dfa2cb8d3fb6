// Stand-in for the AMap SDK (the map's location source), not the real library.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener { void onLocationChanged(Location location); }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
