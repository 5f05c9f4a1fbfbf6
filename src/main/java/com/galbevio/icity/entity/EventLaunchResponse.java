/*
 * Holds a list of EventLaunch objects in result, read and replaced through its accessors.
 */
package com.galbevio.icity.entity;

import java.util.List;

public class EventLaunchResponse {
    List<EventLaunch> result;

    public List<EventLaunch> getResult() {
        return result;
    }

    public void setResult(List<EventLaunch> result) {
        this.result = result;
    }
}
