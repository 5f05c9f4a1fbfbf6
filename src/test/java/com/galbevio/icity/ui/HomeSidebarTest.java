/*
 * Drives HomePageActivity's sidebar, its taxi rows, back handling and the intents that bring it to
 * the front again, against the stub server and the stubbed location and DiDi classes. Tests seed
 * singletons such as the login manager, card manager, config manager and LocationClient's fix
 * before launching, since the home screen reads them while it sets up. Most effects arrive
 * asynchronously, so checks poll with waitFor, and looper time is advanced with settle, animate or
 * idleMainLooper; settings switched in the sidebar stay in GalbevioSettings for later steps of the
 * same test.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.view.View;

import com.baidu.location.LocationClient;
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
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.entity.TransportationCard;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.model.TransportationCardManager;
import com.galbevio.icity.ui.view.BusComingReminderDialog;
import com.garvidor.didi.openapi.DIOpenSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.ReplacementServer;

import static com.galbevio.icity.ui.HomeTestKit.*;
import static org.junit.Assert.*;

/** The sidebar, the taxi rows, back and the intents that bring the home screen back. */
@RunWith(RobolectricTestRunner.class)
public class HomeSidebarTest extends TestSupport {

    /**
     * A field rather than a local, so the lambdas passed to waitFor can read it.
     */
    HomePageActivity home;

    @Test
    public void loggedInUserCardBalanceAndEventCentre() {
        GalbevioUser user = new GalbevioUser();
        user.setUsername("13800000001");
        user.setNickname("小明");
        // The user is logged in and given a default card before launch, because the sidebar reads
        // both while the home screen sets up.
        GalbevioLoginManager.getInstance().login(user);
        TransportationCard card = new TransportationCard();
        card.setCardNumber("31000000002350");
        card.setCityId("310000");
        card.setIsDefault(true);
        card.setExtraUserId("13800000001");
        // compressExtra runs after the extra user id is set and before the card is stored.
        card.compressExtra();
        TransportationCardManager.getInstance().insertOrReplace(card);

        home = launch();
        assertEquals("小明", home.sidebarUserNameText.getText().toString());
        // The balance comes back from the server later, so the exact text 余额 23.5 元 is polled for.
        waitFor("balance", () -> "余额 23.5 元".equals(home.sidebarCardBalanceText.getText().toString()));
        assertEquals(View.VISIBLE, home.sidebarTranspCardLayout.getVisibility());
        click(home.sidebarUserNameText);
        assertEquals(UserInfoActivity.class.getName(), nextScreen(home));
        click(home.sidebarTranspCardLayout);
        assertEquals(TransportationCardActivity.class.getName(), nextScreen(home));
        click(home.sidebarEventLayout);
        Intent events = next(home);
        assertEquals(EventCenterActivity.class.getName(), events.getComponent().getClassName());
        // The event centre receives the map's current centre as a LatLng extra, compared here by
        // latitude.
        assertEquals(home.getCenterPointOfMap().latitude, ((LatLng) events.getParcelableExtra("LAST_CENTER_POINT_TAG")).latitude, 1e-9);
    }

    @Test
    public void loggedOutHeaderLayerSwitchesAndRelocate() {
        // noon() pins both clocks at noon and returns the server's time, kept so the server clock
        // can be moved on later.
        long noon = noon();
        home = launch();
        assertEquals("未登录", home.sidebarUserNameText.getText().toString());
        click(home.sidebarUserNameText);
        // Logged out, tapping the user name opens the login screen instead of the profile.
        assertEquals(BootstrapAuthenticatorActivity.class.getName(), nextScreen(home));
        // both layers switched off as soon as they show, before their stations' details come back
        waitFor("bikes", () -> marker(home, GalbevioBikeStation.class) != null);
        // Each layer is switched off right after its first marker appears, and both must be gone
        // at once.
        click(home.sidebarBikeLayout);
        waitFor("parkings", () -> marker(home, GalbevioParkingStation.class) != null);
        click(home.sidebarParkingLayout);
        assertNull(marker(home, GalbevioBikeStation.class));
        assertNull(marker(home, GalbevioParkingStation.class));
        // Half a second of looper time passes before the layers are switched back on, and their
        // markers must then return.
        settle(500);
        click(home.sidebarBikeLayout);
        click(home.sidebarParkingLayout);
        waitFor("bikes and parkings back", () -> marker(home, GalbevioBikeStation.class) != null
                && marker(home, GalbevioParkingStation.class) != null);
        // Seven rows show once the lines load; the bus switch then removes bus rows and is saved
        // as a setting.
        waitFor("lines", () -> home.mAdapter.getCount() == 7);
        click(home.busLayout);
        waitFor("no bus rows", () -> !rows(home).contains("123路"));
        assertFalse(GalbevioSettings.isBusEnable());
        click(home.sidebarMetroLayout);
        waitFor("no metro rows", () -> !rows(home).contains("地铁1号线"));
        click(home.sidebarTaxiLayout);
        // With bus and metro already off, switching taxi off leaves no rows; taxi and bus then
        // come back while metro stays off.
        waitFor("no rows", () -> rows(home).isEmpty());
        click(home.sidebarTaxiLayout);
        click(home.busLayout);
        waitFor("taxi and bus rows back", () -> rows(home).contains("滴滴出行") && rows(home).contains("123路"));

        home.centerLocation(new LatLng(31.2445, 121.4975));
        settle(50);
        // tapOnScreen dispatches the touch at the view's position through the root, so another
        // view lying on top there would catch it instead.
        tapOnScreen(home.relocateImage);
        // The map comes back to the stubbed fix's longitude after being moved away.
        waitFor("back at the fix", () -> Math.abs(home.getCenterPointOfMap().longitude - 121.4800) < 1e-6);

        // real time off: no refresh, no arrival and no reminder in the row; on again: refreshed at once
        home.mLineListView.setSelection(home.mLineListView.getHeaderViewsCount() + 4);
        waitFor("arrival", () -> textBeside(home.mLineListView, "123路", R.id.first_car_time).matches("\\d+分钟"));
        HomePageLineListAdapter.ViewHolder row = rowOf(home.mLineListView, "123路", HomePageLineListAdapter.ViewHolder.class);
        // The line shown on the row's current pager page; its bus list is kept by reference to
        // detect a refresh by identity.
        ConnectingLine line = row.data.get(row.vp.getCurrentItem());
        Object buses = line.getRealTimeBuses();
        assertEquals(View.VISIBLE, row.routeRemindButton.getVisibility());
        // Switching real time off clears the arrival text and hides the reminder button.
        click(home.sidebarRealTimeLayout);
        assertFalse(GalbevioSettings.isRealTimeEnable());
        waitFor("no arrival", () -> textBeside(home.mLineListView, "123路", R.id.first_car_time).isEmpty());
        assertEquals(View.GONE, rowOf(home.mLineListView, "123路", HomePageLineListAdapter.ViewHolder.class).routeRemindButton.getVisibility());
        ReplacementServer.setTime(noon + 5 * 60000);
        // Server clock five minutes on and forty seconds of main-looper time, yet with real time
        // off the line's bus list is still the same object.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        settle(500);
        assertSame(buses, line.getRealTimeBuses());
        click(home.sidebarRealTimeLayout);
        // Switching real time back on refreshes without waiting for a timer, so the reference
        // changes.
        waitFor("refreshed", () -> buses != line.getRealTimeBuses());
    }

    @Test
    public void taxiRowsDidiAndShenzhou() {
        home = launch();
        waitFor("lines", () -> home.mAdapter.getCount() == 7);
        // Scrolls the fourth row after the headers into view, where the taxi row shows.
        home.mLineListView.setSelection(home.mLineListView.getHeaderViewsCount() + 3);
        waitFor("taxi row", () -> withText(home.mLineListView, "滴滴一下") != null);
        click(withText(home.mLineListView, "滴滴一下"));
        // The stubbed DIOpenSDK records the page request; its start point is the stubbed fix.
        assertEquals("31.2365", DIOpenSDK.lastPageRequest.get("fromlat"));
        assertEquals("121.48", DIOpenSDK.lastPageRequest.get("fromlng"));
        click(withText(home.mLineListView, "神州专车"));
        // ShenZhou opens a screen with the URL from the string resource in its URL_FLAG extra.
        assertEquals(home.getString(R.string.shenzhou_zhuanche_request_url), next(home).getStringExtra("URL_FLAG"));
    }

    @Test
    public void taizhouTaxiCallsWhereDidiIsOff() {
        // The config flag and the new fix are set before launch, so the home screen builds its
        // rows with DiDi off at that position.
        ICityConfigManager.getInstance().setModelAvailable("didi_enable", false);
        LocationClient.setFix(28.6622, 121.4275);
        home = launch();
        waitFor("Taizhou taxi row", () -> rows(home).contains("网约车"));
        // Scrolls to the row's index among the list rows, offset by the header count.
        home.mLineListView.setSelection(home.mLineListView.getHeaderViewsCount() + rows(home).indexOf("网约车"));
        waitFor("taxi page", () -> findText(home.mLineListView, "网约车") != null);
        click(withText(home.mLineListView, "网约车"));
        // Tapping the row asks first; only after confirm() is the call intent started.
        confirm();
        Intent call = next(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:96550", call.getDataString());
    }

    @Test
    public void backTwiceToLeaveAndIntentsThatComeBack() {
        // Built through the controller so later intents can be delivered with newIntent.
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible();
        home = controller.get();
        home.onBackPressed();
        // The first back press only shows the press-again toast.
        assertEquals(home.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        home.onBackPressed();
        // Three seconds pass before the second press, so it does not finish the screen.
        assertFalse(home.isFinishing());

        // the profile screen closes back to the home page with its sidebar open; back closes it
        controller.newIntent(new Intent(home, HomePageActivity.class).putExtra(HomePageActivity.OPEN_SIDEBAR_TAG, true));
        // The drawer opens while frames are drawn, so animate draws a second of them before
        // checking.
        animate(home);
        assertTrue(home.mDrawerLayout.isDrawerOpen(home.mLeftDrawer));
        // With the drawer open, back closes it rather than counting towards leaving.
        home.onBackPressed();
        animate(home);
        assertFalse(home.mDrawerLayout.isDrawerOpen(home.mLeftDrawer));

        // a tapped bus-coming notification brings the home page back with the reminder dialog
        ConnectingLine line = new ConnectingLine();
        line.setName("123路");
        RealTimeBus bus = new RealTimeBus();
        bus.setLine(line);
        controller.newIntent(new Intent(home, HomePageActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("bus_coming_reminder_car_tag", new BusComingReminderManager.RemindAbleRealTimeCar(bus, 0, 3, 8)));
        // Delivering the intent with the reminder car extra shows a BusComingReminderDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BusComingReminderDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After three seconds one press is not enough; the immediate second one finishes the home
        // page.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
