// Stand-in for the Baidu search SDK's PoiInfo: one place, stop or line found by PoiSearch.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public enum POITYPE { POINT, BUS_STATION, BUS_LINE, SUBWAY_STATION, SUBWAY_LINE }

    public String name;
    public String uid;
    public String address;
    public String city;
    public POITYPE type;
    public LatLng location;
}
