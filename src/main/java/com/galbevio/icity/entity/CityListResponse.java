/*
 * Response wrapper that returns its payload as a list of GalbevioCity through the overridden
 * getResult.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.List;

public class CityListResponse extends GalbevioResponse implements Serializable {
    List<GalbevioCity> result;

    @Override
    public List<GalbevioCity> getResult() {
        return result;
    }

    public void setResult(List<GalbevioCity> result) {
        this.result = result;
    }
}
