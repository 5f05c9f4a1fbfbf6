// Stand-in for the Baidu search SDK's BusInfo: the line ridden in a transit step (type 0 bus, 1 metro).
package com.baidu.mapapi.search.core;

public class BusInfo extends SerialParcelable {
    public static final Creator<BusInfo> CREATOR = creator(BusInfo.class);

    private final String name, departureStation, arriveStation;
    private final int type, stopNum;

    public BusInfo(String name, int type, String departureStation, String arriveStation, int stopNum) {
        this.name = name;
        this.type = type;
        this.departureStation = departureStation;
        this.arriveStation = arriveStation;
        this.stopNum = stopNum;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getDepartureStation() {
        return departureStation;
    }

    public String getArriveStation() {
        return arriveStation;
    }

    public int getStopNum() {
        return stopNum;
    }
}
