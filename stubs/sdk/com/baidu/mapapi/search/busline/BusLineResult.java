// Stand-in for the Baidu search SDK's BusLineResult: one direction of a line, its stops in order and its path.
// The first/last bus times are the data's "HHmm" texts (callers only print them).
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class BusLineResult extends SearchResult {
    List<BusStation> stations;
    List<BusStep> steps;
    String startTime, endTime;
    float basePrice;

    public List<BusStation> getStations() {
        return stations;
    }

    public List<BusStep> getSteps() {
        return steps;
    }

    /**
     * Gives the data's text here; the Baidu SDK returns a Date.
     */
    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public float getBasePrice() {
        return basePrice;
    }

    public static class BusStation extends RouteNode {
        BusStation(LatLng location, String title) {
            super(location, title);
        }
    }

    public static class BusStep {
        private final List<LatLng> wayPoints;

        BusStep(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
