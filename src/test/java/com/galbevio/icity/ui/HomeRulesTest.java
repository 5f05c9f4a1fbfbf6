/*
 * Checks how CarManager turns a list of nearby stations into named line groups, and its cache of
 * real-time requests, using stations parsed by Gson from a compact JSON string. Switches in
 * GalbevioSettings, the favourite stored through FavouriteManager and the didi_enable flag in
 * ICityConfigManager all change what processLine returns, and each stays set for the later calls
 * in the test, so the order of the toggles matters. The last test draws real-time buses with
 * LineDetailRealTimeBusOverlayManager on a launched home page and taps a marker through its click
 * handler.
 */
package com.galbevio.icity.ui;

import android.graphics.Color;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.R;
import com.galbevio.icity.TestSupport;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.maputil.LineDetailRealTimeBusOverlayManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest extends TestSupport {

    /** Stops 0 m (20路 twice), 111 m (metro), 222 m (20路 twice, 71路) and 555 m (20路) north of the centre. */
    private static List<GalbevioBusStation> stations() {
        // Gson's lenient parsing accepts the unquoted keys and single quotes; the stops sit 0.001,
        // 0.002 and 0.005 degrees of latitude north of 31.2365, which at roughly 111 m per 0.001
        // degree gives the distances in the comment above.
        String json = "[{name:'近站',alt:[{id:1,location:[31.2365,121.48]}],connecting_lines:[" + line(20, 1) + "," + line(20, 1) + "]},"
                + "{name:'地铁站',alt:[{id:4,location:[31.2375,121.48]}],connecting_lines:[{id:1,name:'地铁1号线',bus_type:'地铁',stop_id:4}]},"
                + "{name:'中站',alt:[{id:2,location:[31.2385,121.48]}],connecting_lines:[" + line(20, 2) + "," + line(20, 2) + "," + line(71, 2) + "]},"
                + "{name:'远站',alt:[{id:3,location:[31.2415,121.48]}],connecting_lines:[" + line(20, 3) + "]}]";
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // GalbevioBusStation objects rather than maps.
        return new Gson().fromJson(json, new TypeToken<List<GalbevioBusStation>>() { }.getType());
    }

    private static String line(int id, int stop) {
        // A bus line is named from its id, so line(20, 2) gives name 20路 at stop_id 2; type and
        // direction are the same for every line built here.
        return "{id:" + id + ",name:'" + id + "路',bus_type:'公交',direction:4,stop_id:" + stop + "}";
    }

    /**
     * Renders each line as name@stop, for example 20路@1, so a group compares as a plain list of
     * strings.
     */
    private static List<String> names(List<? extends ConnectingLine> lines) {
        List<String> out = new ArrayList<>();
        for (ConnectingLine line : lines) {
            out.add(line.getName() + "@" + line.getStop_id());
        }
        return out;
    }

    @Test
    public void nearbyLinesAreGroupedByNameSortedFavouritesFirstAndCutToFour() {
        // The static last location is put on the nearest stop, the centre the distances above are
        // counted from.
        HomePageActivity.lastLocation = new LatLng(31.2365, 121.48);
        CarManager cars = CarManager.getInstance();
        // Taxi is switched off first so no taxi group appears among the first keys.
        GalbevioSettings.setTaxiEnable(false);
        List<GalbevioBusStation> stations = stations();
        ConnectingLine favourite = stations.get(2).getConnecting_lines().get(2);
        // The favourite is the 71路 line at the 222 m stop; its station is set before it is
        // collected for city 310000.
        favourite.setStation(stations.get(2));
        FavouriteManager.getInstance().collectLine(favourite, 310000);
        Map<String, SelectableList<ConnectingLine>> lines = cars.processLine(stations);
        // The favourite's group comes first though 20路 has a nearer stop; the metro group comes
        // last.
        assertEquals(Arrays.asList("71路", "20路", "地铁1号线"), new ArrayList<>(lines.keySet()));
        // The 20路 group keeps the two lines at each of the two nearest stops and drops 20路@3 at
        // 555 m, four in all.
        assertEquals(Arrays.asList("20路@1", "20路@1", "20路@2", "20路@2"), names(lines.get("20路")));

        GalbevioSettings.setMetroEnable(false);
        // A fresh station list is parsed for each call; with metro off only the two bus groups
        // remain.
        assertEquals(Arrays.asList("71路", "20路"), new ArrayList<>(cars.processLine(stations()).keySet()));
        GalbevioSettings.setBusEnable(false);
        GalbevioSettings.setMetroEnable(true);
        // With bus off and metro on only the metro group remains, the favourite 71路 included in
        // what is dropped.
        assertEquals(Arrays.asList("地铁1号线"), new ArrayList<>(cars.processLine(stations()).keySet()));

        // the taxi row: DiDi as the config allows, then ShenZhou
        GalbevioSettings.setTaxiEnable(true);
        // The taxi group is keyed by WANG_YUE_CHE and holds DiDi, then ShenZhou, both with stop id
        // 0.
        assertEquals(Arrays.asList("滴滴出行@0", "神州专车@0"), names(cars.processLine(stations()).get(CarManager.WANG_YUE_CHE)));
        ICityConfigManager.getInstance().setModelAvailable("didi_enable", false);
        // Turning the didi_enable config off removes DiDi and leaves ShenZhou alone.
        assertEquals(Arrays.asList("神州专车@0"), names(cars.processLine(stations()).get(CarManager.WANG_YUE_CHE)));

        // a line's real time is asked for once until the cache is cleared (a new list)
        ConnectingLine line = stations().get(0).getConnecting_lines().get(0);
        assertTrue(cars.isLineNeedToSendBroadcast(line));
        cars.sendFetchLineBroadcast(line);
        // Sending the fetch broadcast marks the line as asked for, so a second check says no.
        assertFalse(cars.isLineNeedToSendBroadcast(line));
        cars.clearCache();
        assertTrue(cars.isLineNeedToSendBroadcast(line));
    }

    @Test
    public void realTimeBusPopupNamesTheBusWhoseMarkerWasTapped() {
        HomePageActivity home = HomeTestKit.launch();
        ConnectingLine line = new Gson().fromJson("{name:'71路'}", ConnectingLine.class);
        GalbevioBusStation stop = new GalbevioBusStation();
        stop.setName("大世界");
        line.setStation(stop);
        RealTimeBus waiting = new RealTimeBus();
        waiting.setPlate("沪A00001");
        RealTimeBus moving = new RealTimeBus();
        moving.setPlate("沪A00002");
        moving.setLatitude(31.233);
        moving.setLongitude(121.4852);
        LineDetailRealTimeBusOverlayManager buses = new LineDetailRealTimeBusOverlayManager(home.mMapView, home, Color.RED);
        buses.drawOverlays(Arrays.asList(waiting, moving), null, line);
        // Only the moving bus, which has coordinates, gets a marker; the waiting bus with no
        // position set draws nothing.
        assertEquals(1, buses.mOverlayList.size());
        // The marker's index is looked up and passed to the click handler, as a tap on it would;
        // the popup in the map view must then name that bus's plate.
        buses.onRealTimeBusClick(buses.getIndexOfMarker((Marker) buses.mOverlayList.get(0)));
        assertTrue(((TextView) home.mMapView.findViewById(R.id.popup_text)).getText().toString().contains("沪A00002"));
    }
}
