/*
 * Robolectric tests that drive the home activity end to end against a stub server, using the
 * shared kit's launch, waitFor, tap and next helpers. Each test launches the activity, polls with
 * waitFor until asynchronous answers reach the views, then asserts on views, settings singletons
 * and the intents the activity starts. Intents captured with next are used to build the child
 * activity they name, and that child's result is handed back through receiveResult, so a flow
 * across two screens runs inside one test. Location fixes and config are set before launch because
 * the activity reads them as it starts.
 */
package com.galbevio.icity.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.R;
import com.galbevio.icity.TestSupport;
import com.galbevio.icity.core.BusRealTimeProvider;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.EventAnnotation;
import com.galbevio.icity.entity.FavouritePositionPOI;
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.entity.POIResult;
import com.galbevio.icity.model.CampaignEventManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.ui.view.CampaignDialog;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.ReplacementServer;

import static com.galbevio.icity.ui.HomeTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs from the launcher: map, city, lines, drawer, campaigns, layers, favourites, search, route. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends TestSupport {

    /**
     * Activity under test, reassigned by every launch; the helpers below read whichever instance
     * was launched last.
     */
    HomePageActivity home;

    /**
     * String.valueOf turns a missing hint into the text "null", so startsWith checks inside
     * waitFor keep polling instead of throwing.
     */
    private String hint() {
        return String.valueOf(home.myLocationText.getHint());
    }

    /** Launched at noon, the list scrolled to the 123路 row once its first arrival shows. */
    private HomePageLineListAdapter.ViewHolder busRow() {
        home = launch();
        // Scrolling before all seven adapter items exist could select a position that is not there
        // yet.
        waitFor("lines", () -> home.mAdapter.getCount() == 7);
        // Header views come before the data rows, so their count is added to reach data row 4.
        home.mLineListView.setSelection(home.mLineListView.getHeaderViewsCount() + 4);
        // A number followed by the minutes suffix means a live arrival has replaced the
        // placeholder text.
        waitFor("arrival", () -> textBeside(home.mLineListView, "123路", R.id.first_car_time).matches("\\d+分钟"));
        return rowOf(home.mLineListView, "123路", HomePageLineListAdapter.ViewHolder.class);
    }

    @Test
    public void mapCentresOnTheFixAndShowsItsAddress() {
        // The fix is set before launch so the first map centre and address lookup use it.
        LocationClient.setFix(31.2400, 121.4900);
        home = launch();
        waitFor("address", () -> hint().startsWith("黄浦区"));
        assertEquals(31.2400, home.getCenterPointOfMap().latitude, 1e-6);
        assertEquals(121.4900, home.getCenterPointOfMap().longitude, 1e-6);
        assertEquals("黄浦区福州路256号", hint());
        // a finger dragging the map over the list's blank top pans it, and the new centre's address shows
        swipeOnScreen(home.mMapView, -200);
        assertTrue(home.getCenterPointOfMap().longitude > 121.4910);
        // Only a change is checked, since the new address depends on the server's reverse lookup
        // of the dragged centre.
        waitFor("new address", () -> !"黄浦区福州路256号".equals(hint()));
    }

    @Test
    public void cityDetectedAndAnotherPicked() {
        LocationClient.setFix(30.2800, 120.1619);
        home = launch();
        // The city comes from the fix and is also stored in settings, checked next by id and name.
        waitFor("city", () -> "杭州市".equals(home.sidebarCurrentCityText.getText().toString()));
        assertEquals(330100L, GalbevioSettings.getCurrentCityId());
        assertEquals("杭州市", GalbevioSettings.getCurrentCityName());

        click(home.sidebarCurrentCityLayout);
        // The captured intent is used twice: to build the city list and as the request key when
        // its result is returned.
        Intent pick = next(home);
        CityListActivity list = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
        waitFor("cities", () -> findText(list.mListView, "上海市") != null);
        list.searchText.setText("bei");
        // Waiting until the unfiltered city disappears proves the filter ran before a row is
        // tapped.
        waitFor("the filter", () -> findText(list.mListView, "上海市") == null);
        withText(list.mListView, "北京市").performClick();
        confirm();
        // Hands the list's result to home, as the framework would on return, so the city switch
        // runs.
        shadowOf(home).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor("beijing", () -> "北京市".equals(home.sidebarCurrentCityText.getText().toString()));
        assertEquals(110000L, GalbevioSettings.getCurrentCityId());
        // A looser tolerance is used because the map recentres on the city rather than on a fixed
        // coordinate.
        assertEquals(39.9151, home.getCenterPointOfMap().latitude, 1e-3);
    }

    @Test
    public void nearbyLinesSortedWithRealTimeRefreshedOnATimer() {
        // The returned server time is the base for moving the clock forward later.
        long noon = noon();
        busRow();
        assertEquals("[地铁1号线, 地铁2号线, 滴滴出行, 123路, 20路, 71路]", rows(home).toString());
        assertEquals("人民广场", textBeside(home.mLineListView, "123路", R.id.current_text));
        String first = textBeside(home.mLineListView, "123路", R.id.first_car_time);
        // Server time jumps five minutes and the looper idles 40 seconds so the refresh timer
        // fires and fetches new arrivals.
        ReplacementServer.setTime(noon + 5 * 60000);
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        waitFor("refreshed arrival", () -> !first.equals(textBeside(home.mLineListView, "123路", R.id.first_car_time)));
        // by the river: a Puxi bus answered by SHB, a Pudong bus by XXG
        home.centerLocation(new LatLng(31.2060, 121.5025));
        waitFor("SHB and XXG arrivals", () -> textBeside(home.mLineListView, "801路", R.id.first_car_time).matches("\\d+分钟")
                && textBeside(home.mLineListView, "802路", R.id.first_car_time).matches("\\d+分钟"));
        assertEquals("[SHB, XXG]", Arrays.asList(BusRealTimeProvider.getInstance().getInterfaceByCarType(CarManager.GONG_JIAO_PU_XI),
                BusRealTimeProvider.getInstance().getInterfaceByCarType(CarManager.GONG_JIAO_PU_DONG)).toString());
    }

    @Test
    public void lineRowDrawerActions() {
        noon();
        HomePageLineListAdapter.ViewHolder row = busRow();
        tapOnScreen(row.vp);
        waitFor("the drawer", () -> row.funcDrawer.getVisibility() == View.VISIBLE);

        row.routeDetailButton.performClick();
        // Each next returns the most recently started intent, so it is read right after every
        // button.
        Intent detail = next(home);
        assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives a list of lines; the tapped line is its first element.
        assertEquals("123路", ((ConnectingLine) ((List<?>) detail.getSerializableExtra("LINES_TAG")).get(0)).getName());
        row.walkNaviButton.performClick();
        Intent walk = next(home);
        assertEquals(WalkingRouteDetailActivity.class.getName(), walk.getComponent().getClassName());
        assertEquals("人民广场", ((GalbevioPOI) walk.getParcelableExtra("WALKING_ROUTE_END_NODE_TAG")).getPointName());
        row.routeRemindButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BusComingReminderCreateDialog);
        ShadowDialog.getLatestDialog().dismiss();
        row.routeCollectButton.performClick();
        // The collected line is the page the row's pager currently shows, not always the row's
        // first line.
        assertTrue(FavouriteManager.getInstance().isTheLineCollected(row.data.get(row.vp.getCurrentItem())));
        waitFor("star", () -> beside(row.vp, "123路", R.id.collect_icon).isShown());

        // a tap while the drawer still slides shut is taken when it stops: the drawer opens again
        animate(home);
        // Two taps go to the root window at a point inside the pager: the loop runs for exactly
        // down = t and t + 400, each press lifting 50 ms later.
        View window = home.getWindow().getDecorView();
        int[] at = new int[2];
        row.vp.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (long down = t; down <= t + 400; down += 400) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
            // Drawing after each tap lets the started slide animation begin, so the second tap
            // lands while the drawer is still closing.
            window.draw(new Canvas());
        }
        Animation sliding = row.funcDrawer.getAnimation();
        // The animation must still be running here, proving the second tap came mid-slide.
        assertFalse(sliding.hasEnded());
        // Advancing 1000 ms past the start ends the animation; idling the looper then runs the
        // work it posts, after which the drawer must be open.
        sliding.getTransformation(sliding.getStartTime() + 1000, new Transformation());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, row.funcDrawer.getVisibility());
    }

    @Test
    public void autoPlayRowsAdvanceAndPauseWhileTheListIsDragged() {
        home = launch();
        waitFor("lines", () -> home.mAdapter.getCount() == 7);
        // Data row 3 is the taxi row, whose pager advances by itself.
        home.mLineListView.setSelection(home.mLineListView.getHeaderViewsCount() + 3);
        waitFor("taxi row", () -> findText(home.mLineListView, "滴滴一下") != null);
        AutoPlayViewPager pager = rowOf(home.mLineListView, "滴滴一下", HomePageLineListAdapter.TaxiViewHolder.class).vp;
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        animate(home);
        // Five idle seconds move the auto-play pager from item 0 to item 1.
        assertEquals(1, pager.getCurrentItem());
        // held after a drag, the row stays; lifted, it goes on
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        View window = pager.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        // Runs three times: a press at dy 0, then moves at 30 and 60, dragging 60 px down from 30
        // px inside the pager with no release.
        for (int dy = 0; dy <= 60; dy += 30) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, dy == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, at[1] + 30 + dy, 0));
        }
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Six idle seconds with the finger still down leave the pager on item 1, showing auto-play
        // is paused.
        assertEquals(1, pager.getCurrentItem());
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, at[1] + 90, 0));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After release it advances again, from item 1 back to item 0.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void campaignCellBellLaunchCacheAndAnnotations() {
        LocationClient.setFix(31.2445, 121.4975);
        home = launch();
        // The fix near the campaign area makes the bell dialog show on launch.
        waitFor("bell", () -> ShadowDialog.getLatestDialog() instanceof CampaignDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue("the bell's image alone", ShadowDialog.getLatestDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        ShadowDialog.getLatestDialog().dismiss();
        // The launch event is cached asynchronously, so its id is read only once it is non-null.
        waitFor("launch cached", () -> CampaignEventManager.getInstance().getEventLaunch() != null);
        assertEquals(11L, CampaignEventManager.getInstance().getEventLaunch().getId());

        waitFor("annotation", () -> marker(home, EventAnnotation.class) != null);
        // Clicking the event marker opens a popup in the map view named after the event.
        home.mBaiduMap.performMarkerClick(marker(home, EventAnnotation.class));
        waitFor("the popup", () -> withText(home.mMapView, "外滩灯光秀") != null);
        tapOnScreen(withText(home.mMapView, "外滩灯光秀"));
        assertNotNull(findText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "外滩灯光秀"));
        // The first list item of the event dialog starts a web screen with the page address in the
        // URL_FLAG extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("http://127.0.0.1:8089/pages/light.html", next(home).getStringExtra("URL_FLAG"));

        waitFor("event cell", () -> findText(home.mLineListView, "外滩城市定向赛") != null);
        tapOnScreen(rowOf(home.mLineListView, "外滩城市定向赛", HomePageLineListAdapter.EventViewHolder.class).vp);
        Intent competition = next(home);
        assertEquals(EventCompetitionActivity.class.getName(), competition.getComponent().getClassName());
        // The competition id is passed as a string, not a number.
        assertEquals("1", competition.getStringExtra("COMPETITION_ID"));
    }

    /** Taps the station's marker until its popup shows live counts, then taps the popup. */
    private void openPopup(Class<?> kind, String name) {
        // Each poll clicks the marker again until the popup's subtitle holds a digit, meaning live
        // counts have arrived.
        waitFor(name, () -> {
            Marker m = marker(home, kind);
            // The non-short-circuit | always runs the click and always yields true, so the click
            // never decides the result; only m != null and the subtitle do.
            return m != null && home.mBaiduMap.performMarkerClick(m) | true
                    && textBeside(home.mMapView, name, R.id.subtitle_text).matches(".*\\d+.*");
        });
        withText(home.mMapView, name).performClick();
    }

    @Test
    public void bikeAndParkingLayersWithTheirDetailScreens() {
        home = launch();
        openPopup(GalbevioBikeStation.class, "人民广场公共自行车站");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        BikeDetailActivity bike = Robolectric.buildActivity(BikeDetailActivity.class, next(home)).setup().get();
        assertEquals("人民广场公共自行车站", bike.titleText.getText().toString());
        List<PieEntry> slices = bike.mChart.getData().getDataSet().getEntries();
        // The two pie slices together must total 20.
        assertEquals(20f, slices.get(0).getValue() + slices.get(1).getValue(), 0.01f);

        openPopup(GalbevioParkingStation.class, "人民广场地下停车场");
        // A parking popup tap starts its detail screen directly, with no dialog.
        ParkingDetailActivity park = Robolectric.buildActivity(ParkingDetailActivity.class, next(home)).setup().get();
        assertEquals("600", park.dockCountText.getText().toString());
        assertFalse(park.mChart.getData().getDataSet().getEntries().isEmpty());
    }

    @Test
    public void favouriteAddedAtTheCentreAndPickedInTheFavouriteCentre() {
        home = launch();
        waitFor("address", () -> hint().startsWith("黄浦区"));
        // The centre is stored before the favourite is added here, so the later return can be
        // compared with it.
        LatLng centre = home.getCenterPointOfMap();
        tapOnScreen(home.favouriteImage);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) add.findViewById(R.id.edit_text_in_dialog)).setText("书店");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("favourite marker", () -> marker(home, FavouritePositionPOI.class) != null);
        home.mBaiduMap.performMarkerClick(marker(home, FavouritePositionPOI.class));
        // The marker popup shows the favourite's name, a newline, then the address of the place it
        // was added.
        assertEquals("书店\n" + hint(), ((TextView) home.mMapView.findViewById(R.id.popup_text)).getText().toString());

        // Moving away first makes the later recentre on the favourite observable.
        home.centerLocation(new LatLng(31.2445, 121.4975));
        click(home.sidebarCollectLayout);
        Intent open = next(home);
        FavouriteCenterActivity favourites = Robolectric.buildActivity(FavouriteCenterActivity.class, open).setup().visible().get();
        View window = favourites.getWindow().getDecorView();
        waitFor("row", () -> withText(window, "书店") != null);
        withText(window, "书店").performClick();
        // The favourite screen's result, handed to home, makes it centre on the chosen favourite.
        shadowOf(home).receiveResult(open, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
        waitFor("recentred", () -> Math.abs(home.getCenterPointOfMap().latitude - centre.latitude) < 1e-6);
        assertEquals(centre.longitude, home.getCenterPointOfMap().longitude, 1e-6);
    }

    private String results() {
        List<String> titles = new ArrayList<>();
        ListAdapter a = home.mPoiSearchResultList.getAdapter();
        // A null adapter yields "[]"; items that are not POIResult, such as section headers, are
        // skipped.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof POIResult) {
                titles.add(((POIResult) a.getItem(i)).getTitle() + "|" + ((POIResult) a.getItem(i)).getSectionName());
            }
        }
        return titles.toString();
    }

    @Test
    public void searchFromTheTopBar() {
        home = launch();
        waitFor("address", () -> hint().startsWith("黄浦区"));
        home.myLocationText.performClick();
        // Tapping the address bar switches the activity into search mode before any text is typed.
        assertEquals(HomePageActivity.UIMode.POI_SEARCH, home.uiMode);
        home.myLocationText.setText("静安寺");
        // Results are grouped by section, so both titles and section order are checked.
        waitFor("stations and places", () -> "[静安寺|轨交站点, 静安寺|公交站点, 静安寺|地点]".equals(results()));
        home.myLocationText.setText("地铁2");
        waitFor("lines", () -> "[地铁2号线|轨交线路]".equals(results()));
        // offline, the search tells so instead of running
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.myLocationText.setText("外滩");
        waitFor("offline", () -> home.getString(R.string.your_network_is_not_available).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String point(Intent route, String key) {
        // Returns null when the extra is absent, so callers can assert that no start or end was
        // sent.
        return route.hasExtra(key) ? ((GalbevioPOI) route.getParcelableExtra(key)).getPointName() : null;
    }

    @Test
    public void routePlanningEntries() {
        home = launch();
        waitFor("address", () -> hint().startsWith("黄浦区"));
        String address = hint();
        tapOnScreen(home.routeImage);
        Intent route = next(home);
        assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
        // The route-plan entry starts at the user's location and ends at the centre address.
        assertEquals(home.getString(R.string.my_location), point(route, "START_LOCATION_TAG"));
        assertEquals(address, point(route, "END_LOCATION_TAG"));
        assertEquals("上海市", route.getStringExtra("LAST_CITY_NAME_TAG"));
        tapOnScreen(home.requestRouteImage);
        route = next(home);
        // This entry sends neither start nor end, only the current centre as the initial map
        // position.
        assertTrue(point(route, "START_LOCATION_TAG") == null && point(route, "END_LOCATION_TAG") == null);
        assertEquals(home.getCenterPointOfMap().latitude, ((LatLng) route.getParcelableExtra("INIT_LOCATION_TAG")).latitude, 1e-9);

        // the config's other popup: from here, to there
        ICityConfigManager.getInstance().setPopUpWindowType(HomePageActivity.PopUpWindowType.HERE_AND_THERE);
        home = launch();
        // The fix is unchanged, so the relaunched activity must show the same address as before.
        waitFor("address", () -> address.equals(hint()));
        // In this popup type the single route button is hidden.
        assertEquals(View.GONE, home.routeImage.getVisibility());
        tapOnScreen(home.hereWrapper);
        route = next(home);
        // The here entry sets only the start; the there entry below sets the end.
        assertTrue(address.equals(point(route, "START_LOCATION_TAG")) && point(route, "END_LOCATION_TAG") == null);
        tapOnScreen(home.thereWrapper);
        assertEquals(address, point(next(home), "END_LOCATION_TAG"));
    }
}
