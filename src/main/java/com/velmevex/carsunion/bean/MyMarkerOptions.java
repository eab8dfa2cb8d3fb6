/*
 * A mutable builder-like holder for one track point, filled through its setters before it is
 * turned into a marker. Rotation, distance and the stop flag are read back through getters, while
 * speed has only a setter here.
 */
package com.velmevex.carsunion.bean;

import com.amap.api.maps.model.LatLng;

/**
 * What a playback screen keeps for one point of a track, before it becomes a map marker.
 */
public class MyMarkerOptions {
    private String title;
    private String snippet;
    private LatLng position;
    private float rotate;
    /**
     * A float set by the caller; nothing here computes it.
     */
    private float distance;
    /**
     * Its getter is named getIsStopedPoint and does not follow the usual isX form.
     */
    private boolean isStopedPoint;
    /**
     * Written through setSpeed only; this class never reads it.
     */
    private int speed;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public boolean getIsStopedPoint() {
        return isStopedPoint;
    }

    public void setIsStopedPoint(boolean isStopedPoint) {
        this.isStopedPoint = isStopedPoint;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
