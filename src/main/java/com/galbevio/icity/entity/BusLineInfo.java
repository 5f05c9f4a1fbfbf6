/*
 * Holds one direction of a bus line: the two terminal names, the first and last bus times at each
 * end, the fares, an ordered list of stations and a flat list of path points. Station and Step
 * both expose their coordinates through Locationable, so either can be passed to code that works
 * with coordinates. fromBaiduLineResult and BusLineResult.toBusLineInfo both end by calling
 * formatAllTimeString, which rewrites the four time strings in place. toString shows the line as
 * its two terminal names joined by an arrow.
 */
package com.galbevio.icity.entity;

import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.model.CarManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Line data for one direction of a bus route, built from a Galbevio server response or from a Baidu
 * line search. Implements Cloneable so one shared info block can be copied per direction.
 */
public class BusLineInfo implements Serializable, Cloneable {
    /**
     * A stop on the line. fromBaiduLineResult fills only stop_name, latitude and longitude, so a
     * Baidu-sourced station has a null stopid, 0 for distanceToSp and stop_id, and 0.0 for both
     * gps coordinates.
     */
    public static class Station implements Locationable, Serializable {
        public double latitude;
        public double longitude;
        public String stop_name;
        public String stopid;
        public int distanceToSp;
        /**
         * idx and stepIndex start at -1 rather than the int default of 0, so an index that was
         * never assigned can be told apart from index 0.
         */
        public int idx = -1;
        public int stepIndex = -1;
        public double gps_latitude;
        public double gps_longitude;
        public long stop_id;

        @Override
        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        /**
         * Returns only the stop name, so a station without a name prints as null.
         */
        @Override
        public String toString() {
            return stop_name;
        }
    }

    /**
     * One point of the route path. The constructor is package-private, so only code in this
     * package, such as fromBaiduLineResult, can create a Step directly.
     */
    public static class Step implements Locationable, Serializable {
        Step(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double latitude;
        public double longitude;

        @Override
        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }

    public enum SourceType {
        Galbevio,
        Baidu
    }

    private String departure_station;//始发站
    private String arrival_station;//terminus
    private String departure_start_time;// 始发首班车
    private String departure_end_time;// 始发末班车
    private String arrival_start_time;// 终点首班车
    private String arrival_end_time;// 终点末班车
    /**
     * Package-private like the two lists below; BusLineResult.toBusLineInfo fills it per direction
     * from its real_time map.
     */
    String real_time;
    private String basic_price;//票价
    private String max_price;
    private String type;
    private String id;
    /**
     * Defaults to Galbevio; only fromBaiduLineResult switches it to Baidu.
     */
    private SourceType sourceType = SourceType.Galbevio;
    /**
     * Stops in line order. The list is null when a Baidu result has no stations, or when the
     * server's map has no entry for the chosen direction.
     */
    List<Station> station_list;
    /**
     * Path points in drawing order. For a Baidu line, these are the waypoints of all steps joined
     * into one list.
     */
    List<Step> step_list;

    public String getArrival_station() {
        return arrival_station;
    }

    public void setArrival_station(String arrival_station) {
        this.arrival_station = arrival_station;
    }

    public String getDeparture_start_time() {
        return departure_start_time;
    }

    public void setDeparture_start_time(String departure_start_time) {
        this.departure_start_time = departure_start_time;
    }

    public String getDeparture_end_time() {
        return departure_end_time;
    }

    public void setDeparture_end_time(String departure_end_time) {
        this.departure_end_time = departure_end_time;
    }

    public String getArrival_start_time() {
        return arrival_start_time;
    }

    public void setArrival_start_time(String departure_start_time) {
        this.arrival_start_time = departure_start_time;
    }

    public String getArrival_end_time() {
        return arrival_end_time;
    }

    public void setArrival_end_time(String departure_end_time) {
        this.arrival_end_time = departure_end_time;
    }


    public String getDeparture_station() {
        return departure_station;
    }

    public void setDeparture_station(String departure_station) {
        this.departure_station = departure_station;
    }

    public String getBasic_price() {
        return basic_price;
    }

    public void setBasic_price(String basic_price) {
        this.basic_price = basic_price;
    }

    public String getMax_price() {
        return max_price;
    }

    public void setMax_price(String max_price) {
        this.max_price = max_price;
    }

    public List<Station> getStation_list() {
        return station_list;
    }

    public void setStation_list(List<Station> station_list) {
        this.station_list = station_list;
    }

    public List<Step> getStep_list() {
        return step_list;
    }

    public void setStep_list(List<Step> step_list) {
        this.step_list = step_list;
    }

    public String getReal_time() {
        return real_time;
    }

    public void setReal_time(String real_time) {
        this.real_time = real_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Converts a Baidu line search result. Only the origin's first and last bus times and the base
     * price are filled in; both terminus times stay null, and a null Baidu time becomes "" before it
     * is formatted.
     */
    public static BusLineInfo fromBaiduLineResult(com.baidu.mapapi.search.busline.BusLineResult result) {
        BusLineInfo busLine = new BusLineInfo();
        busLine.setSourceType(SourceType.Baidu);
        // Baidu's end time maps to the last bus from the origin, and its start time maps to the
        // first bus from the origin.
        busLine.departure_end_time = (result.getEndTime() == null ? "" : result.getEndTime().toString());
        busLine.departure_start_time = (result.getStartTime() == null ? "" : result.getStartTime().toString());
        busLine.setBasic_price(String.valueOf(result.getBasePrice()));
        List<com.baidu.mapapi.search.busline.BusLineResult.BusStation> stations = result.getStations();
        if (stations != null) {
            List<Station> galbevioStations = new ArrayList<>();
            for (com.baidu.mapapi.search.busline.BusLineResult.BusStation station : stations) {
                Station galbevioStation = new Station();
                galbevioStation.stop_name = station.getTitle();
                // getLocation must return non-null here, or a NullPointerException ends the whole
                // conversion.
                galbevioStation.latitude = station.getLocation().latitude;
                galbevioStation.longitude = station.getLocation().longitude;

                galbevioStations.add(galbevioStation);
            }
            busLine.setStation_list(galbevioStations);
        }
        List<com.baidu.mapapi.search.busline.BusLineResult.BusStep> steps = result.getSteps();
        if (steps != null) {
            ArrayList<Step> steps1 = new ArrayList<>();
            // Every waypoint of every step is appended in order to one flat list, and step
            // boundaries are lost. For example, steps with 3 and 2 waypoints give 5 Step objects.
            for (com.baidu.mapapi.search.busline.BusLineResult.BusStep step : steps) {
                for (LatLng ll : step.getWayPoints()) {
                    steps1.add(new Step(ll.latitude, ll.longitude));
                }

            }
            busLine.setStep_list(steps1);
        }

        // Terminal names are taken from the first and last stations, but only when there are at
        // least two stations. With one station, both names stay null and toString shows "null ->
        // null".
        if (result.getStations() != null && result.getStations().size() >= 2) {
            busLine.setDeparture_station(result.getStations().get(0).getTitle());
            busLine.setArrival_station(result.getStations().get(result.getStations().size() - 1).getTitle());
        }

        // Runs last, after both origin times have been filled in, so those times are stored in
        // formatted form.
        busLine.formatAllTimeString();
        return busLine;
    }

    /**
     * Passes each of the four time fields through CarManager.formatTimeString and writes the
     * result back into the same field. Calling it a second time runs the formatter again on
     * strings that are already formatted.
     */
    public void formatAllTimeString() {
        this.setDeparture_start_time(CarManager.formatTimeString(this.getDeparture_start_time()));
        this.setDeparture_end_time(CarManager.formatTimeString(this.getDeparture_end_time()));
        this.setArrival_start_time(CarManager.formatTimeString(this.getArrival_start_time()));
        this.setArrival_end_time(CarManager.formatTimeString(this.getArrival_end_time()));
    }

    /**
     * Object.clone makes a shallow copy, so the station and step lists and all strings are shared
     * with the source. toBusLineInfo therefore replaces the lists with per-direction ones instead
     * of editing them. Because the class implements Cloneable, the declared exception is not
     * thrown here.
     */
    @Override
    public BusLineInfo clone() throws CloneNotSupportedException {
        return (BusLineInfo) super.clone();
    }

    @Override
    public String toString() {
        // StringBuffer appends a null terminal name as the text null.
        StringBuffer s = new StringBuffer();
        s.append(getDeparture_station());
        s.append(" -> ");
        s.append(getArrival_station());

        return s.toString();
    }

}
