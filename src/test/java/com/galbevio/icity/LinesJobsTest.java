/*
 * End-to-end Robolectric tests of the line screens against the ReplacementServer, whose clock is
 * pinned to SHANGHAI_MORNING. They cover a line's detail for each direction, the location-based
 * arrival reminder on a station row, the timed coming reminder driven through the alarm manager,
 * and the favourites centre for lines and places. startWorld runs before each test, and
 * LinesRulesTest reuses it, because real-time fetches need the city header's interfaces loaded
 * into BusRealTimeProvider. The static helpers build the inputs the home page would pass (linesAt,
 * openLine), read what the screens show (rowText, headerText, toggleIcon, poiRow), and compare it
 * with the expected city data in CityData.
 */
package com.galbevio.icity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.core.BusRealTimeProvider;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.FavouritePositionPOI;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.ui.BootstrapActivity;
import com.galbevio.icity.ui.FavouriteCenterActivity;
import com.galbevio.icity.ui.HomePageLineListAdapter;
import com.galbevio.icity.ui.HomePageLinePageAdapterTransit;
import com.galbevio.icity.ui.LineDetailActivity;
import com.galbevio.icity.ui.LocationPickerActivity;
import com.galbevio.icity.ui.view.BusComingReminderDialog;
import com.galbevio.icity.util.GalbevioUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubdata.CityData;
import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the lines area: line detail, arrival and coming reminders, favourites. */
@RunWith(RobolectricTestRunner.class)
public class LinesJobsTest extends TestSupport {
    // 2024-05-15 10:01 Asia/Shanghai: inside the service hours of every line, a 71路 bus on its way
    static final long SHANGHAI_MORNING = 1715738460000L;

    @Before
    public void setUp() {
        // Every test starts from the same server time and the same real-time interfaces.
        startWorld();
    }

    /** The server at SHANGHAI_MORNING, and the city header loaded. */
    static void startWorld() {
        // The server clock is pinned before the header request, so that request and every later
        // answer use the same moment.
        ReplacementServer.setTime(SHANGHAI_MORNING);
        // the home page loads the city header (its real-time interfaces) before any line opens
        BusRealTimeProvider.getInstance().setAllInterfaces(BootstrapApplication.getInstance().bootstrapService
                .getHeader(GalbevioUtils.getIdentification(), 310000).getResult().getReal_time().getActive_api());
    }

    @Test
    public void lineDetailShowsStationsPathAndBusesPerDirection() {
        // Page 0 of the 71路 entries at 延安东路河南中路 is one direction; its stations run towards 静安寺.
        LineDetailActivity a = openLine("71路", 0).get();
        assertLineShown(a, 0, "71路", "静安寺");
        ((ViewPager) a.findViewById(R.id.vp_pages)).setCurrentItem(1);
        // Paging to 1 must switch the list, the map and the header to the other direction, which
        // ends at 延安东路外滩.
        assertLineShown(a, 1, "71路", "延安东路外滩");
    }

    @Test
    public void arrivalReminderFiresNearItsStationAndStopsWhenCancelled() {
        // openLine returns only once at least one station row is listed, so the rows read below
        // exist.
        ActivityController<LineDetailActivity> c = openLine("71路", 0);
        final ListView list = (ListView) c.get().findViewById(R.id.parallax_list_view);
        // The expected fourth stop of direction 0, taken from CityData rather than from the
        // screen.
        CityData.Station stop = stops("71路", 0).get(3);
        // The reported location starts away from the stop, so setting the reminder cannot trigger
        // it at once.
        LocationClient.setFix(31.2365, 121.4800);
        // list row 4 (after the blank header) is the fourth stop; set, then cancel its reminder
        View row = list.getAdapter().getView(4, null, list);
        // Two clicks on the toggle set the reminder and then cancel it. The location then moves
        // onto the stop to show that a cancelled reminder does nothing.
        row.findViewById(R.id.reminder_toggle).performClick();
        row.findViewById(R.id.reminder_toggle).performClick();
        LocationClient.setFix(stop.latitude, stop.longitude);
        quiet();
        // A cancelled reminder must produce neither a notification nor a dialog.
        assertTrue("cancelled: nothing fires", notifications().isEmpty() && ShadowDialog.getLatestDialog() == null);

        // The location moves back off the stop before the reminder is set again, for the same
        // reason as at the start.
        LocationClient.setFix(31.2365, 121.4800);
        row.findViewById(R.id.reminder_toggle).performClick();
        // The open-alarm icon on row 4 shows that the reminder is now set.
        assertEquals(R.drawable.icon_alarm_switch_open, toggleIcon(list, 4));
        c.pause().stop().restart().start().resume(); // the list still hears the reminder after a pause
        // A one-element array lets the anonymous observer count list refreshes where the test can
        // read them.
        final int[] refreshed = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0]++;
            }
        });
        LocationClient.setFix(stop.latitude, stop.longitude);
        // Waits for both the notification and a list refresh. The refresh is what turns row 4's
        // icon back to shut below.
        waitFor("the arrival reminder", () -> notifications().size() == 1 && refreshed[0] > 0);
        Notification n = notifications().get(0);
        assertEquals(c.get().getString(R.string.bus_arriving_reminder), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(stop.name, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The reminder also opens a dialog whose message names the stop.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(stop.name, ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());
        assertEquals("the reminder is done", R.drawable.icon_alarm_switch_shut, toggleIcon(list, 4));
        // Confirming the dialog also clears the notification.
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void comingReminderIsCreatedEditedCancelledAndFiresOnTime() throws Exception {
        // The favourites screen is the activity in front, which the reminder dialogs and the
        // notification's tap target refer to.
        ActivityController<FavouriteCenterActivity> front = Robolectric.buildActivity(FavouriteCenterActivity.class).setup();
        BusComingReminderManager manager = BusComingReminderManager.getInstance();
        // The second 71路 line listed at this stop, with its station set by linesAt.
        ConnectingLine line = linesAt(31.2356, 121.4905, "延安东路河南中路", "71路").get(1);
        RealTimeBus bus = null;
        // Picks the first bus more than 600 s away, so a 5 or 8 minute lead still leaves a remind
        // time in the future. If none qualifies, bus stays null and bus.setLine fails the test at
        // once.
        for (RealTimeBus b : CarManager.requestCarRealTimeInfo(line, BootstrapApplication.getInstance().bootstrapService)) {
            bus = bus == null && Double.parseDouble(b.getTime()) > 600 ? b : bus;
        }
        bus.setLine(line);
        // The bus's time in seconds, used below to work out when the alarm must fire.
        int seconds = Integer.parseInt(bus.getTime());
        // The manager takes a row holder with a page adapter, as a home-list row has; this one is
        // built by hand on the favourites screen.
        HomePageLineListAdapter.ViewHolder holder = new HomePageLineListAdapter.ViewHolder();
        holder.vpAdapter = new HomePageLinePageAdapterTransit(front.get(), holder);

        // The clock at creation; the expected firing moments are counted from here.
        long start = SystemClock.elapsedRealtime();
        // Opens the create dialog, sets a 5-minute lead and confirms, which puts the line under
        // reminder.
        create(manager, bus, holder, front.get(), 5);
        assertTrue(manager.isUnderRemind(line));
        manager.editExistComingReminder(bus, holder, front.get());
        // The edit dialog's picker must show the saved 5 minutes; raising it to 8 and confirming
        // moves the reminder.
        NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.minute_spn);
        assertEquals(5, picker.getValue());
        picker.setValue(8);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // Runs the clock through each scheduled alarm and returns the clock when the reminder
        // dialog appears.
        long fired = fireAlarmsUntil(manager, () -> ShadowDialog.getLatestDialog() instanceof BusComingReminderDialog);
        // Example: with seconds = 900, the remind time is start + (900 − 480) × 1000 ms, which is
        // start + 420 s, with 1 s of slack either way.
        assertEquals("8 minutes before the bus", start + (seconds - 8 * 60) * 1000L, fired, 1000);
        assertEquals(front.get().getString(R.string.bus_coming_reminder) + "71路",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString());
        assertEquals(front.get().getString(R.string.bus_coming_reminder),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        // Once fired, the reminder is no longer active for the line.
        assertFalse(manager.isUnderRemind(line));

        create(manager, bus, holder, front.get(), 5);
        manager.editExistComingReminder(bus, holder, front.get());
        // Cancel in the edit dialog removes the reminder, not just the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertFalse(manager.isUnderRemind(line));
        Dialog last = ShadowDialog.getLatestDialog();
        // A condition that never holds runs every remaining alarm. The latest dialog and the
        // notification list must stay as they were.
        fireAlarmsUntil(manager, () -> false);
        assertTrue("a cancelled reminder stays silent", ShadowDialog.getLatestDialog() == last && notifications().isEmpty());

        create(manager, bus, holder, front.get(), 5);
        // With the screen stopped, the reminder must arrive as a notification instead of a dialog.
        front.pause().stop();
        fireAlarmsUntil(manager, () -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        assertEquals(front.get().getString(R.string.bus_coming_reminder), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("71路", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // a tap brings the screen last in front back with the dialog; its OK clears the notification
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap target is the favourites screen, the one that was last in front.
        assertEquals(FavouriteCenterActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent is delivered as a new intent to the restarted screen, which shows the
        // dialog again.
        front.restart().start().resume().newIntent(tap);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(notifications().isEmpty());

        // a bus that the refresh no longer lists still gets its reminder at the remind time
        bus.setPlate("沪A99999");
        // The plate changed above matches no bus in later refreshes, yet the alarm must still fire
        // at start + (seconds − 300) s.
        start = SystemClock.elapsedRealtime();
        create(manager, bus, holder, front.get(), 5);
        // isShowing rules out a reminder dialog already dismissed earlier in this test, which
        // could still be the latest dialog.
        fired = fireAlarmsUntil(manager, () -> ShadowDialog.getLatestDialog() instanceof BusComingReminderDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(start + (seconds - 5 * 60) * 1000L, fired, 1000);
        assertFalse(manager.isUnderRemind(line));
    }

    @Test
    public void favouriteLineAndPlaceAreListedRenamedRemovedAndPicked() {
        ConnectingLine line = linesAt(31.2356, 121.4905, "延安东路河南中路", "71路").get(0);
        // A line saved for city 310000 and a place with an address give each tab one entry of its
        // own.
        FavouriteManager.getInstance().collectLine(line, 310000);
        FavouritePositionPOI place = new FavouritePositionPOI();
        place.setName("博物馆");
        place.setLatitude(31.2302);
        place.setLongitude(121.4737);
        place.setPoiType(FavouritePositionPOI.FavouritePOIType.COMMON);
        place.setLocationAddress("人民大道201号");
        place.setExtraCityId("310000");
        FavouriteManager.getInstance().collectPOI(place);

        // LAST_CITY_TAG carries a LatLng position into the screen.
        FavouriteCenterActivity a = Robolectric.buildActivity(FavouriteCenterActivity.class,
                new Intent().putExtra("LAST_CITY_TAG", new LatLng(31.2365, 121.48))).setup().get();
        ((RadioButton) a.findViewById(R.id.busline_radio_btn)).setChecked(true);
        // Idling the main looper lets the tab switch load its list before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) a.findViewById(R.id.pinned_head_list_view);
        // getView builds row 0 straight from the adapter, without layout, so its texts and buttons
        // can be checked and clicked.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("71路", ((TextView) row.findViewById(R.id.lineNameText)).getText().toString());
        assertEquals("静安寺", ((TextView) row.findViewById(R.id.terminal_text)).getText().toString());
        assertEquals("延安东路河南中路", ((TextView) row.findViewById(R.id.current_text)).getText().toString());
        // Tapping the row starts LineDetailActivity with the saved line in LINES_TAG; equal unique
        // keys show it is the same line.
        row.findViewById(R.id.content_frame).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(line.getUniqueKey(), ((ConnectingLine) ((List) detail.getSerializableExtra("LINES_TAG")).get(0)).getUniqueKey());
        // The started intent is then opened for real, to check that a favourite line still fetches
        // its buses.
        final LineDetailActivity opened = Robolectric.buildActivity(LineDetailActivity.class, detail).setup().get();
        waitFor("the favourite's buses", () -> !GalbevioUtils.isEmpty(opened.mLines.get(0).getRealTimeBuses()));
        // The remove button on that row empties the list and also drops the line from the stored
        // favourites.
        row.findViewById(R.id.remove_text).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(FavouriteManager.getInstance().isTheLineCollected(line));

        ((RadioButton) a.findViewById(R.id.position_radio_btn)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) a.findViewById(R.id.pinned_head_list_view);
        // Rename goes through the row's edit button and the alert dialog's positive button.
        poiRow(list, "博物馆").findViewById(R.id.edit_text).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) rename.findViewById(R.id.edit_text_in_dialog)).setText("上海博物馆");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is found again by its new name, and its description still shows the saved
        // address.
        assertEquals("人民大道201号", ((TextView) poiRow(list, "上海博物馆").findViewById(R.id.result_description)).getText().toString());

        // Tapping the home entry opens LocationPickerActivity for a result.
        poiRow(list, a.getString(R.string.home)).findViewById(R.id.content_frame).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LocationPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Returning a picked POI fills the home entry, whose description becomes the POI's name.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_LOCATION_TAG",
                new GalbevioPOI(new Location(31.2293, 121.4521), "静安寺附近", "上海市")));
        assertEquals("静安寺附近", ((TextView) poiRow(list, a.getString(R.string.home)).findViewById(R.id.result_description)).getText().toString());

        poiRow(list, "上海博物馆").findViewById(R.id.remove_text).performClick();
        // poiRow gives null once no row shows that name.
        assertEquals(null, poiRow(list, "上海博物馆"));
        // With a place now set, a tap on the home entry finishes the screen and returns that
        // location, instead of opening the picker as it did before.
        poiRow(list, a.getString(R.string.home)).findViewById(R.id.content_frame).performClick();
        assertTrue(a.isFinishing());
        Location picked = shadowOf(a).getResultIntent().getParcelableExtra("RESULT_LOCATION_TAG");
        assertEquals(31.2293, picked.getLatitude(), 1e-9);
        assertEquals(121.4521, picked.getLongitude(), 1e-9);
    }

    /** The header, station rows, station markers and one path for that direction; bus markers where the buses are. */
    private static void assertLineShown(final LineDetailActivity a, int direction, String name, String terminal) {
        // The expected stops come from CityData, not from the screen.
        final List<CityData.Station> stops = stops(name, direction);
        final ListView list = (ListView) a.findViewById(R.id.parallax_list_view);
        final BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // mLines holds one ConnectingLine per page, indexed like the pager.
        final ConnectingLine line = a.mLines.get(direction);
        // Waits until the list holds the header plus one row per stop, the first row is the first
        // stop, buses are loaded, and the map has one marker per stop plus one per bus.
        waitFor("stations and buses of direction " + direction, () -> list.getAdapter().getCount() == stops.size() + 1
                && rowText(list, 1).equals(stops.get(0).name) && line.getRealTimeBuses() != null
                && markers(map).size() == stops.size() + line.getRealTimeBuses().size());
        assertEquals(terminal, headerText(a, R.id.terminal_text));
        List<Marker> markers = markers(map);
        // Rows and stop markers follow the stop order. Rows are offset by one for the header, and
        // stop markers come before bus markers.
        for (int i = 0; i < stops.size(); i++) {
            assertEquals(stops.get(i).name, rowText(list, i + 1));
            assertEquals(stops.get(i).latitude, markers.get(i).getPosition().latitude, 1e-9);
            assertEquals(stops.get(i).longitude, markers.get(i).getPosition().longitude, 1e-9);
        }
        // Any overlay that is not a marker counts as the path, so exactly one such overlay may
        // exist.
        assertEquals("one path", map.getOverlays().size() - markers.size(), 1);
        // the buses as the real-time service reports them, each drawn within 100 m of its position
        List<RealTimeBus> buses = BootstrapApplication.getInstance().bootstrapService.getGalbevioBusRealTime(310000, name,
                line.getStation().getName(), line.getDirection(), GalbevioUtils.getIdentification()).getInfo();
        // Without at least one bus, the distance check below would pass with nothing checked.
        assertTrue(buses.size() > 0);
        assertEquals(buses.size(), markers.size() - stops.size());
        // The markers after the stop markers are the buses. Matching each one to its nearest
        // reported bus within 100 m allows small drawing offsets without depending on marker
        // order.
        for (Marker bus : markers.subList(stops.size(), markers.size())) {
            double nearest = Double.MAX_VALUE;
            for (RealTimeBus b : buses) {
                nearest = Math.min(nearest, metres(bus.getPosition(), b.getLatitude(), b.getLongitude()));
            }
            assertTrue("bus drawn " + nearest + " m away", nearest < 100);
        }
    }

    /** The lines of one name at a stop, as the home page passes them (station set on each). */
    static ArrayList<ConnectingLine> linesAt(double lat, double lng, String stationName, String lineName) {
        // Asks the server for the stations around the point, with 100 as the range argument.
        List<GalbevioBusStation> stations = BootstrapApplication.getInstance().bootstrapService
                .getBusStations(310000, lat, lng, 100, GalbevioUtils.getIdentification()).getStations();
        ArrayList<ConnectingLine> lines = new ArrayList<>();
        for (GalbevioBusStation s : stations) {
            // A station with another name contributes an empty list, so only lines at the named
            // stop are kept. The result can hold several lines, one per direction.
            for (ConnectingLine l : s.getName().equals(stationName) ? s.getConnecting_lines() : new ArrayList<ConnectingLine>()) {
                if (l.getName().equals(lineName)) {
                    // Setting the station as the home page does; the detail screen and the
                    // real-time requests read it back through getStation.
                    l.setStation(s);
                    lines.add(l);
                }
            }
        }
        return lines;
    }

    /** The detail of a line's row at 延安东路河南中路 on the home page, as its detail button opens it. */
    static ActivityController<LineDetailActivity> openLine(String name, int page) {
        // page picks which entry of the passed list the pager opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineDetailActivity.class)
                .putExtra("LINES_TAG", linesAt(31.2356, 121.4905, "延安东路河南中路", name)).putExtra("SELECTION_TAG", page);
        ActivityController<LineDetailActivity> c = Robolectric.buildActivity(LineDetailActivity.class, intent).setup();
        final ListView list = (ListView) c.get().findViewById(R.id.parallax_list_view);
        // A count above one means at least one station row beyond the header.
        waitFor("the stations", () -> list.getAdapter().getCount() > 1);
        return c;
    }

    static int toggleIcon(ListView list, int position) {
        ImageView toggle = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.reminder_toggle);
        // The drawable's resource id is read through its Robolectric shadow, because the view does
        // not expose it.
        return shadowOf(toggle.getDrawable()).getCreatedFromResId();
    }

    static List<Notification> notifications() {
        // The notifications currently posted, as recorded by the shadow NotificationManager.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static void create(BusComingReminderManager manager, RealTimeBus bus, HomePageLineListAdapter.ViewHolder holder, BootstrapActivity a, int lead) {
        // The same steps a user takes: open the create dialog, choose the lead in minutes,
        // confirm.
        manager.showComingReminderCreateDialog(bus, holder, a);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.minute_spn)).setValue(lead);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
    }

    /** Lets the clock run to each alarm and fires it, until the condition holds or no alarm is left; returns the clock. */
    static long fireAlarmsUntil(BusComingReminderManager manager, final Callable<Boolean> condition) throws Exception {
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Stops as soon as the condition holds, or when nothing is left scheduled.
        while (!condition.call() && alarms.peekNextScheduledAlarm() != null) {
            ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
            // Advances the looper clock just to the alarm's trigger time; Math.max keeps the step
            // at 0 when that time has already passed.
            ShadowLooper.idleMainLooper(Math.max(0, next.getTriggerAtMs() - SystemClock.elapsedRealtime()), TimeUnit.MILLISECONDS);
            // The count left after this alarm fires. An alarm that sets a new one pushes the count
            // above this.
            final int left = alarms.getScheduledAlarms().size() - 1;
            // Read before firing: if the manager no longer holds a reminder for the plate in the
            // alarm's intent, the alarm still fires but its work is not waited on.
            boolean live = manager.getRemindcar(shadowOf(next.operation).getSavedIntent().getStringExtra("plate")) != null;
            alarms.fireAlarm(next);
            // a live alarm shows the reminder or (maybe after a real-time fetch) sets the next one
            waitFor("the alarm's work", () -> !live || condition.call() || alarms.getScheduledAlarms().size() > left);
        }
        // The clock after the last step, taken as the moment the condition came true.
        return SystemClock.elapsedRealtime();
    }

    static View poiRow(ListView list, String name) {
        // Rows without a result_name view are skipped; the first row whose name matches is
        // returned, and null if none does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.result_name);
            if (text != null && name.equals(text.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static List<CityData.Station> stops(String lineName, int direction) {
        List<CityData.Station> stops = new ArrayList<>();
        for (CityData.Line l : CityData.get().lines) {
            // Lines with other names contribute an empty list. direction indexes that line's list
            // of station ids, in the order the rows show them.
            for (Long id : l.name.equals(lineName) ? l.directions.get(direction) : new ArrayList<Long>()) {
                for (CityData.Station s : CityData.get().stations) {
                    // Each id is looked up in the whole station table, so a station is added once
                    // for every time its id appears.
                    if (s.id == id) {
                        stops.add(s);
                    }
                }
            }
        }
        return stops;
    }

    static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Position 0 is the list header, so callers ask for station rows from 1.
        return ((TextView) row.findViewById(R.id.station_name_tv)).getText().toString();
    }

    /** A text of the header page in front. */
    static String headerText(FragmentActivity a, int id) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // getUserVisibleHint marks the page in front, which must also have a view holding the
            // id; null when no page qualifies.
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().findViewById(id) != null) {
                return ((TextView) f.getView().findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    static double metres(LatLng a, double lat, double lng) {
        // Both points are converted to the map library's plane coordinates before measuring.
        return CoordUtil.getDistance(CoordUtil.ll2point(a), CoordUtil.ll2point(new LatLng(lat, lng)));
    }
}
