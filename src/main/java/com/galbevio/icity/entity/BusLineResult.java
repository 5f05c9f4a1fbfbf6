/*
 * Holds a whole bus line as the server returns it: one shared BusLineInfo, plus station lists,
 * path points and real-time strings for each direction. Each of these per-direction values sits in
 * a map keyed by the direction number as text. toBusLineInfo builds a BusLineInfo for one chosen
 * direction by cloning the shared info and attaching that direction's entries.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class BusLineResult implements Serializable {
    BusLineInfo info;
    String error;
    String name;
    String type;

    HashMap<String, List<BusLineInfo.Step>> route_list;
    HashMap<String, List<BusLineInfo.Station>> station_list;
    HashMap<String, String> real_time;
    long id;

    public BusLineInfo getInfo() {
        return info;
    }

    public void setInfo(BusLineInfo info) {
        this.info = info;
    }

    public HashMap<String, List<BusLineInfo.Station>> getStation_list() {
        return station_list;
    }

    public void setStation_list(HashMap<String, List<BusLineInfo.Station>> station_list) {
        this.station_list = station_list;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HashMap<String, List<BusLineInfo.Step>> getRoute_list() {
        return route_list;
    }

    public void setRoute_list(HashMap<String, List<BusLineInfo.Step>> route_list) {
        this.route_list = route_list;
    }

    public HashMap<String, String> getReal_time() {
        return real_time;
    }

    public void setReal_time(HashMap<String, String> real_time) {
        this.real_time = real_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * The int direction becomes the map key, so direction 1 looks up "1" in all three maps. A
     * direction with no entry gives null lists and a null real_time. info and all three maps must
     * be non-null, or a NullPointerException escapes to the caller. If cloning fails, the stack
     * trace is printed and null is returned.
     */
    public BusLineInfo toBusLineInfo(int direction) {
        String directionStr = String.valueOf(direction);
        BusLineInfo info = null;
        try {
            info = this.getInfo().clone();
            info.setSourceType(BusLineInfo.SourceType.Galbevio);
            info.setStation_list(this.getStation_list().get(directionStr));
            info.setStep_list(this.getRoute_list().get(directionStr));
            info.setId(String.valueOf(this.getId()));
            info.setReal_time(this.getReal_time().get(directionStr));
            info.setType(this.getType());
            info.formatAllTimeString();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }
}
