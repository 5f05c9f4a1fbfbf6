/*
 * Carries a list of RealTimeBus entries in the cars field.
 */
package com.galbevio.icity.entity;

import java.util.List;

public class XXGResponse {
    List<RealTimeBus> cars;

    public List<RealTimeBus> getCars() {
        return cars;
    }

    public void setCars(List<RealTimeBus> cars) {
        this.cars = cars;
    }

}
