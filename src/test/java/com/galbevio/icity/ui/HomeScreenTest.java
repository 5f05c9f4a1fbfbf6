package com.galbevio.icity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.R;
import com.galbevio.icity.TestSupport;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.GalbevioPOI;
import com.baidu.mapapi.map.Marker;
import com.galbevio.icity.entity.EventAnnotation;
import com.galbevio.icity.entity.POIResult;
import com.galbevio.icity.entity.FavouritePositionPOI;
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.github.mikephil.charting.data.PieEntry;
import com.galbevio.icity.model.CampaignEventManager;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.ui.view.CampaignDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    HomePageActivity home;

    @Before
    public void setUp() {
        HomeTestKit.fresh();
    }

    @After
    public void tearDown() {
        HomeTestKit.restoreClock();
    }

    @Test
    public void h1_mapCentresOnFixAndShowsItsAddress() {
        LocationClient.setFix(31.2400, 121.4900);
        home = HomeTestKit.launch();
        TestSupport.waitFor("address hint", () -> home.myLocationText.getHint() != null
                && !home.getString(R.string.locating).equals(home.myLocationText.getHint().toString()));
        assertEquals(31.2400, home.getCenterPointOfMap().latitude, 1e-6);
        assertEquals(121.4900, home.getCenterPointOfMap().longitude, 1e-6);
        assertEquals("黄浦区福州路256号", home.myLocationText.getHint().toString());

        // a finger dragging the map over the list's blank top pans it: the new centre's address shows
        HomeTestKit.swipeOnScreen(home.mMapView, -200);
        assertTrue(home.getCenterPointOfMap().longitude > 121.4910);
        TestSupport.waitFor("new address", () -> !"黄浦区福州路256号".equals(home.myLocationText.getHint().toString()));
    }

    @Test
    public void h2_cityDetectedAndAnotherPicked() {
        home = HomeTestKit.launch();
        TestSupport.waitFor("city", () -> "上海市".equals(home.sidebarCurrentCityText.getText().toString()));
        assertEquals("上海市", GalbevioSettings.getCurrentCityName());

        HomeTestKit.click(home.sidebarCurrentCityLayout);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        CityListActivity list = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
        TestSupport.waitFor("cities", () -> list.mListView.getAdapter() != null && list.mListView.getAdapter().getCount() > 0);
        list.searchText.setText("bei");
        TestSupport.settle(200);
        assertEquals("[北京市]", rowNames(list.mListView).toString());
        HomeTestKit.withText(list.mListView, "北京市").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(50);
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, result);
        TestSupport.waitFor("beijing", () -> "北京市".equals(home.sidebarCurrentCityText.getText().toString()));
        assertEquals(110000L, GalbevioSettings.getCurrentCityId());
        assertEquals(39.9151, home.getCenterPointOfMap().latitude, 1e-3);
    }

    @Test
    public void h3_nearbyLinesWithRealTimeRefreshedOnATimer() {
        long noon = HomeTestKit.noon();
        home = HomeTestKit.launch();
        TestSupport.waitFor("lines", () -> home.mAdapter.getCount() == 7);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < home.mAdapter.getCount(); i++) {
            rows.add(((ConnectingLine) ((List<?>) home.mAdapter.getItem(i)).get(0)).getName());
        }
        assertEquals("[地铁1号线, 地铁2号线, 滴滴出行, 123路, 20路, 71路]", rows.toString());

        home.mLineListView.setSelection(home.mLineListView.getHeaderViewsCount() + 4);
        TestSupport.waitFor("arrival", () -> HomeTestKit.textBeside(home.mLineListView, "123路", R.id.first_car_time).matches("\\d+分钟"));
        String first = HomeTestKit.textBeside(home.mLineListView, "123路", R.id.first_car_time);
        ReplacementServer.setTime(noon + 5 * 60000);
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        TestSupport.waitFor("refreshed arrival", () -> !first.equals(HomeTestKit.textBeside(home.mLineListView, "123路", R.id.first_car_time)));
    }

    @Test
    public void autoPlayRowsAdvanceAndPauseWhileTheListIsHeld() {
        home = HomeTestKit.launch();
        TestSupport.waitFor("lines", () -> home.mAdapter.getCount() == 7);
        home.mLineListView.setSelection(home.mLineListView.getHeaderViewsCount() + 3);
        TestSupport.waitFor("taxi row", () -> HomeTestKit.find(home.mLineListView, "滴滴一下") != null);
        AutoPlayViewPager pager = ((HomePageLineListAdapter.TaxiViewHolder)
                HomeTestKit.rowOf(home.mLineListView, "滴滴一下", HomePageLineListAdapter.TaxiViewHolder.class)).vp;
        assertEquals(0, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        HomeTestKit.animate(home);
        assertEquals(1, pager.getCurrentItem());

        // a finger dragging the list and held there pauses the row; lifted, it goes on
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float x = at[0] + 10, y = at[1] + pager.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        View window = pager.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 30, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + 60, 0));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + 60, 0));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void h4_lineRowDrawerActions() {
        HomeTestKit.noon();
        home = HomeTestKit.launch();
        TestSupport.waitFor("lines", () -> home.mAdapter.getCount() == 7);
        home.mLineListView.setSelection(home.mLineListView.getHeaderViewsCount() + 4);
        TestSupport.waitFor("arrival", () -> HomeTestKit.textBeside(home.mLineListView, "123路", R.id.first_car_time).matches("\\d+分钟"));
        HomePageLineListAdapter.ViewHolder row = (HomePageLineListAdapter.ViewHolder) HomeTestKit.rowOf(home.mLineListView, "123路", HomePageLineListAdapter.ViewHolder.class);
        HomeTestKit.tap(row.vp);
        TestSupport.settle(500);
        assertEquals(View.VISIBLE, row.funcDrawer.getVisibility());

        row.routeDetailButton.performClick();
        Intent detail = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("123路", ((ConnectingLine) ((List<?>) detail.getSerializableExtra("LINES_TAG")).get(0)).getName());

        row.walkNaviButton.performClick();
        Intent walk = shadowOf(home).getNextStartedActivity();
        assertEquals(WalkingRouteDetailActivity.class.getName(), walk.getComponent().getClassName());
        assertEquals("人民广场", ((GalbevioPOI) walk.getParcelableExtra("WALKING_ROUTE_END_NODE_TAG")).getPointName());

        row.routeRemindButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BusComingReminderCreateDialog);
        ShadowDialog.getLatestDialog().dismiss();

        row.routeCollectButton.performClick();
        assertTrue(FavouriteManager.getInstance().isTheLineCollected(row.data.get(row.vp.getCurrentItem())));
        TestSupport.waitFor("star", () -> HomeTestKit.viewBeside(row.vp, "123路", R.id.collect_icon).isShown());
    }

    @Test
    public void h5_campaignsCellsBellLaunchAndAnnotations() {
        LocationClient.setFix(31.2445, 121.4975);
        home = HomeTestKit.launch();
        TestSupport.waitFor("bell", () -> ShadowDialog.getLatestDialog() instanceof CampaignDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.waitFor("launch cached", () -> CampaignEventManager.getInstance().getEventLaunch() != null);
        assertEquals(11L, CampaignEventManager.getInstance().getEventLaunch().getId());

        TestSupport.waitFor("annotation", () -> HomeTestKit.marker(home, EventAnnotation.class) != null);
        home.mBaiduMap.performMarkerClick(HomeTestKit.marker(home, EventAnnotation.class));
        TestSupport.settle(100);
        HomeTestKit.tapOnScreen(HomeTestKit.withText(home.mMapView, "外滩灯光秀"));
        AlertDialog buttons = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(buttons).clickOnItem(0);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/pages/light.html", web.getStringExtra("URL_FLAG"));

        TestSupport.waitFor("event cell", () -> HomeTestKit.find(home.mLineListView, "外滩城市定向赛") != null);
        HomePageLineListAdapter.EventViewHolder cell = (HomePageLineListAdapter.EventViewHolder)
                HomeTestKit.rowOf(home.mLineListView, "外滩城市定向赛", HomePageLineListAdapter.EventViewHolder.class);
        HomeTestKit.tap(cell.vp);
        Intent competition = shadowOf(home).getNextStartedActivity();
        assertEquals(EventCompetitionActivity.class.getName(), competition.getComponent().getClassName());
        assertEquals("1", competition.getStringExtra("COMPETITION_ID"));
    }

    @Test
    public void h6_bikeAndParkingLayersWithTheirDetailScreens() {
        home = HomeTestKit.launch();
        TestSupport.waitFor("bike popup with live counts", () -> {
            Marker bike = HomeTestKit.marker(home, GalbevioBikeStation.class);
            return bike != null && home.mBaiduMap.performMarkerClick(bike) | true
                    && HomeTestKit.find(home.mMapView, "人民广场公共自行车站") != null
                    && HomeTestKit.textBeside(home.mMapView, "人民广场公共自行车站", R.id.subtitle_text).matches(".*\\d+.*");
        });
        HomeTestKit.withText(home.mMapView, "人民广场公共自行车站").performClick();
        HomeTestKit.clickItem(0);
        BikeDetailActivity bike = Robolectric.buildActivity(BikeDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("人民广场公共自行车站", bike.titleText.getText().toString());
        float slices = 0;
        for (PieEntry e : bike.mChart.getData().getDataSet().getEntries()) {
            slices += e.getValue();
        }
        assertEquals(20f, slices, 0.01f);

        TestSupport.waitFor("parking popup with live counts", () -> {
            Marker park = HomeTestKit.marker(home, GalbevioParkingStation.class);
            return park != null && home.mBaiduMap.performMarkerClick(park) | true
                    && HomeTestKit.textBeside(home.mMapView, "人民广场地下停车场", R.id.subtitle_text).matches(".*\\d+.*");
        });
        HomeTestKit.withText(home.mMapView, "人民广场地下停车场").performClick();
        ParkingDetailActivity park = Robolectric.buildActivity(ParkingDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("600", park.dockCountText.getText().toString());
        assertTrue(park.mChart.getData().getDataSet().getEntries().size() > 0);
    }

    @Test
    public void h7_favouriteAddedAtCentreAndPickedFromTheCentre() {
        home = HomeTestKit.launch();
        TestSupport.waitFor("address", () -> home.myLocationText.getHint().toString().startsWith("黄浦区"));
        LatLng centre = home.getCenterPointOfMap();
        HomeTestKit.tapOnScreen(home.favouriteImage);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) add.findViewById(R.id.edit_text_in_dialog)).setText("书店");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("favourite marker", () -> HomeTestKit.marker(home, FavouritePositionPOI.class) != null);

        home.centerLocation(new LatLng(31.2445, 121.4975));
        HomeTestKit.click(home.sidebarCollectLayout);
        Intent centreIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        FavouriteCenterActivity favourites = Robolectric.buildActivity(FavouriteCenterActivity.class, centreIntent).setup().visible().get();
        TestSupport.waitFor("row", () -> HomeTestKit.withText(favourites.getWindow().getDecorView(), "书店") != null);
        HomeTestKit.withText(favourites.getWindow().getDecorView(), "书店").performClick();
        shadowOf(home).receiveResult(centreIntent, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
        TestSupport.waitFor("recentred", () -> Math.abs(home.getCenterPointOfMap().latitude - centre.latitude) < 1e-6);
        assertEquals(centre.longitude, home.getCenterPointOfMap().longitude, 1e-6);
    }

    @Test
    public void h8_searchFromTheTopBar() {
        home = HomeTestKit.launch();
        TestSupport.waitFor("address", () -> home.myLocationText.getHint().toString().startsWith("黄浦区"));
        home.myLocationText.performClick();
        assertEquals(HomePageActivity.UIMode.POI_SEARCH, home.uiMode);
        home.myLocationText.setText("静安寺");
        TestSupport.waitFor("stations and places", () -> results().size() == 3);
        assertEquals("[静安寺|轨交站点, 静安寺|公交站点, 静安寺|地点]", results().toString());
        home.myLocationText.setText("地铁2");
        TestSupport.waitFor("lines", () -> "[地铁2号线|轨交线路]".equals(results().toString()));

        // offline, the search tells so instead of running
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        home.myLocationText.setText("外滩");
        TestSupport.waitFor("offline toast", () -> home.getString(R.string.your_network_is_not_available).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void h9_routePlanningEntries() {
        home = HomeTestKit.launch();
        TestSupport.waitFor("address", () -> home.myLocationText.getHint().toString().startsWith("黄浦区"));
        String address = home.myLocationText.getHint().toString();
        HomeTestKit.tapOnScreen(home.routeImage);
        Intent route = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(home.getString(R.string.my_location), ((GalbevioPOI) route.getParcelableExtra("START_LOCATION_TAG")).getPointName());
        assertEquals(address, ((GalbevioPOI) route.getParcelableExtra("END_LOCATION_TAG")).getPointName());
        assertEquals("上海市", route.getStringExtra("LAST_CITY_NAME_TAG"));

        // the here / there buttons (the config's other popup style)
        home.hereWrapper.performClick();
        route = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(address, ((GalbevioPOI) route.getParcelableExtra("START_LOCATION_TAG")).getPointName());
        assertTrue(!route.hasExtra("END_LOCATION_TAG"));
        home.thereWrapper.performClick();
        route = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(address, ((GalbevioPOI) route.getParcelableExtra("END_LOCATION_TAG")).getPointName());

        home.requestRouteImage.performClick();
        route = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(!route.hasExtra("START_LOCATION_TAG") && !route.hasExtra("END_LOCATION_TAG"));
        assertEquals(home.getCenterPointOfMap().latitude, ((LatLng) route.getParcelableExtra("INIT_LOCATION_TAG")).latitude, 1e-9);
    }

    private List<String> results() {
        List<String> titles = new ArrayList<>();
        android.widget.ListAdapter a = home.mPoiSearchResultList.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof POIResult) titles.add(((POIResult) a.getItem(i)).getTitle() + "|" + ((POIResult) a.getItem(i)).getSectionName());
        }
        return titles;
    }

    static List<String> rowNames(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.city_name);
            if (name != null) out.add(((TextView) name).getText().toString());
        }
        return out;
    }
}
