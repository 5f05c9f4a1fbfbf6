// Stand-in for the Baidu search SDK's MassTransitRouteLine: legs (each a list of alternative steps), distance in metres,
// duration in seconds, price in yuan. Parcelable.
package com.baidu.mapapi.search.route;

import android.os.Parcel;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.BusInfo;
import com.baidu.mapapi.search.core.CoachInfo;
import com.baidu.mapapi.search.core.PlaneInfo;
import com.baidu.mapapi.search.core.TrainInfo;

import java.util.ArrayList;
import java.util.List;

public class MassTransitRouteLine extends RouteLine {
    public static final Creator<MassTransitRouteLine> CREATOR = new Creator<MassTransitRouteLine>() {
        @Override
        public MassTransitRouteLine createFromParcel(Parcel source) {
            MassTransitRouteLine line = read(new MassTransitRouteLine(), source);
            line.price = source.readDouble();
            for (int legs = source.readInt(); legs > 0; legs--) {
                List<TransitStep> leg = new ArrayList<>();
                for (int n = source.readInt(); n > 0; n--) {
                    leg.add(new TransitStep(TransitStep.StepVehicleInfoType.values()[source.readInt()], source.readString(),
                            source.createTypedArrayList(LatLng.CREATOR), source.readInt(),
                            (BusInfo) source.readParcelable(BusInfo.class.getClassLoader())));
                }
                line.legs.add(leg);
            }
            return line;
        }

        @Override
        public MassTransitRouteLine[] newArray(int size) {
            return new MassTransitRouteLine[size];
        }
    };

    final List<List<TransitStep>> legs = new ArrayList<>();
    double price;

    public List<List<TransitStep>> getNewSteps() {
        return legs;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(price);
        dest.writeInt(legs.size());
        for (List<TransitStep> leg : legs) {
            dest.writeInt(leg.size());
            for (TransitStep s : leg) {
                dest.writeInt(s.type.ordinal());
                dest.writeString(s.instructions);
                dest.writeTypedList(s.wayPoints);
                dest.writeInt(s.duration);
                dest.writeParcelable(s.busInfo, flags);
            }
        }
    }

    public static class TransitStep {
        public enum StepVehicleInfoType { ESTEP_TRAIN, ESTEP_BUS, ESTEP_WALK }

        public static class TrafficCondition {
        }

        private final StepVehicleInfoType type;
        private final String instructions;
        private final List<LatLng> wayPoints;
        private final int duration;
        private final BusInfo busInfo;

        TransitStep(StepVehicleInfoType type, String instructions, List<LatLng> wayPoints, int duration, BusInfo busInfo) {
            this.type = type;
            this.instructions = instructions;
            this.wayPoints = wayPoints;
            this.duration = duration;
            this.busInfo = busInfo;
        }

        public StepVehicleInfoType getVehileType() {
            return type;
        }

        public String getInstructions() {
            return instructions;
        }

        public LatLng getStartLocation() {
            return wayPoints.get(0);
        }

        public LatLng getEndLocation() {
            return wayPoints.get(wayPoints.size() - 1);
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        public int getDuration() {
            return duration;
        }

        public BusInfo getBusInfo() {
            return busInfo;
        }

        /**
         * These three always return null here, whereas the Baidu SDK fills them in for train,
         * plane and coach steps.
         */
        public TrainInfo getTrainInfo() {
            return null;
        }

        public PlaneInfo getPlaneInfo() {
            return null;
        }

        public CoachInfo getCoachInfo() {
            return null;
        }
    }
}
