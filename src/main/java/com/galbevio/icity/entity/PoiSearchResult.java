/*
 * Pairs the matching lines and stations for one search. Both lists start null and have no setters,
 * so they are filled from outside, and either may still be null if never filled.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Lines and stations of the city whose names match a search keyword.
 */
public class PoiSearchResult implements Serializable {
    List<PoiLine> lines;
    List<GalbevioBusStation> stations;

    public List<PoiLine> getLines() {
        return lines;
    }

    public List<GalbevioBusStation> getStations() {
        return stations;
    }

    /**
     * A matching line with its id, name, a type string and its BusLineInfo. Serializable so it can
     * be passed along with the enclosing result.
     */
    public static class PoiLine implements Serializable {
        long id;
        String name;
        String type;
        BusLineInfo info;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public BusLineInfo getInfo() {
            return info;
        }
    }
}
