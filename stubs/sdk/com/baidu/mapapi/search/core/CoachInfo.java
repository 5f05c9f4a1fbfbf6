// Stand-in for the Baidu search SDK's CoachInfo (the stand-in routes hold no coach steps).
package com.baidu.mapapi.search.core;

public class CoachInfo extends SerialParcelable {
}
