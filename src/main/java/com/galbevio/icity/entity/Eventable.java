/*
 * Contract for types that expose a long id plus start and end times held as strings.
 */
package com.galbevio.icity.entity;

public interface Eventable {
    String getStart_time();
    void setStart_time(String startTime);
    long getId();
    void setId(long id);
    String getEnd_time();
    void setEnd_time(String endTime);
}
