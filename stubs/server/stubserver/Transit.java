// Stand-in for the transit part of the app's backend and for the SHB and XXG real-time services:
// city list and header, stations / bikes / parkings inside the asked box, lines with their stops,
// POI search, and buses worked out from each line's timetable (interval, speed) and the clock.
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubdata.CityData;

import static stubserver.ReplacementServer.m;

/**
 * Unlike live services, which report what vehicles and docks send, every real-time figure here is
 * computed. Bus positions come from departures spaced by the line's interval and a constant speed
 * along straight lines between stops. Bike and free-lot counts come from the spot id's hash plus
 * the current minute, taken modulo capacity + 1. So one request repeated within the same minute
 * gets the same numbers.
 */
final class Transit {
    private static final CityData D = CityData.get();

    static Object header(ReplacementServer.Req r) {
        String c = r.param("c_id");
        if (c == null || !c.matches("\\d+")) {
            List<Object> cities = new ArrayList<>();
            for (CityData.City city : D.cities) {
                cities.add(m("id", city.id, "name", city.name, "pinyin", city.pinyin, "latitude", city.latitude,
                        "longitude", city.longitude, "transit_availability", city.transit_availability));
            }
            return m("status", 200, "result", cities);
        }
        for (CityData.City city : D.cities) {
            if (String.valueOf(city.id).equals(c)) {
                return m("status", 200, "result", m("city_id", city.id, "city_name", city.name, "pinyin", city.pinyin,
                        "location", new double[]{city.latitude, city.longitude}, "transit_availability", city.transit_availability,
                        "configuration", m(), "real_time", m("active_api", city.real_time, "expiration", "86400",
                                "update-time", ReplacementServer.format(ReplacementServer.now()), "url", m())));
            }
        }
        return ReplacementServer.status(404);
    }

    static Object busStations(ReplacementServer.Req r) {
        Map<String, List<CityData.Station>> groups = new LinkedHashMap<>();
        if (here(r)) {
            for (CityData.Station s : byDistance(r.num(1), r.num(2))) {
                if (r.inBox(1, s.latitude, s.longitude)) {
                    group(groups, s);
                }
            }
        }
        return m("status", 200, "result", stations(groups));
    }

    static Object line(ReplacementServer.Req r) {
        CityData.Line l = here(r) ? D.line((long) r.num(1)) : null;
        if (l == null) {
            return m("status", 404, "result", m("error", "no such line"));
        }
        Map<String, Object> routes = new LinkedHashMap<>();
        Map<String, Object> stops = new LinkedHashMap<>();
        Map<String, Object> realTime = new LinkedHashMap<>();
        for (int d = 0; d < l.directions.size(); d++) {
            String key = String.valueOf(direction(l, d));
            List<Long> ids = l.directions.get(d);
            double[] cum = cumulative(ids);
            List<Object> route = new ArrayList<>();
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                CityData.Station s = D.station(ids.get(i));
                list.add(m("latitude", s.latitude, "longitude", s.longitude, "stop_name", s.name, "stopid", String.valueOf(s.id),
                        "stop_id", s.id, "distanceToSp", Math.round(cum[i]), "idx", i + 1));
                int parts = i + 1 < ids.size() ? (int) Math.max(1, Math.ceil((cum[i + 1] - cum[i]) / 100)) : 1;
                for (int p = 0; p < parts; p++) {
                    double[] at = pointAt(ids, cum, cum[i] + (i + 1 < ids.size() ? (cum[i + 1] - cum[i]) * p / parts : 0));
                    route.add(m("latitude", at[0], "longitude", at[1]));
                }
            }
            routes.put(key, route);
            stops.put(key, list);
            realTime.put(key, "lineId=" + l.external_id + ";direction=" + d);
        }
        return m("status", 200, "result", m("id", l.id, "name", l.name, "type", l.bus_type, "info", info(l),
                "route_list", routes, "station_list", stops, "real_time", realTime));
    }

    static Object poi(ReplacementServer.Req r) {
        String key = r.arg(1) == null ? "" : r.arg(1).trim().toLowerCase();
        List<Object> lines = new ArrayList<>();
        Map<String, List<CityData.Station>> groups = new LinkedHashMap<>();
        if (here(r) && !key.isEmpty()) {
            for (CityData.Line l : D.lines) {
                if (l.name.toLowerCase().contains(key)) {
                    lines.add(m("id", l.id, "name", l.name, "type", l.bus_type, "info", info(l)));
                }
            }
            for (CityData.Station s : D.stations) {
                if (s.name.toLowerCase().contains(key)) {
                    group(groups, s);
                }
            }
        }
        return m("status", 200, "result", m("lines", lines, "stations", stations(groups)));
    }

    static Object bikeStations(ReplacementServer.Req r) {
        return m("status", 200, "result", spots(r, D.bikes));
    }

    static Object parkingStations(ReplacementServer.Req r) {
        return m("status", 200, "result", spots(r, D.parkings));
    }

    static Object bikeDetails(ReplacementServer.Req r) {
        return m("status", 200, "result", details(r, D.bikes, true));
    }

    /** A bare map id -> station, no status wrapper (the app reads it so). */
    static Object parkingDetails(ReplacementServer.Req r) {
        return details(r, D.parkings, false);
    }

    private static List<Object> spots(ReplacementServer.Req r, List<CityData.Spot> all) {
        List<Object> out = new ArrayList<>();
        for (CityData.Spot s : here(r) ? all : Collections.<CityData.Spot>emptyList()) {
            if (r.inBox(1, s.latitude, s.longitude)) {
                out.add(place(s));
            }
        }
        return out;
    }

    /** The spots of id_list with their live numbers: bikes and free docks, or lots and free lots. */
    private static Map<String, Object> details(ReplacementServer.Req r, List<CityData.Spot> all, boolean bikes) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String id : here(r) ? r.arg(1).split(",") : new String[0]) {
            for (CityData.Spot s : all) {
                if (s.id.equals(id.trim())) {
                    int n = load(s.id, s.capacity);
                    Map<String, Object> o = place(s);
                    o.put("rt_data", bikes ? m("docks", String.valueOf(s.capacity - n), "bikes", String.valueOf(n)) : m("total", s.capacity, "available", n));
                    out.put(s.id, o);
                }
            }
        }
        return out;
    }

    /** ICT: the line by name, the stop by name, direction bit 0 picks the trip. */
    static Object ict(ReplacementServer.Req r) {
        List<Map<String, Object>> info = new ArrayList<>();
        CityData.Line l = here(r) ? byName(r.arg(1)) : null;
        if (l != null) {
            int d = (int) r.num(3) & 1;
            int target = -1;
            for (int i = 0; i < l.directions.get(d).size() && target < 0; i++) {
                target = D.station(l.directions.get(d).get(i)).name.equals(r.arg(2)) ? i : -1;
            }
            info = buses(l, d, target);
        }
        return m("status", 200, "info", info);
    }

    /** XXG: the line by external id (or name), the trip by route index, the stop by its id. */
    static Object xxg(ReplacementServer.Req r) {
        List<Map<String, Object>> cars = new ArrayList<>();
        CityData.Line l = byExternal(r.param("lineid"), r.param("name"));
        if (l != null) {
            int d = (int) number(r.param("direction")) & 1;
            cars = buses(l, d, l.directions.get(d).indexOf((long) number(r.param("stopid"))));
        }
        return m("cars", cars);
    }

    /** SHB: the line by external id, forward = direction 0, stopid = 1-based stop index; XML. */
    static Object shb(ReplacementServer.Req r) {
        StringBuilder x = new StringBuilder("<result><cars>");
        CityData.Line l = byExternal(r.param("lineid"), null);
        if (l != null) {
            int d = "false".equals(r.param("direction")) ? 1 : 0;
            for (Map<String, Object> bus : buses(l, d, (int) number(r.param("stopid")) - 1)) {
                x.append("<car>");
                for (String k : new String[]{"terminal", "stopdis", "distance", "time", "vehicle"}) {
                    x.append('<').append(k).append('>').append(bus.get(k)).append("</").append(k).append('>');
                }
                x.append("</car>");
            }
        }
        x.append("</cars></result>");
        return new ReplacementServer.Raw("text/xml; charset=UTF-8", x.toString().getBytes(ReplacementServer.UTF8));
    }

    /**
     * Up to three buses that will still reach stop {@code target}: trips leave the first stop every
     * interval seconds from start_time to end_time (Shanghai time) and run at speed m/s.
     */
    static List<Map<String, Object>> buses(CityData.Line l, int d, int target) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Long> ids = l.directions.get(d);
        if (target < 0 || target >= ids.size()) {
            return out;
        }
        double[] cum = cumulative(ids);
        Calendar c = Calendar.getInstance(ReplacementServer.ZONE);
        c.setTimeInMillis(ReplacementServer.now());
        double t = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
        double reach = cum[target] / l.speed;
        int start = seconds(l.start_time);
        for (int k = 0; start + k * l.interval <= seconds(l.end_time) && out.size() < 3; k++) {
            int dep = start + k * l.interval;
            if (dep + reach <= t) {
                continue;
            }
            double run = Math.max(0, t - dep) * l.speed;
            int passed = 0;
            while (passed + 1 < ids.size() && cum[passed + 1] <= run) {
                passed++;
            }
            double[] at = pointAt(ids, cum, run);
            String car = String.format("%s-%02d", l.external_id, k % 99 + 1);
            out.add(m("terminal", car, "plate", String.format("沪A%05d", (l.id * 1000 + k) % 100000),
                    "stopdis", String.valueOf(target - passed), "distance", String.valueOf(Math.round(cum[target] - run)),
                    "time", String.valueOf(Math.round(dep + reach - t)), "vehicle", car,
                    "latitude", at[0], "longitude", at[1], "velocity", dep <= t ? l.speed : 0.0));
        }
        return out;
    }

    private static Map<String, Object> info(CityData.Line l) {
        List<Long> ids = l.directions.get(0);
        return m("departure_station", D.station(ids.get(0)).name, "arrival_station", D.station(ids.get(ids.size() - 1)).name,
                "departure_start_time", l.start_time, "departure_end_time", l.end_time,
                "arrival_start_time", l.start_time, "arrival_end_time", l.end_time,
                "basic_price", price(l.basic_price), "max_price", price(l.max_price), "type", l.bus_type, "id", String.valueOf(l.id));
    }

    private static List<Object> stations(Map<String, List<CityData.Station>> groups) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<CityData.Station>> g : groups.entrySet()) {
            String type = g.getKey().substring(0, g.getKey().indexOf('|'));
            List<Object> alt = new ArrayList<>();
            List<Object> lines = new ArrayList<>();
            for (CityData.Station s : g.getValue()) {
                alt.add(m("id", s.id, "location", new double[]{s.latitude, s.longitude}));
                for (CityData.Line l : D.lines) {
                    for (int d = 0; d < l.directions.size() && l.bus_type.equals(type); d++) {
                        List<Long> ids = l.directions.get(d);
                        int i = ids.indexOf(s.id);
                        if (i >= 0 && i < ids.size() - 1) {
                            lines.add(m("id", l.id, "name", l.name, "bus_type", l.bus_type, "direction", direction(l, d),
                                    "real_time", "lineId=" + l.external_id + ";stopId=" + s.id, "station_index", i + 1, "stop_id", s.id,
                                    "departure", D.station(ids.get(0)).name, "terminal", D.station(ids.get(ids.size() - 1)).name,
                                    "next_stop", D.station(ids.get(i + 1)).name, "start_time", l.start_time, "end_time", l.end_time));
                        }
                    }
                }
            }
            out.add(m("name", g.getValue().get(0).name, "station_type", type, "alt", alt, "connecting_lines", lines));
        }
        return out;
    }

    /** Stops are grouped by name and the type of the lines serving them (a metro and a bus stop of one name stay apart). */
    private static void group(Map<String, List<CityData.Station>> groups, CityData.Station s) {
        for (CityData.Line l : D.lines) {
            for (List<Long> ids : l.directions) {
                if (ids.contains(s.id)) {
                    String key = l.bus_type + "|" + s.name;
                    if (!groups.containsKey(key)) {
                        groups.put(key, new ArrayList<CityData.Station>());
                    }
                    groups.get(key).add(s);
                    return;
                }
            }
        }
    }

    /** Bit 0 the trip, bit 2 real time (the city's header names an interface for the bus type), bits 3+ the route index. */
    private static int direction(CityData.Line l, int d) {
        boolean realTime = false;
        for (CityData.City c : D.cities) {
            realTime |= c.id == D.city_id && c.real_time.containsKey(l.bus_type);
        }
        return d | (realTime ? 4 : 0) | d << 3;
    }

    private static Map<String, Object> place(CityData.Spot s) {
        return m("id", s.id, "name", s.name, "location", new double[]{s.latitude, s.longitude},
                "info", m("service_time", s.service_time, "phone", s.phone, "description", s.description));
    }

    /** Bikes at a dock / free lots: a number that moves with the minute. */
    private static int load(String id, int capacity) {
        return (int) Math.floorMod(id.hashCode() * 7L + ReplacementServer.now() / 60000, capacity + 1L);
    }

    private static boolean here(ReplacementServer.Req r) {
        return String.valueOf(D.city_id).equals(r.arg(0));
    }

    private static List<CityData.Station> byDistance(final double lat, final double lng) {
        List<CityData.Station> list = new ArrayList<>(D.stations);
        Collections.sort(list, new Comparator<CityData.Station>() {
            @Override
            public int compare(CityData.Station a, CityData.Station b) {
                return Double.compare(CityData.metres(lat, lng, a.latitude, a.longitude), CityData.metres(lat, lng, b.latitude, b.longitude));
            }
        });
        return list;
    }

    private static CityData.Line byName(String name) {
        for (CityData.Line l : D.lines) {
            if (l.name.equals(name)) {
                return l;
            }
        }
        return null;
    }

    private static CityData.Line byExternal(String externalId, String name) {
        for (CityData.Line l : D.lines) {
            if (l.external_id.equals(externalId)) {
                return l;
            }
        }
        return byName(name);
    }

    private static double[] cumulative(List<Long> ids) {
        double[] cum = new double[ids.size()];
        for (int i = 1; i < ids.size(); i++) {
            CityData.Station a = D.station(ids.get(i - 1));
            CityData.Station b = D.station(ids.get(i));
            cum[i] = cum[i - 1] + CityData.metres(a.latitude, a.longitude, b.latitude, b.longitude);
        }
        return cum;
    }

    private static double[] pointAt(List<Long> ids, double[] cum, double run) {
        int j = 0;
        while (j + 2 < ids.size() && cum[j + 1] <= run) {
            j++;
        }
        CityData.Station a = D.station(ids.get(j));
        CityData.Station b = D.station(ids.get(Math.min(j + 1, ids.size() - 1)));
        double f = cum.length > 1 && cum[j + 1] > cum[j] ? Math.min(1, (run - cum[j]) / (cum[j + 1] - cum[j])) : 0;
        return new double[]{a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f};
    }

    private static int seconds(String hhmm) {
        int v = Integer.parseInt(hhmm);
        return v / 100 * 3600 + v % 100 * 60;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String price(double p) {
        return p == Math.rint(p) ? String.valueOf((long) p) : String.valueOf(p);
    }
}
