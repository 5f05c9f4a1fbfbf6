// Stand-in for the Baidu map SDK's CoordUtil: ll2point and the great-circle distance in metres.
package com.baidu.mapapi.model;

import com.baidu.mapapi.model.inner.Point;

import stubdata.CityData;

public class CoordUtil {
    public static Point ll2point(LatLng ll) {
        return new Point(ll.longitude, ll.latitude);
    }

    public static double getDistance(Point a, Point b) {
        return CityData.metres(a.y, a.x, b.y, b.x);
    }
}
