/*
 * Contract for objects that report a longitude and latitude as doubles.
 */
package com.galbevio.icity.entity;

public interface Locationable {
    double getLongitude();

    double getLatitude();
}
