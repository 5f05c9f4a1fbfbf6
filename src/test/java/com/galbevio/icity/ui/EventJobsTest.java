/*
 * Checks the event centre, competition signup, result and competition play screens under
 * Robolectric against a local server from stubserver. Most tests first set up server state
 * directly, logging in, applying, and starting or completing a competition through service()
 * calls. They move the server's clock with ReplacementServer.setTime to put a team at a chosen
 * point of the race. They then open an activity and use waitFor until views filled from server
 * answers appear. Competition "1" and its place codes ICITY-RACE1-* are shared by all the
 * competition tests; the helpers (login, apply, edit, takePhoto, scan, confirm, alertMessage) come
 * from EventTestSupport.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.R;
import com.galbevio.icity.TestSupport;
import com.galbevio.icity.authenticator.BootstrapAuthenticatorActivity;
import com.galbevio.icity.entity.CompetitionTeamResp;
import com.galbevio.icity.util.GalbevioUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import stubserver.ReplacementServer;

import static com.galbevio.icity.ui.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventJobsTest extends TestSupport {
    /**
     * The application is used to build intents and, through shadowOf(app), to read the activities
     * the screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The app reads the server's times as local time of the city (Asia/Shanghai).
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @Test
    public void eventCentreListsCurrentEventsAndRowOpensDetailWithItsLinks() {
        // The event centre is opened with a map centre point under LAST_CENTER_POINT_TAG.
        Intent intent = new Intent(app, EventCenterActivity.class).putExtra(EventCenterActivity.LAST_CENTER_POINT_TAG, new LatLng(31.2365, 121.48));
        EventCenterActivity centre = Robolectric.buildActivity(EventCenterActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) centre.findViewById(R.id.my_recycler_view);
        // The wait needs both rows and the second row's imageWidth set, so the list is laid out
        // before its titles are read and the row is clicked.
        waitFor("event rows", () -> list.getChildCount() == 2
                && ((EventCenterActivity.ViewHolder) list.findViewHolderForAdapterPosition(1)).imageWidth != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText().toString());
        }
        // The titles are compared as one joined list, so the order of the rows is checked too.
        assertEquals("[外滩灯光秀, 外滩城市定向赛]", titles.toString());

        // Clicking the competition row opens an EventDetailDialog instead of starting an activity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        EventDetailDialog dialog = (EventDetailDialog) ShadowDialog.getLatestDialog();
        assertEquals("两人一队，扫码闯关", ((TextView) dialog.findViewById(R.id.subtitle_text)).getText().toString());
        // Only the date is shown, as yyyy-MM-dd, and the time zone set in setUp decides which date
        // that is.
        assertEquals("2020-01-01", ((TextView) dialog.findViewById(R.id.start_time_text)).getText().toString());
        // The 立即报名 link starts EventCompetitionActivity with competition id "1" and auth "true",
        // both as string extras.
        findText(dialog.findViewById(R.id.event_detail_content_layout), "立即报名").performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EventCompetitionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra(EventCompetitionActivity.COMPETITION_ID_TAG));
        assertEquals("true", started.getStringExtra(EventCompetitionActivity.AUTH_TAG));
    }

    @Test
    public void competitionLinkAsksLoginAppliesWithPhotoThenShowsTheTeam() throws Exception {
        EventCompetitionActivity page = Robolectric.buildActivity(EventCompetitionActivity.class, competitionLink("1")).setup().get();
        // Opening the page while logged out raises an alert asking for login; confirming it starts
        // the login activity for a result.
        assertEquals("登录", alertMessage());
        confirm();
        ShadowActivity.IntentForResult loginRequest = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BootstrapAuthenticatorActivity.class.getName(), loginRequest.intent.getComponent().getClassName());
        // The login happens before RESULT_OK is delivered, so the page finds a logged-in user and
        // goes on to the apply form.
        login("13900000011");
        shadowOf(page).receiveResult(loginRequest.intent, Activity.RESULT_OK, null);

        final View content = page.findViewById(R.id.content_frame);
        waitFor("apply form", () -> findText(content, "队名") != null);
        assertEquals("比赛报名", ((TextView) page.findViewById(R.id.navigation_title)).getText().toString());
        // The first member's phone is filled in from the logged-in account.
        assertEquals("13900000011", row(content, "队员1手机").getText().toString());
        edit(page, content, "队名", "江边队");
        edit(page, content, "口号", "冲");
        edit(page, content, "队员1姓名", "张三");
        edit(page, content, "队员2姓名", "李四");
        edit(page, content, "队员2手机", "13900000012");
        assertEquals("江边队", row(content, "队名").getText().toString());
        // The label's parent is the 合照 row, whose image view receives the photo.
        takePhoto(page, ((View) findText(content, "合照").getParent()).findViewById(R.id.imageView));
        content.findViewById(R.id.apply_button).performClick();
        // After the 报名成功 alert is confirmed, the page switches from the apply form to the team
        // view.
        waitFor("apply answer", () -> "报名成功".equals(alertMessage()));
        confirm();

        waitFor("team view", () -> findText(content, "开始比赛") != null);
        assertEquals("比赛信息", ((TextView) page.findViewById(R.id.navigation_title)).getText().toString());
        CompetitionTeamResp team = service().competitionDetail("1", GalbevioUtils.getIdentification());
        String photo = team.getResult().getInfo().get("profile_image").getItem_value();
        // The saved photo is a URL under the server's upload path, so the picture was uploaded
        // rather than kept as a local path.
        assertTrue(photo, photo.startsWith("http://127.0.0.1:8089/images/upload-"));
        assertNotNull(findText(content, "李四 13900000012"));
        TextView button = (TextView) content.findViewById(R.id.apply_button);
        assertEquals("开始比赛", button.getText().toString());
        // Earlier starts are cleared so the next started activity read is the one this button
        // starts.
        shadowOf(app).clearNextStartedActivities();
        button.performClick();
        Intent compete = shadowOf(app).getNextStartedActivity();
        assertEquals(CompetitionActivity.class.getName(), compete.getComponent().getClassName());
        // The team id reaches CompetitionActivity as a string extra.
        assertEquals(String.valueOf(team.getResult().getTeam_id()), compete.getStringExtra(EventCompetitionActivity.TEAM_ID_TAG));
    }

    @Test
    public void finishedTeamSharesThenSeesItsResult() throws Exception {
        login("13900000021");
        String ident = GalbevioUtils.getIdentification();
        apply("1", ident, "快跑队", "13900000022");
        String teamId = String.valueOf(service().competitionDetail("1", ident).getResult().getTeam_id());
        // The server clock is set to an hour ago for the start and 25 minutes later for the three
        // completions, which gives the 25分钟 finish time read on the result screen.
        long start = System.currentTimeMillis() - 3600000L;
        ReplacementServer.setTime(start);
        service().startCompetition("1", teamId);
        ReplacementServer.setTime(start + 25 * 60000L);
        for (String code : new String[]{"ICITY-RACE1-WAITAN", "ICITY-RACE1-MINGZHU", "ICITY-RACE1-BOWUGUAN"}) {
            service().completeCompetition("1", teamId, code);
        }

        EventCompetitionActivity page = Robolectric.buildActivity(EventCompetitionActivity.class, competitionLink("1")).setup().get();
        final View content = page.findViewById(R.id.content_frame);
        waitFor("team view", () -> findText(content, "分享成绩") != null);
        findText(content, "分享成绩").performClick();
        // The share click starts an intent holding the share intent under EXTRA_INTENT, as a
        // chooser intent does; the text joins the competition name and its page link.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我们完成了外滩城市定向赛 http://127.0.0.1:8089/pages/competition-1.html", share.getStringExtra(Intent.EXTRA_TEXT));
        // once the competition has ended (2100), the button shows the result
        ReplacementServer.setTime(4102444800000L);
        // Refresh makes the page read the team again under the new server time.
        page.findViewById(R.id.refresh_button).performClick();
        waitFor("ended team view", () -> findText(content, "查看成绩") != null);
        findText(content, "查看成绩").performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The result screen is built from the intent the page started, so it gets the extras the
        // page passed.
        CompetitionResultActivity result = Robolectric.buildActivity(CompetitionResultActivity.class, intent).setup().get();
        final TextView rank = (TextView) result.findViewById(R.id.rank_text);
        waitFor("result", () -> rank.getText().length() > 0);
        assertEquals("第 1 名", rank.getText().toString());
        assertEquals("25分钟", ((TextView) result.findViewById(R.id.finish_time_text)).getText().toString());
        assertEquals("快跑队", ((TextView) result.findViewById(R.id.team_name)).getText().toString());
        // The shown team id matches the id the server gave when the team applied.
        assertEquals(teamId, ((TextView) result.findViewById(R.id.team_id)).getText().toString());
    }

    @Test
    public void competingShowsPlacesAndHintsAndCompletesAPlaceByItsCode() throws Exception {
        login("13900000031");
        String ident = GalbevioUtils.getIdentification();
        apply("1", ident, "江边队", "13900000032");
        final String teamId = String.valueOf(service().competitionDetail("1", ident).getResult().getTeam_id());
        // the team started eleven minutes ago: with a hint every ten minutes after the first, two show
        ReplacementServer.setTime(System.currentTimeMillis() - 11 * 60000L);
        // The location fix is set near the first place, 31.2445, 121.4975.
        LocationClient.setFix(31.2443, 121.4972);
        Intent intent = new Intent(app, CompetitionActivity.class).putExtra(EventCompetitionActivity.COMPETITION_ID_TAG, "1")
                .putExtra(EventCompetitionActivity.TEAM_ID_TAG, teamId);
        final CompetitionActivity race = Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
        final MapView map = (MapView) race.findViewById(R.id.bmapView);
        // The wait needs both the hint dialog and exactly one place marker on the map.
        waitFor("hints and places", () -> ShadowDialog.getLatestDialog() instanceof CompetitionHintDialog && markers(map.getMap()).size() == 1);
        ViewGroup hints = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container);
        assertEquals(3, hints.getChildCount());
        // With the start eleven minutes back, hints due at 0 and 10 minutes are shown with alpha
        // 1, and the one due at 20 stays at alpha 0.
        assertEquals("[1.0, 1.0, 0.0]", "[" + hints.getChildAt(0).getAlpha() + ", " + hints.getChildAt(1).getAlpha() + ", " + hints.getChildAt(2).getAlpha() + "]");
        assertEquals(31.2445, markers(map.getMap()).get(0).getPosition().latitude, 1e-9);
        assertEquals(121.4975, markers(map.getMap()).get(0).getPosition().longitude, 1e-9);
        // Clicking the parent of the 外滩观景台 title opens that place's upload dialog.
        TextView popup = findText(map, "外滩观景台");
        ((View) popup.getParent()).performClick();

        final CompetitionImageUploadDialog place = (CompetitionImageUploadDialog) ShadowDialog.getLatestDialog();
        takePhoto(race, place.findViewById(R.id.first_image));
        // Once the photo is attached, the image view's tag holds a String.
        assertTrue(place.findViewById(R.id.first_image).getTag() instanceof String);
        place.findViewById(R.id.forward_level_btn).performClick();
        // The second place's code is refused with a toast, and the server level stays at 0.
        scan(race, "ICITY-RACE1-MINGZHU");
        waitFor("refused", () -> "二维码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, service().requestCompetitionHints("1", teamId).getResult().getLevel());
        place.findViewById(R.id.forward_level_btn).performClick();
        scan(race, "ICITY-RACE1-WAITAN");
        waitFor("completed", () -> "本关完成".equals(ShadowToast.getTextOfLatestToast()));
        // The first place's own code completes the level: the server level becomes 1 and a
        // CompetitionQRDialog is shown.
        assertEquals(1, service().requestCompetitionHints("1", teamId).getResult().getLevel());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CompetitionQRDialog);

        // places are asked for inside the visible map: the next one, half a span beyond its edge, isn't drawn
        BaiduMap m = map.getMap();
        // half is half the visible longitude span; centring at 121.5065 − 1.5·half puts the east
        // edge at 121.5065 − 0.5·half, so a point at 121.5065 lies 0.5·half beyond it.
        double half = (m.getMapStatus().bound.northeast.longitude - m.getMapStatus().bound.southwest.longitude) / 2;
        m.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(m.getMapStatus()).target(new LatLng(31.2455, 121.5065 - 1.5 * half)).build()));
        // settle(500) gives the request made for the moved map time to answer before the markers
        // are counted.
        settle(500);
        assertEquals(1, markers(m).size());
        // The one marker left is still the one at 121.4975.
        assertEquals(121.4975, markers(m).get(0).getPosition().longitude, 1e-9);
    }
}
