/*
 * A named point with a Location, a point name, a city name and a special flag, passed between
 * Android components as a Parcelable. The Parcel constructor reads the fields in the same order
 * that writeToParcel writes them: location, point name, city, then the flag as an int. syncFrom
 * copies the location, name and city from another point but leaves the special flag alone. CREATOR
 * rebuilds instances from a parcel.
 */
package com.galbevio.icity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galbevio.icity.core.Location;

public class   GalbevioPOI implements Parcelable {
    Location location;
    String pointName;
    String cityName;

    /**
     * Protected so that subclasses can set the flag directly. It is written into the parcel as 1
     * or 0.
     */
    protected boolean isSepecialPOI = false;

    public GalbevioPOI(){
    }


    /**
     * Must read the fields in exactly the order writeToParcel writes them. If the order differs,
     * the fields come back swapped or the data is misread.
     */
    public GalbevioPOI(Parcel in){
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.pointName = in.readString();
        this.cityName = in.readString();
        // Treats any value other than 1 as false.
        this.isSepecialPOI = in.readInt()==1;
    }

    public GalbevioPOI(Location location, String poiName, String city) {
        this.location = location;
        this.pointName = poiName;
        this.cityName = city;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public boolean isSepecialPOI() {
        return isSepecialPOI;
    }

    public void setSepecialPOI(boolean isSepecialPOI) {
        this.isSepecialPOI = isSepecialPOI;
    }


    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Location is written as a nested Parcelable, and the Parcel constructor reads it back
        // with Location's class loader.
        dest.writeParcelable(location, flags);
        dest.writeString(pointName);
        dest.writeString(cityName);
        dest.writeInt(isSepecialPOI ? 1 : 0);
    }

    public void syncFrom(GalbevioPOI poiItem){
        // A null source leaves this point unchanged. The source's special flag is not copied.
        if (poiItem != null){
            setLocation(poiItem.getLocation());
            setPointName(poiItem.getPointName());
            setCityName(poiItem.getCityName());
        }
    }


    /**
     * The Parcelable mechanism uses this to rebuild single points and arrays of points from a
     * Parcel.
     */
    public static final Parcelable.Creator<GalbevioPOI> CREATOR = new Creator<GalbevioPOI>() {
        @Override
        public GalbevioPOI createFromParcel(Parcel in) {
            return new GalbevioPOI(in);
        }

        @Override
        public GalbevioPOI[] newArray(int size) {
            return new GalbevioPOI[size];
        }
    };
}
