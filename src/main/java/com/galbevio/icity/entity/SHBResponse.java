/*
 * Simple XML root for a result element whose cars list is deserialized into RealTimeBus entries.
 */
package com.galbevio.icity.entity;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="result")
public class SHBResponse {

    @ElementList(name="cars")
    List<RealTimeBus> cars;

    public List<RealTimeBus> getCars() {
        return cars;
    }

    public void setCars(List<RealTimeBus> cars) {
        this.cars = cars;
    }
}
