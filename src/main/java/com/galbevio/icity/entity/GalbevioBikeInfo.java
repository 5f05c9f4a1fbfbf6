/*
 * Holds a station's service hours, phone and description as plain strings. The class has no
 * setters, so the fields are filled from outside, such as by deserialization or same-package code.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

/**
 * Static info of a bike or parking station.
 */
public class GalbevioBikeInfo implements Serializable {
    String service_time;
    String phone;
    String description;

    public String getService_time() {
        return service_time;
    }

    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }
}
