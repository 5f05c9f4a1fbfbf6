// Stand-in for the Baidu search SDK's WalkingRouteLine: steps with entrance, exit, way points and instructions;
// distance in metres, duration in seconds. Parcelable.
package com.baidu.mapapi.search.route;

import android.os.Parcel;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteLine extends RouteLine {
    public static final Creator<WalkingRouteLine> CREATOR = new Creator<WalkingRouteLine>() {
        @Override
        public WalkingRouteLine createFromParcel(Parcel source) {
            WalkingRouteLine line = read(new WalkingRouteLine(), source);
            for (int n = source.readInt(); n > 0; n--) {
                line.steps.add(new WalkingStep(source.createTypedArrayList(LatLng.CREATOR), source.readString()));
            }
            return line;
        }

        @Override
        public WalkingRouteLine[] newArray(int size) {
            return new WalkingRouteLine[size];
        }
    };

    final List<WalkingStep> steps = new ArrayList<>();

    public List<WalkingStep> getAllStep() {
        return steps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(steps.size());
        for (WalkingStep step : steps) {
            dest.writeTypedList(step.wayPoints);
            dest.writeString(step.instructions);
        }
    }

    public static class WalkingStep {
        private final List<LatLng> wayPoints;
        private final String instructions;

        WalkingStep(List<LatLng> wayPoints, String instructions) {
            this.wayPoints = wayPoints;
            this.instructions = instructions;
        }

        public RouteNode getEntrance() {
            return new RouteNode(wayPoints.get(0), null);
        }

        public RouteNode getExit() {
            return new RouteNode(wayPoints.get(wayPoints.size() - 1), null);
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        public String getInstructions() {
            return instructions;
        }
    }
}
