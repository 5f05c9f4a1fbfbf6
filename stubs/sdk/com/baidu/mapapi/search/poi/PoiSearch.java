// Stand-in for the Baidu search SDK's PoiSearch (a server): searchInCity finds, in the city data, the lines (one entry per
// direction, uid "<line uid>/<direction>"), stops and places whose name contains the keyword; the result is posted to the main looper.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityServer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

import stubdata.CityData;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private volatile boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the Baidu SDK, which sends the query to its servers, this search runs on the local
     * city data and returns true even for an unknown city or an empty keyword. In those cases the
     * listener gets RESULT_NOT_FOUND. Results are cut to pageCapacity, and no later pages or total
     * counts are available.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        final PoiResult result = new PoiResult();
        String kw = option.keyword;
        if (CityServer.inCity(option.city) && kw != null && !kw.isEmpty()) {
            CityData d = CityServer.data();
            for (CityData.Line l : d.lines) {
                for (int dir = 0; l.name.contains(kw) && dir < l.directions.size(); dir++) {
                    List<Long> stops = l.directions.get(dir);
                    String ends = d.station(stops.get(0)).name + "-" + d.station(stops.get(stops.size() - 1)).name;
                    add(result, "subway".equals(l.type) ? PoiInfo.POITYPE.SUBWAY_LINE : PoiInfo.POITYPE.BUS_LINE,
                            l.uid + "/" + dir, l.name, ends, CityServer.at(stops.get(0)));
                }
            }
            for (CityData.Station s : d.stations) {
                if (s.name.contains(kw)) {
                    StringBuilder lines = new StringBuilder();
                    for (CityData.Line l : d.lines) {
                        if (l.directions.get(0).contains(s.id)) {
                            lines.append(lines.length() > 0 ? ";" : "").append(l.name);
                        }
                    }
                    add(result, CityServer.isSubwayStop(s.id) ? PoiInfo.POITYPE.SUBWAY_STATION : PoiInfo.POITYPE.BUS_STATION,
                            "station-" + s.id, s.name, lines.toString(), new LatLng(s.latitude, s.longitude));
                }
            }
            for (CityData.Place p : d.places) {
                if (p.name.contains(kw)) {
                    add(result, PoiInfo.POITYPE.POINT, p.uid, p.name, p.address, new LatLng(p.latitude, p.longitude));
                }
            }
        }
        while (result.pois.size() > option.pageCapacity) {
            result.pois.remove(result.pois.size() - 1);
        }
        result.error = result.pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        CityServer.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    private static void add(PoiResult result, PoiInfo.POITYPE type, String uid, String name, String address, LatLng location) {
        PoiInfo poi = new PoiInfo();
        poi.type = type;
        poi.uid = uid;
        poi.name = name;
        poi.address = address;
        poi.city = CityServer.cityName();
        poi.location = location;
        result.pois.add(poi);
    }
}
