/*
 * Stores two final doubles, converts them to and from the map SDK's LatLng, and writes them to a
 * Parcel for passing between components.
 */
package com.galbevio.icity.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A latitude/longitude point (Baidu coordinates).
 */
public class Location implements Serializable, Parcelable {
    private final double latitude;
    private final double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * From [latitude, longitude].
     */
    public Location(List<Double> location) {
        // The list needs at least two items, latitude first, so [31.2, 121.5] gives latitude 31.2.
        this(location.get(0), location.get(1));
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public static Location from(LatLng latLng) {
        // A null LatLng gives null rather than a point.
        return latLng == null ? null : new Location(latLng.latitude, latLng.longitude);
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    public static List<LatLng> toLatLngs(List<Location> locations) {
        List<LatLng> result = new ArrayList<>();
        // A null list gives an empty list, not null.
        if (locations != null) {
            for (Location location : locations) {
                result.add(location.toLatLng());
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first double read is the latitude,
            // which matches the order writeToParcel writes them in.
            return new Location(source.readDouble(), source.readDouble());
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public String toString() {
        // Example: latitude 31.2 and longitude 121.5 print as "31.2,121.5".
        return latitude + "," + longitude;
    }
}
