/*
 * Holds one step of a mass-transit route from the Baidu map SDK's MassTransitRouteLine.TransitStep
 * in a form that can be put in a Parcel or serialized. from copies the SDK step's fields and
 * converts its LatLng way points into Location objects. writeToParcel and the Parcel constructor
 * then write and read the fields in one fixed order. CREATOR is the entry point Android uses to
 * rebuild the object.
 */
package com.galbevio.icity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.BusInfo;
import com.baidu.mapapi.search.core.CoachInfo;
import com.baidu.mapapi.search.core.PlaneInfo;
import com.baidu.mapapi.search.core.TrainInfo;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.galbevio.icity.core.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NinjaTransitStep implements Parcelable, Serializable {
    private LatLng startLocation;
    private LatLng endLocation;

    private TrainInfo trainInfo;
    private PlaneInfo planeInfo;
    private CoachInfo coachInfo;
    private BusInfo busInfo;

    private List<MassTransitRouteLine.TransitStep.TrafficCondition> trafficConditions;

    private String instructions;

    private int distance;

    private int duration;

    /**
     * Starts as an empty list, not null, because the Parcel constructor fills it in place with
     * readTypedList and from() appends to it directly.
     */
    List<Location> wayPoints = new ArrayList<Location>();

    /**
     * Written to a Parcel as its ordinal, or -1 for null.
     */
    private MassTransitRouteLine.TransitStep.StepVehicleInfoType vehileType;

    public LatLng getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(LatLng startLocation) {
        this.startLocation = startLocation;
    }

    public LatLng getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(LatLng endLocation) {
        this.endLocation = endLocation;
    }

    public TrainInfo getTrainInfo() {
        return trainInfo;
    }

    public void setTrainInfo(TrainInfo trainInfo) {
        this.trainInfo = trainInfo;
    }

    public PlaneInfo getPlaneInfo() {
        return planeInfo;
    }

    public void setPlaneInfo(PlaneInfo planeInfo) {
        this.planeInfo = planeInfo;
    }

    public CoachInfo getCoachInfo() {
        return coachInfo;
    }

    public void setCoachInfo(CoachInfo coachInfo) {
        this.coachInfo = coachInfo;
    }

    public BusInfo getBusInfo() {
        return busInfo;
    }

    public void setBusInfo(BusInfo busInfo) {
        this.busInfo = busInfo;
    }

    public List<MassTransitRouteLine.TransitStep.TrafficCondition> getTrafficConditions() {
        return trafficConditions;
    }

    public void setTrafficConditions(List<MassTransitRouteLine.TransitStep.TrafficCondition> trafficConditions) {
        this.trafficConditions = trafficConditions;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<Location> getWayPoints() {
        return wayPoints;
    }

    public void setWayPoints(List<Location> wayPoints) {
        this.wayPoints = wayPoints;
    }

    public MassTransitRouteLine.TransitStep.StepVehicleInfoType getVehileType() {
        return vehileType;
    }

    public void setVehileType(MassTransitRouteLine.TransitStep.StepVehicleInfoType vehileType) {
        this.vehileType = vehileType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the read order in NinjaTransitStep(Parcel); writeParcelable
        // also accepts null, which readParcelable reads back as null.
        dest.writeParcelable(this.startLocation, flags);
        dest.writeParcelable(this.endLocation, flags);
        dest.writeParcelable(this.trainInfo, flags);
        dest.writeParcelable(this.planeInfo, flags);
        dest.writeParcelable(this.coachInfo, flags);
        dest.writeParcelable(this.busInfo, flags);
        dest.writeString(this.instructions);
        dest.writeInt(this.distance);
        dest.writeInt(this.duration);
        // Way points go in as a typed list and come back through Location.CREATOR, so Location
        // must stay Parcelable.
        dest.writeTypedList(this.wayPoints);
        // The enum goes in as its ordinal, e.g. the third constant becomes 2, or -1 when the type
        // is null.
        dest.writeInt(this.vehileType == null ? -1 : this.vehileType.ordinal());
    }

    public NinjaTransitStep() {
    }

    protected NinjaTransitStep(Parcel in) {
        // Each SDK object is read with its own class's loader so the Parcel can find the concrete
        // class.
        this.startLocation = in.readParcelable(LatLng.class.getClassLoader());
        this.endLocation = in.readParcelable(LatLng.class.getClassLoader());
        this.trainInfo = in.readParcelable(TrainInfo.class.getClassLoader());
        this.planeInfo = in.readParcelable(PlaneInfo.class.getClassLoader());
        this.coachInfo = in.readParcelable(CoachInfo.class.getClassLoader());
        this.busInfo = in.readParcelable(BusInfo.class.getClassLoader());
        this.instructions = in.readString();
        this.distance = in.readInt();
        this.duration = in.readInt();
        // Fills the wayPoints list built by the field initializer; readTypedList needs a non-null
        // list to write into.
        in.readTypedList(this.wayPoints, Location.CREATOR);
        int tmpVehileType = in.readInt();
        // Reverses the ordinal encoding: -1 gives null and 2 gives values()[2], so both ends must
        // see the same constant order of the SDK enum.
        this.vehileType = tmpVehileType == -1 ? null : MassTransitRouteLine.TransitStep.StepVehicleInfoType.values()[tmpVehileType];
    }

    /**
     * Android calls this to rebuild steps from a Parcel, singly or as arrays.
     */
    public static final Creator<NinjaTransitStep> CREATOR = new Creator<NinjaTransitStep>() {
        @Override
        public NinjaTransitStep createFromParcel(Parcel source) {
            return new NinjaTransitStep(source);
        }

        @Override
        public NinjaTransitStep[] newArray(int size) {
            return new NinjaTransitStep[size];
        }
    };

    /**
     * Sets duration, endpoints, the train, plane, coach and bus info, instructions and vehicle
     * type from the SDK step, then converts each LatLng way point with Location.from. A null
     * way-point list leaves wayPoints empty; a null transitStep throws NullPointerException at the
     * first call.
     */
    public static NinjaTransitStep from(MassTransitRouteLine.TransitStep transitStep) {
        NinjaTransitStep result = new NinjaTransitStep();
        result.setDuration(transitStep.getDuration());
        result.setStartLocation(transitStep.getStartLocation());
        result.setEndLocation(transitStep.getEndLocation());
        result.setTrainInfo(transitStep.getTrainInfo());
        result.setPlaneInfo(transitStep.getPlaneInfo());
        result.setCoachInfo(transitStep.getCoachInfo());
        result.setBusInfo(transitStep.getBusInfo());
        result.setInstructions(transitStep.getInstructions());
        result.setVehileType(transitStep.getVehileType());

        List<LatLng> wayPoints = transitStep.getWayPoints();
        if (wayPoints != null) {
            for (LatLng ll : wayPoints) {
                result.wayPoints.add(Location.from(ll));
            }
        }

        return result;
    }
}
