// Stand-in for the AMap SDK (what a map text is made from), not the real library.
package com.amap.api.maps.model;

import android.graphics.Typeface;

public class TextOptions {
    LatLng position;
    String text;
    int fontColor = 0xff000000, alignX, alignY;
    Typeface typeface;

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontColor(int color) {
        fontColor = color;
        return this;
    }

    public TextOptions align(int alignX, int alignY) {
        this.alignX = alignX;
        this.alignY = alignY;
        return this;
    }

    public TextOptions typeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }
}
