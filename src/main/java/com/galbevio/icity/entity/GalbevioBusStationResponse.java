/*
 * Response whose result field holds bus stations, read through getStations. getResult is not
 * overridden here, so it still returns null.
 */
package com.galbevio.icity.entity;

import java.util.List;

public class GalbevioBusStationResponse extends GalbevioResponse {
    List<GalbevioBusStation> result;

    public List<GalbevioBusStation> getStations() {
        return result;
    }
}
