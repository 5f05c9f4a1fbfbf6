// Stand-in for the Baidu search SDK's BusLineSearch (a server): a uid "<line uid>[/<direction>]" from PoiSearch gives that
// direction's stops and path from the city data; the result is posted to the main looper.
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityServer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubdata.CityData;

public class BusLineSearch {
    private OnGetBusLineSearchResultListener listener;
    private volatile boolean destroyed;

    public static BusLineSearch newInstance() {
        return new BusLineSearch();
    }

    public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchBusLine(BusLineSearchOption option) {
        final BusLineResult result = new BusLineResult();
        String uid = option.uid == null ? "" : option.uid;
        int slash = uid.lastIndexOf('/');
        CityData.Line line = CityServer.data().lineByUid(slash < 0 ? uid : uid.substring(0, slash));
        int dir = slash < 0 ? 0 : Integer.parseInt(uid.substring(slash + 1));
        if (line == null || dir >= line.directions.size()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            CityData d = CityServer.data();
            result.stations = new ArrayList<>();
            List<LatLng> path = new ArrayList<>();
            for (long id : line.directions.get(dir)) {
                LatLng ll = CityServer.at(id);
                result.stations.add(new BusLineResult.BusStation(ll, d.station(id).name));
                path.add(ll);
            }
            result.steps = Collections.singletonList(new BusLineResult.BusStep(path));
            result.startTime = line.start_time;
            result.endTime = line.end_time;
            result.basePrice = (float) line.basic_price;
        }
        CityServer.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetBusLineResult(result);
                }
            }
        });
        // This is always true here, even for an unknown uid; the not-found case reaches the caller
        // only through the listener's result.
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
