// Stand-in for the AMap SDK (a polyline on the map), not the real library.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final AMap map;
    private volatile List<LatLng> points;
    private volatile int color;
    private volatile float width, zIndex;
    private final boolean dotted, geodesic;

    public Polyline(AMap map, PolylineOptions o) {
        this.map = map;
        points = new ArrayList<>(o.points);
        color = o.color;
        width = o.width;
        dotted = o.dotted;
        geodesic = o.geodesic;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
