/*
 * Drives route planning end to end on Robolectric. Each test opens the home screen, waits until it
 * has a location and a city, and taps through to RoutePlanActivity. From there it opens the
 * transit or walking detail activity by building it from the intent the plan screen started. The
 * device's position comes from LocationClient.setFix. After each action, quiet() lets worker tasks
 * and their posts to the main thread finish before anything is asserted. The static helpers find
 * suggestion rows by their section header, force list layout so rows exist, and read the
 * highlighted walking step from its text colour.
 */
package com.galbevio.icity.route;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.galbevio.icity.R;
import com.galbevio.icity.TestSupport;
import com.galbevio.icity.entity.NinjaTransitStep;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.LocationPickerActivity;
import com.galbevio.icity.ui.RoutePlanActivity;
import com.galbevio.icity.ui.TransitRouteDetailActivity;
import com.galbevio.icity.ui.WalkingRouteDetailActivity;
import com.galbevio.icity.util.Strings;
import com.garvidor.didi.openapi.DIOpenSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route planning, the transit route detail and the walking route detail, each from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest extends TestSupport {
    /**
     * setUp puts the device here before each test, so routes starting at the current location
     * begin at this exact point; the transit detail test also expects a marker at it.
     */
    static final LatLng FIX = new LatLng(31.2445, 121.4975);        // the device, at 外滩
    static final LatLng JINGANSI = new LatLng(31.2297, 121.452);    // place 静安寺
    /**
     * The detail test's markers and the walking navigation's arrival both compare against these
     * digits, so they must match the coordinates the app receives for that stop.
     */
    static final LatLng METRO_PEOPLE = new LatLng(31.2365, 121.48); // metro stop 人民广场

    @Before
    public void setUp() {
        LocationClient.setFix(FIX.latitude, FIX.longitude);
    }

    /**
     * One journey on the plan screen: a start chosen from the suggestions, an end picked on the
     * map, then the current location, a swap and a clear, checking the walk, transit and car cards
     * after each change.
     */
    @Test
    public void r1PlanRouteWithSuggestionsCurrentLocationAndMapPick() {
        RoutePlanActivity plan = routePlan();
        EditText start = (EditText) plan.findViewById(R.id.route_start_text);
        EditText end = (EditText) plan.findViewById(R.id.route_end_text);
        start.requestFocus();
        start.setText("静安寺");
        // Each suggestion section is a header row followed by its results, so this exact list
        // means three sections, each with one 静安寺 row.
        List<String> rows = suggestions(plan, "地点", "静安寺");
        assertEquals(Arrays.asList("#轨交站点", "静安寺", "#公交站点", "静安寺", "#地点", "静安寺"), rows);
        // The row is taken from the place section rather than the first matching row, so that the
        // start is the point JINGANSI that assertWalkCard checks below.
        choose(suggestion(plan, "地点", "静安寺"));
        assertEquals("静安寺", start.getText().toString());

        LatLng picked = new LatLng(31.2330, 121.4760);
        // The end field must show the same address text that the picker's title showed for the
        // picked point.
        String address = pickOnMap(plan, picked, RoutePlanActivity.REQUEST_FOR_PICK_DEST_LOCATION);
        assertEquals(address, end.getText().toString());
        assertWalkCard(plan, JINGANSI, picked);
        ViewGroup transit = (ViewGroup) ((ViewGroup) plan.findViewById(R.id.route_plan_transits_results)).getChildAt(0);
        // The click starts TransitRouteDetailActivity; the route it carries is read from the
        // recorded intent, and the card's first child must show that route's duration.
        transit.performClick();
        MassTransitRouteLine line = shadowOf(plan).getNextStartedActivity().getParcelableExtra(TransitRouteDetailActivity.ROUTE_RESULT_TAG);
        assertEquals(Strings.formatTime(line.getDuration()), ((TextView) transit.getChildAt(0)).getText().toString());
        // The first step of the first leg starts at the chosen start, and the first step of the
        // last leg ends at the picked point.
        assertNear(JINGANSI, line.getNewSteps().get(0).get(0).getStartLocation());
        List<MassTransitRouteLine.TransitStep> last = line.getNewSteps().get(line.getNewSteps().size() - 1);
        assertNear(picked, last.get(0).getEndLocation());
        ViewGroup cars = (ViewGroup) plan.findViewById(R.id.route_plan_wangyueche_results);
        assertEquals(2, cars.getChildCount());
        // The first car card passes the start name and the destination latitude (as a string) into
        // DIOpenSDK.lastPageRequest, which freshWorld clears before each test.
        cars.getChildAt(0).performClick();
        assertEquals("静安寺", DIOpenSDK.lastPageRequest.get("fromname"));
        assertEquals(String.valueOf(picked.latitude), DIOpenSDK.lastPageRequest.get("tolat"));

        // The current-location button fills whichever field has focus, so focus on the start field
        // makes it the start that becomes 我的位置.
        start.requestFocus();
        plan.findViewById(R.id.pick_current_location).performClick();
        // The route is planned again on worker threads; quiet() waits for it so the walk card
        // shows the new route.
        quiet();
        assertEquals("我的位置", start.getText().toString());
        assertWalkCard(plan, FIX, picked);

        // Swapping exchanges both the texts and the route's ends, so the walk now runs from the
        // picked point to the device.
        plan.findViewById(R.id.exchange_start_dest_layout).performClick();
        quiet();
        assertEquals(address, start.getText().toString());
        assertEquals("我的位置", end.getText().toString());
        assertWalkCard(plan, picked, FIX);

        // With the start empty there is no route, and the whole result layout is hidden.
        plan.findViewById(R.id.start_text_clear).performClick();
        assertEquals("", start.getText().toString());
        assertEquals(View.GONE, plan.findViewById(R.id.route_plan_result_layout).getVisibility());
    }

    /**
     * Opens the transit detail of the route that rides 20路. It checks the map's overlays, the legs
     * list and a bus leg's expanded stop list, then opens the same route again with that leg's way
     * points removed.
     */
    @Test
    public void r2TransitDetailShowsLegsAndExpandsABusLeg() {
        RoutePlanActivity plan = routeFromHereToPeoplesSquare();
        ViewGroup transits = (ViewGroup) plan.findViewById(R.id.route_plan_transits_results);
        // Keeps the last transit card whose transit item texts include 20路.
        View bus20 = null;
        for (int i = 0; i < transits.getChildCount(); i++) {
            if (texts((ViewGroup) transits.getChildAt(i), R.id.route_plan_transit_item_text).contains("20路")) {
                bus20 = transits.getChildAt(i);
            }
        }
        bus20.performClick();
        Intent intent = shadowOf(plan).getNextStartedActivity();
        MassTransitRouteLine line = intent.getParcelableExtra(TransitRouteDetailActivity.ROUTE_RESULT_TAG);
        // Robolectric only records started intents, so the detail activity is built from the
        // recorded one by hand.
        TransitRouteDetailActivity detail = Robolectric.buildActivity(TransitRouteDetailActivity.class, intent).setup().get();
        quiet();

        assertEquals("全程 " + Strings.formatDistance(line.getDistance()),
                ((TextView) detail.findViewById(R.id.total_distance)).getText().toString());
        BaiduMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
        // Markers become "lat,lng" strings, so the two literal points below must match the
        // double's printed digits exactly.
        List<String> markers = new ArrayList<>();
        for (Marker m : markers(map)) {
            markers.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        // walk, ride and walk lines plus the line's label; stop markers at 外滩 and 人民广场 (bus), start and end
        assertEquals(4, map.getOverlays().size() - markers.size());
        assertTrue(markers.toString(), markers.containsAll(Arrays.asList("31.245,121.4965", "31.2375,121.4785",
                FIX.latitude + "," + FIX.longitude, METRO_PEOPLE.latitude + "," + METRO_PEOPLE.longitude)));

        ListView list = (ListView) detail.findViewById(R.id.parallax_list_view);
        // The list must be laid out first, because rows exist as children only after layout; there
        // are five legs, alternating labelled rows with walk and ride rows.
        List<String> legs = texts(layOut(list), R.id.instruction_text);
        assertEquals(5, legs.size());
        assertEquals(Arrays.asList("出发", "20路", "到达"), Arrays.asList(legs.get(0), legs.get(2), legs.get(4)));
        assertTrue(legs.get(1), legs.get(1).endsWith("到达外滩"));

        // This is a child index of the list itself, while legs counts only the children that hold
        // an instruction_text.
        ViewGroup busRow = (ViewGroup) list.getChildAt(3);
        busRow.findViewById(R.id.route_plan_station_detail_layout).performClick();
        quiet();
        // Tapping the station detail area expands the bus leg into its stops, from boarding to
        // alighting.
        assertEquals(Arrays.asList("外滩站", "南京东路河南中路站", "西藏中路南京东路站", "人民广场站"),
                texts((ViewGroup) busRow.findViewById(R.id.line_stop_list), R.id.line_station_name));

        // a bus leg without way points still opens: its line and label are left off the map
        List<List<NinjaTransitStep>> steps = (List<List<NinjaTransitStep>>) intent.getSerializableExtra(TransitRouteDetailActivity.ROUTE_STEPS_TAG);
        // The change reaches the next detail activity because this is the same list object the
        // unparcelled intent's extras still hold.
        steps.get(1).get(0).getWayPoints().clear();
        detail = Robolectric.buildActivity(TransitRouteDetailActivity.class, intent).setup().get();
        quiet();
        map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
        // Only the two walk lines are left besides the markers, down from four.
        assertEquals(2, map.getOverlays().size() - markers(map).size());
    }

    /**
     * Opens the walking detail and starts navigation. Moving the fix highlights each step in turn;
     * leaving the route plans it again, and reaching the end stops navigation.
     */
    @Test
    public void r3WalkingDetailNavigatesAndReRoutes() {
        RoutePlanActivity plan = routeFromHereToPeoplesSquare();
        plan.findViewById(R.id.route_plan_walk_layout).performClick();
        Intent intent = shadowOf(plan).getNextStartedActivity();
        WalkingRouteLine line = intent.getParcelableExtra(WalkingRouteDetailActivity.WALKING_ROUTE_RESULT_TAG);
        WalkingRouteDetailActivity walk = Robolectric.buildActivity(WalkingRouteDetailActivity.class, intent).setup().get();
        quiet();
        ListView list = (ListView) walk.findViewById(R.id.parallax_list_view);
        TextView button = (TextView) walk.findViewById(R.id.start_to_navi);
        assertEquals(Arrays.asList(line.getAllStep().get(0).getInstructions(), line.getAllStep().get(1).getInstructions()),
                texts(layOut(list), R.id.instruction_text));

        button.performClick();
        quiet();
        assertEquals("结束导航", button.getText().toString());
        assertEquals(0, currentStep(list));
        // The turn between the two walking steps: the destination's latitude at the device's
        // longitude.
        LatLng corner = new LatLng(METRO_PEOPLE.latitude, FIX.longitude);
        moveTo(corner);
        assertEquals(1, currentStep(list));

        // A point off the route, which makes the app plan it again from here.
        LatLng astray = new LatLng(31.2400, 121.4900);
        moveTo(astray);
        assertEquals("正在重新规划路线…", ShadowToast.getTextOfLatestToast());
        List<String> steps = texts(layOut(list), R.id.instruction_text);
        assertTrue(steps.toString(), steps.get(0).startsWith("从起点向南步行389米"));
        assertEquals(0, currentStep(list));
        // The turn of the new route, at the destination's latitude below the astray point.
        moveTo(new LatLng(METRO_PEOPLE.latitude, astray.longitude));
        assertEquals(1, currentStep(list));
        moveTo(METRO_PEOPLE);
        assertEquals("您已到达目的地，导航结束", ShadowToast.getTextOfLatestToast());
        assertEquals("开始导航", button.getText().toString());
        // When navigation ends no step stays highlighted, which currentStep reports as -1.
        assertEquals(-1, currentStep(list));
    }

    // ---- helpers shared with RouteRulesTest ----

    static RoutePlanActivity routePlan() {
        // The same launcher intent the system would send, so HomePageActivity starts as it does
        // from the launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, launcher).setup().get();
        waitFor("home located", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until both the location and the city name are known before the route
                // button is used.
                return home.getMyLastLocation() != null && "上海市".equals(home.lastCityName);
            }
        });
        home.findViewById(R.id.request_route_image).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The home screen starts the plan screen for a result; the plan activity is then built
        // from that intent.
        assertEquals(RoutePlanActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(RoutePlanActivity.class, started.intent).setup().get();
    }

    /** Start at the current location, end at the metro station 人民广场 chosen from the suggestions. */
    static RoutePlanActivity routeFromHereToPeoplesSquare() {
        RoutePlanActivity plan = routePlan();
        // Focus on the start field makes the current-location button fill the start.
        plan.findViewById(R.id.route_start_text).requestFocus();
        plan.findViewById(R.id.pick_current_location).performClick();
        EditText end = (EditText) plan.findViewById(R.id.route_end_text);
        end.requestFocus();
        end.setText("人民广场");
        choose(suggestion(plan, "轨交站点", "人民广场"));
        quiet();
        return plan;
    }

    /** Picks the point on LocationPickerActivity as the user does; returns the address it showed. */
    static String pickOnMap(RoutePlanActivity plan, LatLng point, int expectedRequest) {
        plan.findViewById(R.id.pick_location_with_map).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(plan).getNextStartedActivityForResult();
        // The request code shows which field the pick fills: destination or start.
        assertEquals(expectedRequest, pick.requestCode);
        final LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class, pick.intent).setup().get();
        quiet();
        // Moves the picker's centre as a drag would; the popup becomes visible once the address
        // for that point is shown.
        picker.centerLocation(point);
        waitFor("address of the picked point", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.findViewById(R.id.center_popup_layout).getVisibility() == View.VISIBLE;
            }
        });
        picker.findViewById(R.id.center_popup_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not return results between activities on its own, so the picker's
        // result is handed to the plan screen here.
        shadowOf(plan).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        quiet();
        // The picker's title held the address of the picked point.
        return ((TextView) picker.findViewById(R.id.navigation_title)).getText().toString();
    }

    /** The walk card shows the route the walk detail opens with, and that route runs from a to b. */
    static void assertWalkCard(RoutePlanActivity plan, LatLng a, LatLng b) {
        // walkCardRoute clicks the card, so this call also uses up the plan screen's next started
        // intent.
        WalkingRouteLine line = walkCardRoute(plan);
        assertEquals(Strings.formatDistance(line.getDistance()),
                ((TextView) plan.findViewById(R.id.route_plan_walk_distance_text)).getText().toString());
        assertEquals(Strings.formatTime(line.getDuration()),
                ((TextView) plan.findViewById(R.id.route_plan_walk_time_text)).getText().toString());
        assertNear(a, line.getAllStep().get(0).getEntrance().getLocation());
        assertNear(b, line.getAllStep().get(line.getAllStep().size() - 1).getExit().getLocation());
    }

    /**
     * Returns null when clicking the walk card starts nothing.
     */
    static WalkingRouteLine walkCardRoute(RoutePlanActivity plan) {
        plan.findViewById(R.id.route_plan_walk_layout).performClick();
        Intent intent = shadowOf(plan).getNextStartedActivity();
        return intent == null ? null : (WalkingRouteLine) intent.getParcelableExtra(WalkingRouteDetailActivity.WALKING_ROUTE_RESULT_TAG);
    }

    static void assertNear(LatLng expected, LatLng actual) {
        // 1e-6 degrees of tolerance absorbs rounding of coordinates passed through parcels and the
        // route search.
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    /** The suggestion rows ("#" marks a section header), once the row under the section shows. */
    static List<String> suggestions(final RoutePlanActivity plan, final String section, final String title) {
        final List<String> rows = new ArrayList<>();
        waitFor(section + " " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The rows are rebuilt on each poll, because the list can change while results
                // arrive.
                rows.clear();
                ViewGroup list = layOut((ListView) plan.findViewById(R.id.route_plan_poi_search_result_list));
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView header = (TextView) list.getChildAt(i).findViewById(R.id.index);
                    TextView name = (TextView) list.getChildAt(i).findViewById(R.id.result_name);
                    // A row with an index view is a section header and gets a leading #; other
                    // rows give their result name.
                    rows.add(header != null ? "#" + header.getText() : name.getText().toString());
                }
                int at = rows.indexOf("#" + section);
                // The title may appear anywhere after the header, including in a later section.
                return at >= 0 && rows.subList(at + 1, rows.size()).contains(title);
            }
        });
        return rows;
    }

    static View suggestion(RoutePlanActivity plan, String section, String title) {
        List<String> rows = suggestions(plan, section, title);
        ListView list = (ListView) plan.findViewById(R.id.route_plan_poi_search_result_list);
        int at = rows.indexOf("#" + section);
        // With the r1 rows (#轨交站点, 静安寺, #公交站点, 静安寺, #地点, 静安寺), section 地点 has at = 4, the title is
        // found at 0 after it, and the child is 4 + 1 + 0 = 5; this relies on list children
        // matching rows one to one.
        return list.getChildAt(at + 1 + rows.subList(at + 1, rows.size()).indexOf(title));
    }

    /** Chooses the suggestion row. */
    static void choose(View row) {
        // The click handler sits on the row's content_frame, not on the row itself.
        row.findViewById(R.id.content_frame).performClick();
        quiet();
    }

    static ViewGroup layOut(ListView list) {
        // The fixed 1080 by 6000 size is tall enough for every row in these tests to be laid out;
        // getChildCount counts only laid-out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** Texts of the views with this id, in the children of the group, in order. */
    static List<String> texts(ViewGroup group, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Children without a view of this id, such as headers, are skipped.
            TextView t = (TextView) group.getChildAt(i).findViewById(id);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** The step the walking list highlights (-1: none). */
    static int currentStep(ListView list) {
        layOut(list);
        // A step counts as current when its instruction text has the brightBlue colour.
        int highlight = list.getResources().getColor(R.color.brightBlue);
        int found = -1;
        // Header views come first among the children, so the loop starts after them and the
        // returned index is the step's position among the steps; if several match, the last one
        // wins.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.instruction_text)).getCurrentTextColor() == highlight) {
                found = i - list.getHeaderViewsCount();
            }
        }
        return found;
    }

    static void moveTo(LatLng p) {
        LocationClient.setFix(p.latitude, p.longitude);
        // quiet() lets the app process the new fix before the test asserts.
        quiet();
    }
}
