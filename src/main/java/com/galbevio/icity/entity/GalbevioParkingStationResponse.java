/*
 * Response whose result field holds parking stations, read through getStations. getResult is not
 * overridden, so it returns null.
 */
package com.galbevio.icity.entity;

import java.util.List;

public class GalbevioParkingStationResponse extends GalbevioResponse {
    List<GalbevioParkingStation> result;

    public List<GalbevioParkingStation> getStations() {
        return result;
    }
}
