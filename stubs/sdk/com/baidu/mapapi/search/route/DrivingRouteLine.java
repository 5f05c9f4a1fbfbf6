// Stand-in for the Baidu search SDK's DrivingRouteLine: distance (m) and duration (s) of a drive.
package com.baidu.mapapi.search.route;

public class DrivingRouteLine extends RouteLine {
    DrivingRouteLine(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }
}
