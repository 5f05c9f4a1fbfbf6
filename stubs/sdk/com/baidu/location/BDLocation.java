// Stand-in for the Baidu location SDK's BDLocation: a BD-09 fix with its city and address; a failed fix has
// Double.MIN_VALUE coordinates. Parcelable.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityServer;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * Carries only coordinates, city and address, far fewer fields than the SDK's class, and only
 * these four are parceled.
 */
public class BDLocation implements Parcelable {
    public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel source) {
            BDLocation l = new BDLocation(source.readDouble(), source.readDouble(), false);
            l.city = source.readString();
            l.addrStr = source.readString();
            return l;
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };

    private final double latitude, longitude;
    private String city, addrStr;

    BDLocation(double latitude, double longitude, boolean locate) {
        this.latitude = latitude;
        this.longitude = longitude;
        if (locate && latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
            ReverseGeoCodeResult.AddressComponent a = CityServer.address(new LatLng(latitude, longitude));
            city = a.city;
            addrStr = a.city + a.district + a.street + a.streetNumber;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /**
     * Fixed text chosen by whether a city was found, not the SDK's description of the location
     * type.
     */
    public String getLocTypeDescription() {
        return city != null ? "fix from the location stand-in's setting" : "no fix: the location stand-in's setting is Double.MIN_VALUE";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(city);
        dest.writeString(addrStr);
    }
}
