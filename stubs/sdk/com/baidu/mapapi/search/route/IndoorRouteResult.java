// Stand-in for the Baidu search SDK's IndoorRouteResult (never requested by the app; listener argument type only).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
