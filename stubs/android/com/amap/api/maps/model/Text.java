// Stand-in for the AMap SDK (a text on the map), not the real library.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Text {
    private final AMap map;
    private final LatLng position;
    private final String text;
    private final int fontColor;

    public Text(AMap map, TextOptions o) {
        this.map = map;
        position = o.position;
        text = o.text;
        fontColor = o.fontColor;
    }
}
