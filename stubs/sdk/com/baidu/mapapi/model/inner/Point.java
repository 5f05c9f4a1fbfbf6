// Stand-in for the Baidu map SDK's inner Point: an opaque point made by CoordUtil.ll2point (x = longitude, y = latitude).
package com.baidu.mapapi.model.inner;

public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
