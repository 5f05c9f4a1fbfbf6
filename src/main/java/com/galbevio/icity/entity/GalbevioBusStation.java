/*
 * Describes a bus station by its name, station type, alternate stop entries and connecting lines.
 * getAltLocationByStopId searches the alternate entries for a stop id. getDisplayString turns the
 * connecting lines into one text of unique line names separated by semicolons. toString returns
 * the bare name, which may be null.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GalbevioBusStation implements Serializable{
    String name;
    String station_type;
    List<AltInfoStation> alt;
    List<ConnectingLine> connecting_lines;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStation_type() {
        return station_type;
    }

    public void setStation_type(String station_type) {
        this.station_type = station_type;
    }

    public List<AltInfoStation> getAlt() {
        return alt;
    }

    public void setAlt(List<AltInfoStation> alt) {
        this.alt = alt;
    }

    public List<ConnectingLine> getConnecting_lines() {
        return connecting_lines;
    }

    public void setConnecting_lines(List<ConnectingLine> connecting_lines) {
        this.connecting_lines = connecting_lines;
    }


    /**
     * One alternate stop entry: a numeric id together with a coordinate array.
     */
    public static class AltInfoStation implements Serializable{
        long id;
        double[] location;

        public double[] getLocation() {
            return location;
        }

        public void setLocation(double[] location) {
            this.location = location;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }

    /**
     * 根据StopId返回对应的栈位置
     */
    public static AltInfoStation getAltLocationByStopId(GalbevioBusStation stopInfo, long stopId) {
        // Returns the first alt entry whose id equals stopId. It returns null when stopInfo is
        // null, stopId is negative, alt is null, or no entry matches.
        AltInfoStation ret = null;
        if (stopInfo != null && stopId >= 0) {
            if (stopInfo != null && stopInfo.getAlt() != null) {
                for (AltInfoStation stack : stopInfo.getAlt()) {
                    if (stack.getId() == stopId) {
                        ret = stack;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        // Returns the name as it is, so this gives null when no name is set.
        return getName();
    }

    public String getDisplayString(){
        // Lines named A, B, A produce "A;B". A null or empty line list produces "".
        StringBuffer description = new StringBuffer();
        List<ConnectingLine> lines = getConnecting_lines();
        if (lines != null){
            // LinkedHashSet drops repeated names but keeps the order in which each name first
            // appears.
            Set<String> lineSet = new LinkedHashSet<>();
            for(ConnectingLine line : lines){
                lineSet.add(line.getName());
            }
            if (!lineSet.isEmpty()){
                for(String name: lineSet){
                    description.append(name);
                    description.append(';');
                }
                // Removes the separator left after the last name, since each name is appended
                // together with a ';'.
                if (description.length() > 0 && description.charAt(description.length() -1) == ';'){
                    description.deleteCharAt(description.length() -1);
                }
            }
        }
        return description.toString();
    }

}
