/*
 * Response whose result field holds the bike stations. It overrides the base getResult, which
 * returns null, so the list can be read generically.
 */
package com.galbevio.icity.entity;

import java.util.List;

public class GalbevioBikeStationResponse extends GalbevioResponse {
    List<GalbevioBikeStation> result;

    @Override
    public List<GalbevioBikeStation> getResult() {
        return result;
    }
}
