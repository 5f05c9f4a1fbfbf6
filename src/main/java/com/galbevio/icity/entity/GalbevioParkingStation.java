/*
 * Holds one parking station: its info, coordinates, name, id, loading status and optional
 * real-time counts for total and available places. Two stations are equal when their ids match.
 * getUniqueKey joins the id and the name into one string key. The loading status starts at
 * NOT_START and changes only through its setter.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

public class GalbevioParkingStation implements Serializable{
    GalbevioBikeInfo info;
    double[] location;
    String name;
    String id;
    /**
     * Starts as NOT_START until a caller sets a different status.
     */
    LoadingStatus loadingStatus = LoadingStatus.NOT_START;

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

    public GalbevioParkingRealTimeData getRt_data() {
        return rt_data;
    }

    public void setRt_data(GalbevioParkingRealTimeData rt_data) {
        this.rt_data = rt_data;
    }

    GalbevioParkingRealTimeData rt_data;

    public LoadingStatus getLoadingStatus() {
        return loadingStatus;
    }

    public void setLoadingStatus(LoadingStatus loadingStatus) {
        this.loadingStatus = loadingStatus;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        // Only the ids are compared, so two stations with the same id and different names are
        // equal. Any other object falls back to a reference comparison.
        if ((o instanceof GalbevioParkingStation)) {
            isEqual = ((GalbevioParkingStation) o).getId().equals(this.getId());
        } else {
            isEqual = super.equals(o);
        }
        return isEqual;
    }

    @Override
    public String toString() {
        // Gives an empty string instead of null when no name is set.
        return this.getName() == null ? "" : this.getName();
    }

    public void cleanData(){}


    /**
     * Keeps the counts as Number, so the parsed value may be any numeric subtype.
     */
    public static class GalbevioParkingRealTimeData implements Serializable{
        Number total;
        Number available;

        public Number getTotal() {
            return total;
        }

        public void setTotal(Number total) {
            this.total = total;
        }

        public Number getAvailable() {
            return available;
        }

        public void setAvailable(Number available) {
            this.available = available;
        }
    }

    public String getUniqueKey()
    {
        // Concatenates id and name, so id "7" with name "North" gives "7North". A null field
        // becomes the text "null".
        return id + name;
    }
}
