/*
 * Robolectric tests of the rules under the line screens, each started with
 * LinesJobsTest.startWorld and reusing that class's helpers. They check how a bus's time text
 * becomes minutes, a range of lead choices and a first alarm, and how favourites keep one entry
 * per line and place by city and slot. They also check how the direction value decides real-time
 * availability and which trip the buses belong to, and how start and end times decide whether a
 * line is running, including past midnight. The last tests cover a search result split into two
 * directions and a bike station with a non-numeric count that shows no chart.
 */
package com.galbevio.icity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.galbevio.icity.core.BusRealTimeProvider;
import com.galbevio.icity.database.GreenDaoManager;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.FavouritePositionPOI;
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.entity.PoiSearchResult;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.ui.BikeDetailActivity;
import com.galbevio.icity.ui.FavouriteCenterActivity;
import com.galbevio.icity.ui.HomePageLineListAdapter;
import com.galbevio.icity.ui.HomePageLinePageAdapterTransit;
import com.galbevio.icity.ui.LineDetailActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the lines jobs rest on: reminder times, favourites, direction bits, the running rule, edge cases. */
@RunWith(RobolectricTestRunner.class)
public class LinesRulesTest extends TestSupport {
    @Before
    public void setUp() {
        LinesJobsTest.startWorld();
    }

    @Test
    public void comingReminderTimeIsParsedOfferedAndComputed() {
        BusComingReminderManager manager = BusComingReminderManager.getInstance();
        // 61 s and 120 s both give 2 minutes, and 600.0 gives 10. Text starting with a number
        // gives that number; text without one gives null.
        assertEquals(Integer.valueOf(2), manager.getTimeInMinute(bus("61")));
        assertEquals(Integer.valueOf(2), manager.getTimeInMinute(bus("120")));
        assertEquals(Integer.valueOf(10), manager.getTimeInMinute(bus("600.0")));
        assertEquals(Integer.valueOf(12), manager.getTimeInMinute(bus("12分钟以上")));
        assertNull(manager.getTimeInMinute(bus("即将进站")));

        FavouriteCenterActivity front = Robolectric.buildActivity(FavouriteCenterActivity.class).setup().get();
        HomePageLineListAdapter.ViewHolder holder = new HomePageLineListAdapter.ViewHolder();
        holder.vpAdapter = new HomePageLinePageAdapterTransit(front, holder);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // time, lead choices from..to, the first alarm (half way to the remind time = time - lead)
        Object[][] cases = {{"600.0", 2, 8, 240}, {"12分钟以上", 2, 10, 300}, {"180", 2, 2, 30}, {"1800", 2, 20, 840}};
        // The range tops out at the bus's minutes minus 2, kept between 2 and 20. Confirming keeps
        // the minimum lead of 2, and the first alarm comes half way to the remind time. Example:
        // 600 s gives a range of 2..8 and (600 − 120) / 2 = 240 s; 180 s clamps to 2..2 and 30 s;
        // 1800 s caps at 20 and 840 s.
        for (Object[] c : cases) {
            RealTimeBus bus = bus((String) c[0]);
            manager.showComingReminderCreateDialog(bus, holder, front);
            NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.minute_spn);
            assertEquals((String) c[0], Arrays.asList(c[1], c[2]), Arrays.asList(picker.getMinValue(), picker.getMaxValue()));
            long now = SystemClock.elapsedRealtime();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
            // bus.getLine() is the line that bus() set.
            assertTrue(manager.isUnderRemind(bus.getLine()));
            assertEquals((String) c[0], now + (Integer) c[3] * 1000L, alarms.getNextScheduledAlarm().getTriggerAtMs());
            // the edit dialog offers the same range
            manager.editExistComingReminder(bus, holder, front);
            picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.minute_spn);
            assertEquals((String) c[0], Arrays.asList(c[1], c[2]), Arrays.asList(picker.getMinValue(), picker.getMaxValue()));
            // Removing the reminder after each case leaves the next case with only its own alarm
            // ahead.
            manager.removeReminder(manager.getRemindcar(bus.getPlate()));
        }
    }

    private static RealTimeBus bus(String time) {
        // Gson sets the plate straight from JSON. Every case shares this plate and line, and only
        // the time text differs.
        RealTimeBus bus = new Gson().fromJson("{\"plate\":\"沪A00071\"}", RealTimeBus.class);
        bus.setTime(time);
        bus.setLine(LinesJobsTest.linesAt(31.2356, 121.4905, "延安东路河南中路", "71路").get(0));
        return bus;
    }

    @Test
    public void favouritesKeepOneEntryPerLineAndPlaceByCityAndSlot() {
        FavouriteManager favourites = FavouriteManager.getInstance();
        List<ConnectingLine> lines = LinesJobsTest.linesAt(31.2356, 121.4905, "延安东路河南中路", "71路");
        // Saving the same line twice for 310000 must keep one entry, and the line saved for 320100
        // must not be listed for 310000.
        favourites.collectLine(lines.get(0), 310000);
        favourites.collectLine(lines.get(0), 310000);
        favourites.collectLine(lines.get(1), 320100);
        List<ConnectingLine> collected = favourites.getAllCollectedLines(310000);
        assertEquals(1, collected.size());
        ConnectingLine kept = collected.get(0);
        assertEquals(lines.get(0).getUniqueKey(), kept.getUniqueKey());
        // The stored copy keeps the terminal, the current stop's name and the station index of the
        // line it was made from.
        assertEquals(Arrays.asList("静安寺", "延安东路河南中路", 2), Arrays.asList(kept.getTerminal(), kept.getCurrentStationName(), kept.getStation_index()));
        favourites.uncollectLine(kept);
        assertFalse(favourites.isTheLineCollected(lines.get(0)));
        // Uncollecting one entry leaves the other city's entry collected.
        assertTrue(favourites.isTheLineCollected(lines.get(1)));

        // Saved places are cleared so only the ones below count.
        GreenDaoManager.getInstance().getSession().getFavouritePositionPOIDao().deleteAll();
        favourites.collectPOI(poi("家", 31.23, 121.47, FavouritePositionPOI.FavouritePOIType.HOME, "310000"));
        // A second HOME place replaces the first even though it has another city, so 新家 is listed
        // for 310000 and 家 is not.
        favourites.collectPOI(poi("新家", 31.24, 121.48, FavouritePositionPOI.FavouritePOIType.HOME, "320100"));
        favourites.collectPOI(poi("外滩", 31.24, 121.49, FavouritePositionPOI.FavouritePOIType.COMMON, "310000"));
        // The same common place saved twice is listed once. Common places of other cities are left
        // out, and so is the one at Double.MIN_VALUE coordinates.
        favourites.collectPOI(poi("外滩", 31.24, 121.49, FavouritePositionPOI.FavouritePOIType.COMMON, "310000"));
        favourites.collectPOI(poi("夫子庙", 32.02, 118.79, FavouritePositionPOI.FavouritePOIType.COMMON, "320100"));
        favourites.collectPOI(poi("无处", Double.MIN_VALUE, Double.MIN_VALUE, FavouritePositionPOI.FavouritePOIType.COMMON, "310000"));
        List<String> names = new ArrayList<>();
        for (FavouritePositionPOI p : favourites.getAllCollectedPOIs(310000)) {
            names.add(p.getName());
        }
        assertEquals(Arrays.asList("新家", "外滩"), names);
    }

    private static FavouritePositionPOI poi(String name, double lat, double lng, FavouritePositionPOI.FavouritePOIType type, String city) {
        FavouritePositionPOI poi = new FavouritePositionPOI();
        poi.setName(name);
        poi.setLatitude(lat);
        poi.setLongitude(lng);
        poi.setPoiType(type);
        poi.setExtraCityId(city);
        return poi;
    }

    @Test
    public void directionBitsPickTheTripAndTheRunningRuleTheHours() {
        Gson gson = new Gson();
        CarManager cars = CarManager.getInstance();
        // The two bus cases differ only in the 4 bit (13 has it, 9 lacks it). The metro case has
        // that bit but still has no real-time info.
        assertTrue(cars.hasRealTimeInfo(gson.fromJson("{\"bus_type\":\"公交\",\"direction\":13}", ConnectingLine.class)));
        assertFalse(cars.hasRealTimeInfo(gson.fromJson("{\"bus_type\":\"公交\",\"direction\":9}", ConnectingLine.class)));
        assertFalse(cars.hasRealTimeInfo(gson.fromJson("{\"bus_type\":\"地铁\",\"direction\":4}", ConnectingLine.class)));
        // each real-time interface reads the trip from the direction value: all give the same buses per trip
        List<List<String>> trips = new ArrayList<>();
        for (ConnectingLine line : LinesJobsTest.linesAt(31.2356, 121.4905, "延安东路河南中路", "71路")) {
            List<String> byInterface = new ArrayList<>();
            // ICT, SHB and XXG are made the active 公交 interface in turn, with the same line each
            // time.
            for (String api : new String[]{"ICT", "SHB", "XXG"}) {
                HashMap<String, String> active = new HashMap<>();
                active.put("公交", api);
                BusRealTimeProvider.getInstance().setAllInterfaces(active);
                List<String> times = new ArrayList<>();
                for (RealTimeBus bus : CarManager.requestCarRealTimeInfo(line, BootstrapApplication.getInstance().bootstrapService)) {
                    times.add(bus.getTime());
                }
                byInterface.add(times.toString());
            }
            // One distinct result across the three interfaces for each line.
            assertEquals(line.getUniqueKey(), 1, new java.util.HashSet<>(byInterface).size());
            trips.add(byInterface);
        }
        // The two directions must give different buses.
        assertNotEquals(trips.get(0), trips.get(1));

        ConnectingLine day = new ConnectingLine();
        // Times are HHmm strings; night ends after midnight, and unknown has no times at all.
        day.setStart_time("0500");
        day.setEnd_time("2300");
        ConnectingLine night = new ConnectingLine();
        night.setStart_time("2200");
        night.setEnd_time("0130");
        ConnectingLine unknown = new ConnectingLine();
        // Each case gives a minute of the day, then whether day and night run. 4:30 gives neither,
        // 12:00 only day, and 23:20 and 0:45 only night, the latter across the midnight wrap. A
        // line without times always counts as running.
        int[][] cases = {{4 * 60 + 30, 0, 0}, {12 * 60, 1, 0}, {23 * 60 + 20, 0, 1}, {45, 0, 1}};
        for (int[] c : cases) {
            // setRunning reads the device clock set here, so it is called again for every case.
            deviceClock(c[0]);
            day.setRunning();
            night.setRunning();
            unknown.setRunning();
            assertEquals("at minute " + c[0], Arrays.asList(c[1] == 1, c[2] == 1, true), Arrays.asList(day.isRunning(), night.isRunning(), unknown.isRunning()));
        }
    }

    @Test
    public void lineFromSearchSplitsIntoDirectionsAndNoLineLeavesQuietly() {
        // Search results for "71" are passed as POI_LINES_TAG, and the screen splits them into one
        // line per direction.
        ArrayList<PoiSearchResult.PoiLine> found = new ArrayList<>(BootstrapApplication.getInstance().bootstrapService.poiSearch(310000, "71").getLines());
        LineDetailActivity a = Robolectric.buildActivity(LineDetailActivity.class, new Intent().putExtra("POI_LINES_TAG", found)
                .putExtra("SELECTION_TAG", 0).putExtra("LINE_ENABLE_REMIND_TAG", false)).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.parallax_list_view);
        // Two lines, one per page, with station rows loaded.
        waitFor("the split", () -> a.mLines.size() == 2 && list.getAdapter().getCount() > 1);
        List<String> terminals = new ArrayList<>();
        for (int page = 0; page < 2; page++) {
            ((ViewPager) a.findViewById(R.id.vp_pages)).setCurrentItem(page);
            // The low bit of the direction value chooses which of the line's station lists in
            // CityData to expect.
            final int direction = a.mLines.get(page).getDirection() & 1;
            waitFor("direction " + direction, () -> LinesJobsTest.rowText(list, 1).equals(LinesJobsTest.stops("71路", direction).get(0).name));
            // the header names where the listed stations lead
            assertEquals(LinesJobsTest.rowText(list, list.getAdapter().getCount() - 1), LinesJobsTest.headerText(a, R.id.terminal_text));
            terminals.add(LinesJobsTest.headerText(a, R.id.terminal_text));
        }
        // The two pages must name different terminals.
        assertNotEquals(terminals.get(0), terminals.get(1));

        // With no lines in the intent the screen still opens, and its back button finishes it.
        LineDetailActivity empty = Robolectric.buildActivity(LineDetailActivity.class, new Intent()).setup().get();
        empty.findViewById(R.id.back_image).performClick();
        assertTrue(empty.isFinishing());
    }

    /** A station whose count is not a number shows "no data" instead of the chart. */
    @Test
    public void bikeDetailWithoutCountsShowsNoData() throws Exception {
        GalbevioBikeStation station = BootstrapApplication.getInstance().bootstrapService.getBikesDetail(310000, Arrays.asList("bike-1")).get("bike-1");
        // bike-1's real details, with the counts replaced by "--" bikes and "3" docks.
        station.setRt_data(new Gson().fromJson("{\"bikes\":\"--\",\"docks\":\"3\"}", GalbevioBikeStation.GalbevioBikeRealTimeData.class));
        BikeDetailActivity a = Robolectric.buildActivity(BikeDetailActivity.class, new Intent().putExtra("BIKE_STATION_TAG", station)).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.chart_data).getVisibility());
    }
}
