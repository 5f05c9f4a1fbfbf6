// Stand-in for the Baidu search SDK's TransitRouteResult (never requested by the app; listener argument type only).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
