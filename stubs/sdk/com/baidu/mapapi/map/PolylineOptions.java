// Stand-in for the Baidu map SDK's PolylineOptions: keeps the points, colour and width it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    List<LatLng> points = new ArrayList<>();
    int color = 0xFF000000, width = 5;

    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        return this;
    }

    /**
     * Ignored; Baidu's SDK draws the line dotted.
     */
    public PolylineOptions dottedLine(boolean dottedLine) {
        return this;
    }
}
