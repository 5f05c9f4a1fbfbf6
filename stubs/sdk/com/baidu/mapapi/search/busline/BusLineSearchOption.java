// Stand-in for the Baidu search SDK's BusLineSearchOption (the line's uid alone names it; the city is not needed).
package com.baidu.mapapi.search.busline;

public class BusLineSearchOption {
    String uid;

    /**
     * City ignored here; Baidu's search needs it.
     */
    public BusLineSearchOption city(String city) {
        return this;
    }

    public BusLineSearchOption uid(String uid) {
        this.uid = uid;
        return this;
    }
}
