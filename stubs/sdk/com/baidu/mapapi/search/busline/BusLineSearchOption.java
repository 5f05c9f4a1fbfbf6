// Stand-in for the Baidu search SDK's BusLineSearchOption.
package com.baidu.mapapi.search.busline;

public class BusLineSearchOption {
    String city, uid;

    public BusLineSearchOption city(String city) {
        this.city = city;
        return this;
    }

    public BusLineSearchOption uid(String uid) {
        this.uid = uid;
        return this;
    }
}
