/*
 * Raw fix fields with getters only. getLatLng turns x and y into a map coordinate.
 */
package com.velmevex.carsunion.bean;

import com.amap.api.maps.model.LatLng;

/**
 * One stored GPS fix of a car: x/y longitude and latitude, t the time in seconds, p the speed
 * times ten, a the heading, f 0 for a fix to skip.
 */
public class CarGps {
    private double x;
    private double y;
    private long t;
    private int p;
    private String a;
    private int f;

    public LatLng getLatLng() {
        // LatLng takes latitude first, so y goes before x; for example, x 120.1 and y 30.2 give
        // LatLng(30.2, 120.1).
        return new LatLng(y, x);
    }

    public long getT() {
        return t;
    }

    public int getP() {
        return p;
    }

    public String getA() {
        return a;
    }

    public int getF() {
        return f;
    }
}
