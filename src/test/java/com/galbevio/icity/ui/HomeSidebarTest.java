package com.galbevio.icity.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.baidu.location.LocationClient;
import com.garvidor.didi.openapi.DIOpenSDK;

import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.R;
import com.galbevio.icity.TestSupport;
import com.galbevio.icity.authenticator.BootstrapAuthenticatorActivity;
import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.entity.GalbevioUser;
import com.galbevio.icity.entity.TransportationCard;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.ui.view.BusComingReminderDialog;
import com.galbevio.icity.model.TransportationCardManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeSidebarTest {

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
    public void h10_userHeaderOpensLoginWhenLoggedOut() {
        home = HomeTestKit.launch();
        HomeTestKit.click(home.navigationIcon);
        assertEquals("未登录", home.sidebarUserNameText.getText().toString());
        HomeTestKit.click(home.sidebarUserNameText);
        assertEquals(BootstrapAuthenticatorActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void h10_loggedInUserCardBalanceAndEventCentre() {
        GalbevioUser user = new GalbevioUser();
        user.setUsername("13800000001");
        user.setNickname("小明");
        GalbevioLoginManager.getInstance().login(user);
        TransportationCard card = new TransportationCard();
        card.setNickName("交通卡1");
        card.setCardNumber("31000000002350");
        card.setCityId("310000");
        card.setIsDefault(true);
        card.setExtraUserId("13800000001");
        card.compressExtra();
        TransportationCardManager.getInstance().insertOrReplace(card);

        home = HomeTestKit.launch();
        assertEquals("小明", home.sidebarUserNameText.getText().toString());
        TestSupport.waitFor("balance", () -> "余额 23.5 元".equals(home.sidebarCardBalanceText.getText().toString()));
        assertEquals(View.VISIBLE, home.sidebarTranspCardLayout.getVisibility());

        HomeTestKit.click(home.sidebarUserNameText);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        HomeTestKit.click(home.sidebarTranspCardLayout);
        assertEquals(TransportationCardActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        HomeTestKit.click(home.sidebarEventLayout);
        Intent events = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EventCenterActivity.class.getName(), events.getComponent().getClassName());
        assertEquals(home.getCenterPointOfMap().latitude, ((LatLng) events.getParcelableExtra("LAST_CENTER_POINT_TAG")).latitude, 1e-9);
    }

    @Test
    public void h10_layerSwitchesAndRelocate() {
        home = HomeTestKit.launch();
        TestSupport.waitFor("lines and layers", () -> home.mAdapter.getCount() == 7
                && HomeTestKit.marker(home, GalbevioBikeStation.class) != null && HomeTestKit.marker(home, GalbevioParkingStation.class) != null);

        HomeTestKit.click(home.busLayout);
        TestSupport.waitFor("no bus rows", () -> !rows().contains("123路"));
        assertFalse(GalbevioSettings.isBusEnable());
        HomeTestKit.click(home.sidebarMetroLayout);
        TestSupport.waitFor("no metro rows", () -> !rows().contains("地铁1号线"));
        HomeTestKit.click(home.sidebarTaxiLayout);
        TestSupport.waitFor("no rows", () -> rows().isEmpty());
        HomeTestKit.click(home.sidebarTaxiLayout);
        HomeTestKit.click(home.busLayout);
        TestSupport.waitFor("taxi and bus rows back", () -> rows().contains("滴滴出行") && rows().contains("123路"));

        HomeTestKit.click(home.sidebarBikeLayout);
        HomeTestKit.click(home.sidebarParkingLayout);
        TestSupport.settle(100);
        assertNull(HomeTestKit.marker(home, GalbevioBikeStation.class));
        assertNull(HomeTestKit.marker(home, GalbevioParkingStation.class));
        HomeTestKit.click(home.sidebarBikeLayout);
        TestSupport.waitFor("bikes back", () -> HomeTestKit.marker(home, GalbevioBikeStation.class) != null);

        HomeTestKit.click(home.sidebarRealTimeLayout);
        assertFalse(GalbevioSettings.isRealTimeEnable());

        home.centerLocation(new LatLng(31.2445, 121.4975));
        TestSupport.settle(50);
        HomeTestKit.tapOnScreen(home.relocateImage);
        TestSupport.waitFor("back at the fix", () -> Math.abs(home.getCenterPointOfMap().longitude - 121.4800) < 1e-6);
    }

    @Test
    public void h11_taxiRowsDidiAndShenzhou() {
        home = HomeTestKit.launch();
        TestSupport.waitFor("lines", () -> home.mAdapter.getCount() == 7);
        home.mLineListView.setSelection(home.mLineListView.getHeaderViewsCount() + 3);
        TestSupport.waitFor("taxi row", () -> HomeTestKit.withText(home.mLineListView, "滴滴一下") != null);
        DIOpenSDK.lastPageRequest = null;
        HomeTestKit.click(HomeTestKit.withText(home.mLineListView, "滴滴一下"));
        assertEquals("31.2365", DIOpenSDK.lastPageRequest.get("fromlat"));
        assertEquals("121.48", DIOpenSDK.lastPageRequest.get("fromlng"));
        HomeTestKit.click(HomeTestKit.withText(home.mLineListView, "神州专车"));
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(home.getString(R.string.shenzhou_zhuanche_request_url), web.getStringExtra("URL_FLAG"));
    }

    @Test
    public void h11_taizhouTaxiCallsWhereDidiIsOff() {
        ICityConfigManager.getInstance().setModelAvailable("didi_enable", false);
        try {
            LocationClient.setFix(28.6622, 121.4275);
            home = HomeTestKit.launch();
            TestSupport.waitFor("Taizhou taxi row", () -> rows().contains("网约车"));
            home.mLineListView.setSelection(home.mLineListView.getHeaderViewsCount() + rows().indexOf("网约车"));
            TestSupport.waitFor("taxi page", () -> HomeTestKit.find(home.mLineListView, "网约车") != null);
            HomeTestKit.click(HomeTestKit.withText(home.mLineListView, "网约车"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent call = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:96550", call.getDataString());
        } finally {
            ICityConfigManager.getInstance().setModelAvailable("didi_enable", true);
        }
    }

    @Test
    public void h13_backTwiceToLeaveAndIntentsThatComeBack() {
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible();
        home = controller.get();
        home.onBackPressed();
        assertEquals(home.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        home.onBackPressed();
        assertFalse(home.isFinishing());

        // the profile screen closes back to the home page with its sidebar open
        controller.newIntent(new Intent(home, HomePageActivity.class).putExtra(HomePageActivity.OPEN_SIDEBAR_TAG, true));
        HomeTestKit.animate(home);
        assertTrue(home.mDrawerLayout.isDrawerOpen(home.mLeftDrawer));
        home.onBackPressed();
        HomeTestKit.animate(home);
        assertFalse(home.mDrawerLayout.isDrawerOpen(home.mLeftDrawer));
        assertFalse(home.isFinishing());

        // a tapped bus-coming notification brings the home page back with the reminder dialog
        ConnectingLine line = new ConnectingLine();
        line.setName("123路");
        RealTimeBus bus = new RealTimeBus();
        bus.setLine(line);
        controller.newIntent(new Intent(home, HomePageActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("bus_coming_reminder_car_tag", new BusComingReminderManager.RemindAbleRealTimeCar(bus, 0, 3, 8)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BusComingReminderDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        home.onBackPressed();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < home.mAdapter.getCount(); i++) {
            Object first = ((List<?>) home.mAdapter.getItem(i)).get(0);
            if (first instanceof ConnectingLine) {
                names.add(((ConnectingLine) first).getName());
            }
        }
        return names;
    }
}
