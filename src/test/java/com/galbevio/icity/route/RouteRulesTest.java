/*
 * Drives the route plan screen and the walking route detail screen under Robolectric to check
 * their rules: which result sections show after a failed or a successful search, which field a map
 * pick fills, refusal of a pick in another city, when navigation re-routes and moves its step, and
 * when the map recentres on the user. Each test starts from the location fix set in setUp and
 * builds its activity from an intent carrying GalbevioPOI extras. Between a user action and its
 * assertions the tests call quiet() or move the main looper's clock. The shared points and helpers
 * (FIX, JINGANSI, METRO_PEOPLE, moveTo, currentStep, assertWalkCard) come from RouteJobsTest.
 */
package com.galbevio.icity.route;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.crashlytics.android.Crashlytics;
import com.galbevio.icity.R;
import com.galbevio.icity.TestSupport;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.ui.RoutePlanActivity;
import com.galbevio.icity.ui.WalkingRouteDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.galbevio.icity.route.RouteJobsTest.FIX;
import static com.galbevio.icity.route.RouteJobsTest.JINGANSI;
import static com.galbevio.icity.route.RouteJobsTest.METRO_PEOPLE;
import static com.galbevio.icity.route.RouteJobsTest.assertNear;
import static com.galbevio.icity.route.RouteJobsTest.assertWalkCard;
import static com.galbevio.icity.route.RouteJobsTest.currentStep;
import static com.galbevio.icity.route.RouteJobsTest.moveTo;
import static com.galbevio.icity.route.RouteJobsTest.walkCardRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under route planning (RoutePlanManager) and walking navigation (WalkingNavigationManager). */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest extends TestSupport {

    @Before
    public void setUp() {
        // Every test begins with the location fix at FIX, so a screen that starts from the user's
        // position starts from the same point; walkingDetail asserts its route begins there.
        LocationClient.setFix(FIX.latitude, FIX.longitude);
    }

    @Test
    public void routeCardsFollowTheLatestSearchAndPicksFillTheRequestedField() {
        // Both ends and the last city name are in 上海市, so the first search is a same-city search
        // and the walk card spans JINGANSI to METRO_PEOPLE.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutePlanActivity.class)
                .putExtra(RoutePlanActivity.LAST_CITY_NAME_TAG, "上海市")
                .putExtra(RoutePlanActivity.START_LOCATION_TAG, poi(JINGANSI, "静安寺", "上海市"))
                .putExtra(RoutePlanActivity.END_LOCATION_TAG, poi(METRO_PEOPLE, "人民广场", "上海市"));
        RoutePlanActivity plan = Robolectric.buildActivity(RoutePlanActivity.class, intent).setup().get();
        // The views are checked only after quiet(), so whatever opening the screen set off has
        // settled first.
        quiet();
        // The section views are looked up once and kept, so each later check reads the same
        // instances after every new search.
        View walk = plan.findViewById(R.id.route_plan_walk_layout);
        View cars = plan.findViewById(R.id.route_plan_wangyueche_layout);
        ViewGroup transits = (ViewGroup) plan.findViewById(R.id.route_plan_transits_results);
        View noTransit = plan.findViewById(R.id.route_plan_transits_results_no_data);
        assertWalkCard(plan, JINGANSI, METRO_PEOPLE);

        // every search fails: no section keeps the previous route
        RoutePlanSearch.noRoute = true;
        // Swapping the ends is used only as a way to start a new search; after the second swap
        // below the ends are back in their first order, which is why that card again runs from
        // JINGANSI to METRO_PEOPLE.
        plan.findViewById(R.id.exchange_start_dest_layout).performClick();
        quiet();
        assertEquals(View.GONE, walk.getVisibility());
        assertNull(walkCardRoute(plan));
        assertEquals(View.GONE, cars.getVisibility());
        assertEquals(0, ((ViewGroup) plan.findViewById(R.id.route_plan_wangyueche_results)).getChildCount());
        assertEquals(0, transits.getChildCount());
        // An empty transit result is shown through its own no-data view, not only through an empty
        // container.
        assertEquals(View.VISIBLE, noTransit.getVisibility());

        // the next successful search shows every section again
        RoutePlanSearch.noRoute = false;
        plan.findViewById(R.id.exchange_start_dest_layout).performClick();
        quiet();
        assertEquals(View.VISIBLE, walk.getVisibility());
        assertWalkCard(plan, JINGANSI, METRO_PEOPLE);
        assertEquals(View.VISIBLE, cars.getVisibility());
        assertTrue(transits.getChildCount() > 0);
        assertEquals(View.GONE, noTransit.getVisibility());

        // a point picked for the end fills the end even when the start has the focus on return
        EditText start = (EditText) plan.findViewById(R.id.route_start_text);
        EditText end = (EditText) plan.findViewById(R.id.route_end_text);
        // Focus is on the end field when the map picker is opened, and the request code shows the
        // pick was asked for the destination.
        end.requestFocus();
        plan.findViewById(R.id.pick_location_with_map).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(RoutePlanActivity.REQUEST_FOR_PICK_DEST_LOCATION, pick.requestCode);
        // Focus moves to the start field before the result arrives; the start text staying 静安寺
        // shows the result follows the request, not the focus at return time.
        start.requestFocus();
        LatLng picked = new LatLng(31.2330, 121.4760);
        shadowOf(plan).receiveResult(pick.intent, Activity.RESULT_OK, picked(poi(picked, "黄浦区人民大道1号", "上海市")));
        quiet();
        assertEquals("静安寺", start.getText().toString());
        assertEquals("黄浦区人民大道1号", end.getText().toString());
        // The new route keeps JINGANSI as its start and ends at the picked point.
        assertWalkCard(plan, JINGANSI, picked);

        // a point in another city is not routed
        shadowOf(plan).receiveResult(pick.intent, Activity.RESULT_OK, picked(poi(new LatLng(39.9151, 116.4109), "东城区", "北京市")));
        quiet();
        // A picked point in 北京市 is refused with this toast, and the whole result layout is hidden
        // rather than routed.
        assertEquals("暂不支持跨城市路线规划", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, plan.findViewById(R.id.route_plan_result_layout).getVisibility());
    }

    @Test
    public void navigationReRoutesOnlyWhenOffTheRouteAndOnlyForward() {
        // aside has FIX's latitude but lies east of it at longitude 121.5, away from the route
        // that starts at FIX.
        LatLng aside = new LatLng(FIX.latitude, 121.5000);
        WalkingRouteDetailActivity walk = walkingDetail();
        ListView list = (ListView) walk.findViewById(R.id.parallax_list_view);
        TextView button = (TextView) walk.findViewById(R.id.start_to_navi);

        // not navigating: straying does nothing; starting far from the start offers a re-route from here
        moveTo(aside);
        // Before navigation starts, moving off the route shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        button.performClick();
        // confirm() accepts the offer to re-route; the one toast, the 结束导航 label, step 0 and a
        // route now starting at aside show navigation began from the current position.
        confirm();
        quiet();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("结束导航", button.getText().toString());
        assertEquals(0, currentStep(list));
        assertNear(aside, routeStart(walk));

        // 30 m beside the route is on it; 60 m off is not, but re-routing happens once per 15 s
        double metre = 1 / (111320 * Math.cos(Math.toRadians(aside.latitude)));
        // metre is degrees of longitude per metre at this latitude, 1/(111320·cos(lat)); at about
        // 31.24° that is roughly 1/95145, about 1.05e-5, so 30 m is about 3.2e-4 degrees. The
        // toast count staying at 1 shows 30 m counts as on the route.
        moveTo(new LatLng(31.2425, aside.longitude + 30 * metre));
        assertEquals(1, ShadowToast.shownToastCount());
        LatLng off = new LatLng(31.2425, aside.longitude + 60 * metre);
        moveTo(off);
        // At 60 m one re-route happens: a second toast, and the route now starts at off.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNear(off, routeStart(walk));
        LatLng offAgain = new LatLng(31.2405, off.longitude + 60 * metre);
        moveTo(offAgain);
        // offAgain is off the route too, but still inside the 15 s window after the last re-route,
        // so no toast and no new route.
        assertEquals(2, ShadowToast.shownToastCount());
        // Moving the main looper's clock 16 s passes the 15 s window, so the same position now
        // re-routes from offAgain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        moveTo(offAgain);
        assertEquals(3, ShadowToast.shownToastCount());
        assertNear(offAgain, routeStart(walk));

        // the current step only moves forward; arrival needs the last step's exit within 10 m
        moveTo(new LatLng(METRO_PEOPLE.latitude, offAgain.longitude));
        // Reaching METRO_PEOPLE's latitude moves the highlighted step to 1.
        assertEquals(1, currentStep(list));
        moveTo(offAgain);
        // Going back to offAgain leaves the step at 1; it does not move back.
        assertEquals(1, currentStep(list));
        moveTo(new LatLng(METRO_PEOPLE.latitude, METRO_PEOPLE.longitude + 15 * metre));
        // 15 m east of METRO_PEOPLE is beyond the 10 m arrival distance, so navigation goes on; at
        // METRO_PEOPLE itself it ends and the label turns back to 开始导航.
        assertEquals("结束导航", button.getText().toString());
        moveTo(METRO_PEOPLE);
        assertEquals("开始导航", button.getText().toString());
    }

    @Test
    public void navigationRecentresOnTheUserOnlyFiveSecondsAfterTheMapLastMoved() {
        final WalkingRouteDetailActivity walk = walkingDetail();
        walk.findViewById(R.id.start_to_navi).performClick();
        quiet();
        // Starting navigation centres the map on the user's fix.
        assertNear(FIX, walk.getCenterPointOfMap());
        // the user pans the map away; 2 s later the next 5 s tick leaves it there
        LatLng panned = new LatLng(FIX.latitude - 0.005, FIX.longitude);
        ((MapView) walk.findViewById(R.id.bmapView)).getMap().setMapStatus(
                MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(panned).build()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The logged lines are cleared after the 2 s so the wait below can only match a tick
        // logged from here on.
        Crashlytics.LOGGED_LINES.clear();
        // The tick fires less than 5 s after the pan, so the map must stay at panned.
        waitFor("a tick", () -> Crashlytics.LOGGED_LINES.contains(Log.ERROR + "/null: [navi]: scheduledRunnable fired"));
        assertNear(panned, walk.getCenterPointOfMap());
        // 6 s after the pan the next tick brings the map back to the user
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four more seconds make six since the pan, so the next tick recentres; the check allows
        // 1e-6 degrees of latitude.
        waitFor("map back on the user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Math.abs(walk.getCenterPointOfMap().latitude - FIX.latitude) < 1e-6;
            }
        });
        // A second click ends the navigation this test started.
        walk.findViewById(R.id.start_to_navi).performClick();
    }

    /** The walking detail as the home line list opens it: start here, end at a station, no route yet. */
    private static WalkingRouteDetailActivity walkingDetail() {
        // The key "LAST_CITY_TAG" is a literal and its value is the LatLng FIX, not a city name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalkingRouteDetailActivity.class)
                .putExtra(WalkingRouteDetailActivity.WALKING_ROUTE_START_NODE_TAG, poi(FIX, "外滩", "上海市"))
                .putExtra(WalkingRouteDetailActivity.WALKING_ROUTE_END_NODE_TAG, poi(METRO_PEOPLE, "人民广场", "上海市"))
                .putExtra("LAST_CITY_TAG", FIX);
        WalkingRouteDetailActivity walk = Robolectric.buildActivity(WalkingRouteDetailActivity.class, intent).setup().get();
        quiet();
        // Every caller gets a screen whose route already starts at FIX, so later moves are
        // measured from a known start.
        assertNear(FIX, routeStart(walk));
        return walk;
    }

    /** Where the route drawn on the map starts (its start marker). */
    private static LatLng routeStart(WalkingRouteDetailActivity walk) {
        // The first marker on the map is read as the route's start marker, so this relies on that
        // marker coming first in the list.
        return markers(((MapView) walk.findViewById(R.id.bmapView)).getMap()).get(0).getPosition();
    }

    private static GalbevioPOI poi(LatLng p, String name, String city) {
        // The Location is built from the LatLng's latitude and longitude, keeping the name and
        // city as given.
        return new GalbevioPOI(new Location(p.latitude, p.longitude), name, city);
    }

    private static Intent picked(GalbevioPOI poi) {
        // The pick result carries the chosen POI under "RESULT_LOCATION_TAG" whichever field asked
        // for it, so only the request code tells start from end.
        return new Intent().putExtra("RESULT_LOCATION_TAG", poi);
    }
}
