/*
 * Wraps a map of bike stations keyed by string, and exposes it as the typed result of the
 * GalbevioResponse base.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.HashMap;

public class GalbevioBikeStationDetailResp extends GalbevioResponse implements Serializable {
    HashMap<String,GalbevioBikeStation> result;

    /**
     * Narrows the base class's result to the station map. The map is returned as stored, not
     * copied.
     */
    @Override
    public HashMap<String, GalbevioBikeStation> getResult() {
        return result;
    }

    public void setResult(HashMap<String, GalbevioBikeStation> result) {
        this.result = result;
    }

}
