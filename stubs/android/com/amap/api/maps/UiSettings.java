// Stand-in for the AMap SDK (map UI switches, kept as set), not the real library.
package com.amap.api.maps;

public class UiSettings {
    boolean tiltGestures = true, rotateGestures = true, zoomControls = true, scaleControls, compass, myLocationButton;
    int zoomPosition;

    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setScaleControlsEnabled(boolean enabled) { scaleControls = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setZoomPosition(int position) { zoomPosition = position; }
}
