package com.galbevio.icity.entity;

import java.util.List;

/**
 * Real-time buses of one line at one station (ICT interface), in JSON key "info".
 */
public class GalbevioRealTimeResponse extends GalbevioResponse {
    /**
     * Read from the key "info", not "result"; getResult stays null for this type.
     */
    List<RealTimeBus> info;

    public List<RealTimeBus> getInfo() {
        return info;
    }
}
