// Stand-in for the Baidu search SDK's DrivingRouteLine: distance (m) and duration (s) of a drive.
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {
    private final int distance, duration;

    DrivingRouteLine(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
