// Stand-in for the Baidu map SDK's MapPoi: the (never delivered) map label argument of onMapPoiClick.
package com.baidu.mapapi.map;

/**
 * Empty here; Baidu's MapPoi carries name, position and uid.
 */
public class MapPoi {
}
