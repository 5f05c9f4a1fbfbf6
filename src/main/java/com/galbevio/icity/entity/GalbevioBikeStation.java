/*
 * Holds one bike station: its info, a coordinate array, its name, its id, optional real-time dock
 * and bike counts, and a loading status. The loading status starts at NOT_START and changes only
 * through its setter. Two stations are equal when their ids and names match. getUniqueKey builds a
 * string key from the same two fields. The nested real-time type keeps the raw count strings and
 * hides any value that the integer check rejects.
 */
package com.galbevio.icity.entity;

import com.galbevio.icity.util.ValidationUtils;

import java.io.Serializable;

public class GalbevioBikeStation implements Serializable {
    GalbevioBikeInfo info;
    double[] location;
    String name;
    String id;
    /**
     * Starts as NOT_START so that a station that has just been built or deserialized reports that
     * no load has begun yet.
     */
    LoadingStatus loadingStatus = LoadingStatus.NOT_START;

    public LoadingStatus getLoadingStatus() {
        return loadingStatus;
    }

    public void setLoadingStatus(LoadingStatus loadingStatus) {
        this.loadingStatus = loadingStatus;
    }

    GalbevioBikeRealTimeData rt_data;

    public GalbevioBikeInfo getInfo() {
        return info;
    }

    public void setInfo(GalbevioBikeInfo info) {
        this.info = info;
    }

    public double[] getLocation() {
        return location;
    }

    public void setLocation(double[] location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GalbevioBikeRealTimeData getRt_data() {
        return rt_data;
    }

    public void setRt_data(GalbevioBikeRealTimeData rt_data) {
        this.rt_data = rt_data;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        // Stations are equal only when the other station's id is non-null and both its id and its
        // name match this station's. Any other object falls back to Object.equals, which compares
        // references.
        if ((o instanceof GalbevioBikeStation)) {
            GalbevioBikeStation stationDetail = (GalbevioBikeStation) o;
            isEqual = stationDetail.getId() != null && stationDetail.getId().equals(this.getId()) && stationDetail.getName().equals(this.getName());
        } else {
            isEqual = super.equals(o);
        }
        return isEqual;
    }


    public String getUniqueKey()
    {
        // Plain concatenation of id and name, so id "12" with name "Park" gives "12Park". A null
        // field is written as the text "null".
        return id + name;
    }

    @Override
    public String toString() {
        // Never returns null, so a station with no name shows as an empty string.
        return this.getName() == null ? "" : this.getName();
    }

    public static class GalbevioBikeRealTimeData implements Serializable{
        String docks;
        String bikes;

        /**
         * Returns the stored text only when ValidationUtils.isInteger accepts it, otherwise null.
         * The raw value is still kept in the field.
         */
        public String getDocks() {
            boolean isNumeric = ValidationUtils.isInteger(docks);
            return (isNumeric) ? docks : null;
        }

        public void setDocks(String docks) {
            this.docks = docks;
        }

        /**
         * Applies the same integer check as getDocks, returning the bike count text or null.
         */
        public String getBikes() {
            boolean isNumeric = ValidationUtils.isInteger(bikes);
            return (isNumeric) ? bikes : null;
        }

        public void setBikes(String bikes) {
            this.bikes = bikes;
        }
    }


}
