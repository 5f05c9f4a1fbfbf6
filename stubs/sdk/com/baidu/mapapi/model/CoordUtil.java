// Stand-in for the Baidu map SDK's CoordUtil: ll2point and the great-circle (haversine) distance in metres.
package com.baidu.mapapi.model;

import com.baidu.mapapi.model.inner.Point;

public class CoordUtil {
    private static final double EARTH_RADIUS = 6371000;

    public static Point ll2point(LatLng ll) {
        return new Point(ll.longitude, ll.latitude);
    }

    public static double getDistance(Point a, Point b) {
        double lat1 = Math.toRadians(a.y), lat2 = Math.toRadians(b.y);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.x - a.x);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
