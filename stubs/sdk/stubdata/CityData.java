// The stand-ins' shared city data reader: loads the classpath resource /shanghai.json (stubs/data) once, for the SDK stand-ins and the replacement server.
package stubdata;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class CityData {
    public static class City {
        public long id;
        public String name, pinyin;
        public double latitude, longitude;
        public int transit_availability;
        public Map<String, String> real_time;
    }

    public static class Street {
        public String name, district;
        public double[] from, to;
        public int first_number, last_number;
    }

    public static class Station {
        public long id;
        public String name;
        public double latitude, longitude;
    }

    public static class Line {
        public long id;
        public String uid, name, type, bus_type, external_id, start_time, end_time;
        public int interval;
        public double speed, basic_price, max_price;
        public List<List<Long>> directions;
    }

    public static class Place {
        public String uid, name, address;
        public double latitude, longitude;
    }

    // a bike dock (capacity = docks) or a car park (capacity = lots)
    public static class Spot {
        public String id, name, service_time, phone, description;
        public double latitude, longitude;
        public int capacity;
    }

    public long city_id;
    public List<City> cities;
    public List<Street> streets;
    public List<Station> stations;
    public List<Line> lines;
    public List<Place> places;
    public List<Spot> bikes, parkings;
    public JsonArray events, competitions;

    private static CityData instance;

    public static synchronized CityData get() {
        if (instance == null) {
            try (Reader r = new InputStreamReader(CityData.class.getResourceAsStream("/shanghai.json"), Charset.forName("UTF-8"))) {
                instance = new Gson().fromJson(r, CityData.class);
            } catch (Exception e) {
                throw new IllegalStateException("cannot read /shanghai.json", e);
            }
        }
        return instance;
    }

    // great-circle (haversine) distance in metres
    public static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public Station station(long id) {
        for (Station s : stations) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    public Line line(long id) {
        for (Line l : lines) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    public Line lineByUid(String uid) {
        for (Line l : lines) {
            if (l.uid.equals(uid)) {
                return l;
            }
        }
        return null;
    }
}
