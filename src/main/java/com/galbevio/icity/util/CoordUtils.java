package com.galbevio.icity.util;

public class CoordUtils {
    private static final double METRES_PER_DEGREE = 111320.0;

    /**
     * {latitude delta, longitude delta} in degrees covering the radius around the centre.
     */
    public static double[] getRangeWithCenterAndRadius(double lat, double lng, int metres) {
        // 1000 m gives 0.00898°. At latitude 60 the longitude delta doubles to 0.01797°, growing
        // without bound toward the poles.
        double latD = metres / METRES_PER_DEGREE;
        double lngD = metres / (METRES_PER_DEGREE * Math.cos(Math.toRadians(lat)));
        return new double[]{latD, lngD};
    }
}
