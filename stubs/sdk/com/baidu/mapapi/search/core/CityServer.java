// Stand-in helper (no Baidu counterpart): the local replacement for Baidu's search servers shared by the search and
// location stand-ins; it answers from the city data (stubdata.CityData) and posts callbacks to the main looper.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import stubdata.CityData;

public final class CityServer {
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static CityData data() {
        return CityData.get();
    }

    public static String cityName() {
        for (CityData.City c : data().cities) {
            if (c.id == data().city_id) {
                return c.name;
            }
        }
        return null;
    }

    // "上海" and "上海市" both name the data's city
    public static boolean inCity(String city) {
        return city != null && !city.isEmpty() && cityName().startsWith(city);
    }

    public static LatLng at(long stationId) {
        CityData.Station s = data().station(stationId);
        return new LatLng(s.latitude, s.longitude);
    }

    public static double distance(LatLng a, LatLng b) {
        return CoordUtil.getDistance(CoordUtil.ll2point(a), CoordUtil.ll2point(b));
    }

    public static boolean isSubwayStop(long stationId) {
        for (CityData.Line l : data().lines) {
            if ("subway".equals(l.type) && l.directions.get(0).contains(stationId)) {
                return true;
            }
        }
        return false;
    }

    // nearest city of the list; inside the data's city also district, nearest street and a number along it
    public static ReverseGeoCodeResult.AddressComponent address(LatLng p) {
        CityData d = data();
        ReverseGeoCodeResult.AddressComponent a = new ReverseGeoCodeResult.AddressComponent();
        CityData.City city = null;
        for (CityData.City c : d.cities) {
            if (city == null || distance(p, new LatLng(c.latitude, c.longitude)) < distance(p, new LatLng(city.latitude, city.longitude))) {
                city = c;
            }
        }
        a.city = city.name;
        a.district = a.street = a.streetNumber = "";
        if (city.id != d.city_id) {
            return a;
        }
        double best = Double.MAX_VALUE, cos = Math.cos(Math.toRadians(p.latitude));
        for (CityData.Street s : d.streets) {
            double ax = s.from[1] * cos, ay = s.from[0], bx = s.to[1] * cos, by = s.to[0];
            double px = p.longitude * cos, py = p.latitude, len2 = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * (bx - ax) + (py - ay) * (by - ay)) / len2));
            double dist = Math.hypot(px - ax - t * (bx - ax), py - ay - t * (by - ay));
            if (dist < best) {
                best = dist;
                a.district = s.district;
                a.street = s.name;
                a.streetNumber = (s.first_number + (int) Math.round(t * (s.last_number - s.first_number))) + "号";
            }
        }
        return a;
    }
}
