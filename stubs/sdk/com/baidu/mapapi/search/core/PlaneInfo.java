// Stand-in for the Baidu search SDK's PlaneInfo (the stand-in routes hold no plane steps).
package com.baidu.mapapi.search.core;

public class PlaneInfo extends SerialParcelable {
}
