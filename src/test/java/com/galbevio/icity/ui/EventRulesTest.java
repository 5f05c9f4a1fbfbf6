/*
 * Checks the competition sign-up page against the replacement server. Tests log a number in, open
 * EventCompetitionActivity from a competition link, and wait for a label to appear. They fill form
 * rows found by their label, then read the outcome from toasts, alert messages and the page title.
 * service() is asked directly for the server side status. The last test checks
 * CampaignEventManager's date window and how GalbevioSchemeManager handles links.
 */
package com.galbevio.icity.ui;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.galbevio.icity.R;
import com.galbevio.icity.TestSupport;
import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.model.CampaignEventManager;
import com.galbevio.icity.model.GalbevioSchemeManager;
import com.galbevio.icity.util.GalbevioUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.galbevio.icity.ui.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventRulesTest extends TestSupport {
    /**
     * GalbevioSchemeManager's started activities are read from the application's shadow, not from
     * the host activity's.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private EventCompetitionActivity open(String id, final String waitForText) {
        final EventCompetitionActivity page = Robolectric.buildActivity(EventCompetitionActivity.class, competitionLink(id)).setup().get();
        // The page content comes from the server on a worker thread, so the method returns only
        // once the label is shown.
        waitFor(waitForText, () -> findText(page.findViewById(R.id.content_frame), waitForText) != null);
        return page;
    }

    private static String title(EventCompetitionActivity page) {
        return ((android.widget.TextView) page.findViewById(R.id.navigation_title)).getText().toString();
    }

    /**
     * Fills the five text rows with valid values; the photo is left out, so the first apply still
     * fails on it.
     */
    private static void fill(View form, String name, String phone2) {
        row(form, "队名").setText(name);
        row(form, "口号").setText("冲");
        row(form, "队员1姓名").setText("张三");
        row(form, "队员2姓名").setText("李四");
        row(form, "队员2手机").setText(phone2);
    }

    /** Clicks apply and returns the toast it gives at once (null when the form went to the server). */
    private static String applyToast(View form) {
        // Reset so an earlier toast is not mistaken for this click's; null means the form passed
        // every local check.
        ShadowToast.reset();
        form.findViewById(R.id.apply_button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void applyFormChecksPhotoEmptyLengthAndPatternBeforeSending() throws Exception {
        login("13900000051");
        EventCompetitionActivity page = open("1", "队名");
        View form = page.findViewById(R.id.content_frame);
        fill(form, "江边队", "13900000052");
        // The photo is checked before the text rows, even when all of them are valid.
        assertEquals("请拍一张合照", applyToast(form));
        // Takes the image view beside the 合照 label, found through the label's parent.
        takePhoto(page, ((View) findText(form, "合照").getParent()).findViewById(R.id.imageView));
        row(form, "口号").setText("");
        assertEquals("请输入口号", applyToast(form));
        row(form, "口号").setText("冲");
        row(form, "队名").setText("江");
        // Messages name the row by its label and give the allowed length; one character is below
        // the minimum of two.
        assertEquals("队名 的长度应为 2 到 12 个字", applyToast(form));
        row(form, "队名").setText("江边队");
        row(form, "队员2手机").setText("1390000005");
        assertEquals("队员2手机 的长度应为 11 个字", applyToast(form));
        // Eleven digits pass the length rule, but a leading 2 fails the pattern.
        row(form, "队员2手机").setText("23900000052");
        assertEquals("队员2手机 的格式不正确", applyToast(form));
        // a pattern without a length rule is checked too
        ((CompetitionApplyFragment) page.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .dataEditTextMap.get("phone_num2").data.getLimit().setLength(null);
        // With the length rule gone, the pattern alone still rejects the value.
        assertEquals("队员2手机 的格式不正确", applyToast(form));
        // nothing went to the server
        assertEquals(100, service().competitionDetail("1", GalbevioUtils.getIdentification()).getStatus());
    }

    @Test
    public void applyAnswersNameTakenTeammateTakenAndAlreadyInATeam() throws Exception {
        login("13900000061");
        register("13900000063", "other-device-1");
        // Another device's user holds the name 江边队 and already has the teammate number used later.
        apply("1", "other-device-1", "江边队", "13900000064");
        EventCompetitionActivity page = open("1", "队名");
        View form = page.findViewById(R.id.content_frame);
        takePhoto(page, ((View) findText(form, "合照").getParent()).findViewById(R.id.imageView));

        fill(form, "江边队", "13900000062");
        // The form passes the local checks, so the refusal comes from the server as an alert.
        assertNull(applyToast(form));
        waitFor("4092", () -> "队名已存在".equals(alertMessage()));
        confirm();
        fill(form, "新队", "13900000064");
        applyToast(form);
        waitFor("4091", () -> "队友已加入其他队伍".equals(alertMessage()));
        confirm();
        // After refusals the page stays on the sign-up form.
        assertEquals("比赛报名", title(page));

        // meanwhile another player names this user as his teammate
        register("13900000065", "other-device-2");
        apply("1", "other-device-2", "外滩队", "13900000061");
        fill(form, "新队", "13900000062");
        applyToast(form);
        waitFor("4090", () -> "您已加入其他队伍".equals(alertMessage()));
        confirm();
        // After the last refusal the page switches to the team that named this user, and the title
        // changes with it.
        waitFor("the other team", () -> findText(form, "外滩队") != null && "比赛信息".equals(title(page)));
    }

    @Test
    public void competitionPageBranchesOnTheServersStatus() throws Exception {
        login("13900000071");
        String ident = GalbevioUtils.getIdentification();
        // The user already has a team for competition 2, so its page opens on the team's info.
        apply("2", ident, "夜跑队", "13900000072");
        // 200: the team, whose competition has not begun, may be dissolved
        EventCompetitionActivity page = open("2", "解散队伍");
        assertEquals("比赛信息", title(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.refresh_button).getVisibility());
        findText(page.findViewById(R.id.content_frame), "解散队伍").performClick();
        // After the dissolve button is clicked, the server status returns to 100 and the page
        // falls back to the form.
        waitFor("dissolved", () -> "队伍已解散".equals(ShadowToast.getTextOfLatestToast()));
        // 100: the apply form again, without refresh
        waitFor("apply form", () -> findText(page.findViewById(R.id.content_frame), "队名") != null);
        assertEquals("比赛报名", title(page));
        assertEquals(View.GONE, page.findViewById(R.id.refresh_button).getVisibility());
        assertEquals(100, service().competitionDetail("2", ident).getStatus());

        // any other status (no such competition): retry
        Robolectric.buildActivity(EventCompetitionActivity.class, competitionLink("99")).setup();
        waitFor("retry", () -> "网络访问失败，是否重试？".equals(alertMessage()));

        // the server ended the session: the app logs out and asks to log in
        service().logout(ident);
        // The session ended on the server only; the app learns this on the next page load, then
        // logs out locally and asks the user to log in.
        Robolectric.buildActivity(EventCompetitionActivity.class, competitionLink("1")).setup();
        waitFor("login asked", () -> "登录".equals(alertMessage()));
        assertFalse(GalbevioLoginManager.getInstance().isLogin());
    }

    @Test
    public void eventsCountOnlyInsideTheirDatesAndEndedCompetitionLinksDoNotOpen() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Offsets of one day and three hours from now, in the local time format isDateEnable
        // parses.
        String dayAgo = f.format(new Date(now - 86400000L)), hoursAgo = f.format(new Date(now - 10800000L));
        String inHours = f.format(new Date(now + 10800000L)), inDay = f.format(new Date(now + 86400000L));
        // Only a window that contains now passes; windows wholly past or future, reversed, in
        // another format or with a null start do not.
        assertTrue(CampaignEventManager.isDateEnable(hoursAgo, inHours));
        assertFalse(CampaignEventManager.isDateEnable(dayAgo, hoursAgo));
        assertFalse(CampaignEventManager.isDateEnable(inHours, inDay));
        assertFalse(CampaignEventManager.isDateEnable(inHours, hoursAgo));
        assertFalse(CampaignEventManager.isDateEnable("2020/01/01", inDay));
        assertFalse(CampaignEventManager.isDateEnable(null, inDay));

        EventCenterActivity host = Robolectric.buildActivity(EventCenterActivity.class).setup().get();
        GalbevioSchemeManager links = GalbevioSchemeManager.getInstance();
        // A space in the end time becomes %20 inside the link; with the end three hours past, an
        // alert is shown and nothing is started.
        links.routeOutlet(host, "hezai://view?type=competition&auth=true&id=1&end_time=" + hoursAgo.replace(" ", "%20"));
        assertEquals("比赛已结束", alertMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
        links.routeOutlet(host, "hezai://view?type=competition&auth=false&id=1&end_time=" + inDay.replace(" ", "%20"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The auth value travels as the string from the link, not as a boolean.
        assertEquals("false", opened.getStringExtra(EventCompetitionActivity.AUTH_TAG));
        links.routeOutlet(host, "http://127.0.0.1:8089/pages/light.html");
        opened = shadowOf(app).getNextStartedActivity();
        // A plain http link opens WebviewActivity with the whole address in URL_FLAG.
        assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/pages/light.html", opened.getStringExtra("URL_FLAG"));
    }
}
