// Stand-in for the AMap SDK (a marker on the map), not the real library.
package com.amap.api.maps.model;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;

import java.util.ArrayList;

public class Marker {
    private final AMap map;
    private volatile LatLng position;
    private volatile String title, snippet;
    private volatile ArrayList<BitmapDescriptor> icons;
    private final float anchorU, anchorV;
    private final int period;
    private final boolean gps;
    private volatile float rotateAngle;
    private volatile boolean visible = true;
    private volatile Object object;
    private Animation animation;
    private Animation.AnimationListener animationListener;

    public Marker(AMap map, MarkerOptions o) {
        this.map = map;
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        icons = o.icons == null ? new ArrayList<>() : new ArrayList<>(o.icons);
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        period = o.period;
        gps = o.gps;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
    public boolean isVisible() { return visible; }
    public void setRotateAngle(float angle) { rotateAngle = angle; }

    public void setIcon(BitmapDescriptor icon) {
        ArrayList<BitmapDescriptor> l = new ArrayList<>();
        if (icon != null) l.add(icon);
        icons = l;
    }

    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        this.icons = new ArrayList<>(icons);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) hideInfoWindow();
    }

    public void showInfoWindow() {
        if (visible) map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void remove() {
        map.removeOverlay(this);
    }

    public void destroy() {
        remove();
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    // The marker goes to the animation's end point at once; the listener hears the start now and the end after the duration.
    public void startAnimation() {
        final Animation a = animation;
        final Animation.AnimationListener l = animationListener;
        if (a == null) return;
        if (a instanceof TranslateAnimation) position = ((TranslateAnimation) a).getTarget();
        if (l == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(l::onAnimationStart);
        main.postDelayed(l::onAnimationEnd, a.getDuration());
    }
}
