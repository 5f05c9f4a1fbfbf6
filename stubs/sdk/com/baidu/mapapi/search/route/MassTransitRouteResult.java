// Stand-in for the Baidu search SDK's MassTransitRouteResult: the route lines found (a mutable list).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class MassTransitRouteResult extends SearchResult {
    final List<MassTransitRouteLine> lines = new ArrayList<>();

    public List<MassTransitRouteLine> getRouteLines() {
        return lines;
    }
}
