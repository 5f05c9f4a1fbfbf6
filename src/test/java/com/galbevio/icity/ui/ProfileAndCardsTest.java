/*
 * Tests the profile screen and the transport-card screen against the stub server, checking what
 * shows on screen and then what the server and the device's card table hold. logIn from
 * LoginJobsTest sets up the session, and the helpers serverInfo, serverCards and stored read back
 * server state through a screen's BootstrapService or local cards through
 * TransportationCardManager. Screens that start another for a result are completed by building the
 * started activity from its intent and passing its result back with receiveResult. Who is logged
 * in at each step decides what the screens load and where cards are stored, so the steps within
 * each test depend on their order.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbevio.icity.R;
import com.galbevio.icity.TestSupport;
import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.database.GreenDaoManager;
import com.galbevio.icity.entity.TransportationCard;
import com.galbevio.icity.entity.UserInfoItem;
import com.galbevio.icity.model.TransportationCardManager;
import com.galbevio.icity.util.GalbevioUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static com.galbevio.icity.authenticator.LoginJobsTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen, the transport cards. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndCardsTest extends TestSupport {

    /**
     * The application context, used for string resources and to read the screen it starts after
     * logout.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static HashMap<String, UserInfoItem> serverInfo(GalbevioActivity screen) {
        // Asks the server for this install's profile, returned as a map keyed by field name, such
        // as user_name and profile_image.
        return screen.getBootstrapService().getUserInfo(GalbevioUtils.getIdentification()).getResult().getInfo();
    }

    @Test
    public void profileEditsANicknameAndAvatarThenLogsOut() throws Exception {
        // Logs in before the screen is built, so it loads this user's profile.
        logIn(null, "13800000001");
        final UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        final View rows = screen.findViewById(R.id.section_container);
        // 老用户 is the nickname the server holds for this user; the profile loads asynchronously.
        waitFor("the profile", () -> findText(rows, "老用户") != null);
        assertNotNull(findText(rows, "13800000001"));

        // The edit button puts the screen in edit mode; the tap on the nickname row then starts
        // the editor for a result.
        click(screen.findViewById(R.id.edit_text));
        click(findText(rows, "老用户"));
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        UserInfoEditActivity editor = Robolectric.buildActivity(UserInfoEditActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.valueET)).setText("新昵称");
        click(editor.findViewById(R.id.save_text));
        // The editor's saved value comes back through its result, and the row shows the new
        // nickname before anything is sent.
        shadowOf(screen).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertNotNull(findText(rows, "新昵称"));

        // takePhoto supplies a new avatar through the image view.
        takePhoto(screen, screen.findViewById(R.id.imageView));
        click(screen.findViewById(R.id.save_text));
        // The save button hides once saving is done, after which the server holds the nickname and
        // an uploaded image path.
        waitFor("the save", () -> screen.findViewById(R.id.save_text).getVisibility() == View.GONE);
        assertEquals("新昵称", serverInfo(screen).get("user_name").getItem_value());
        String avatar = serverInfo(screen).get("profile_image").getItem_value();
        // The avatar is passed as the message so a failed match shows the actual path.
        assertTrue(avatar, avatar.matches(".*/images/upload-\\d+\\.jpg"));

        // a second save with nothing new uploads nothing
        click(screen.findViewById(R.id.edit_text));
        click(screen.findViewById(R.id.save_text));
        // Saving again with no edits shows nothing_is_changed, and the avatar path stays the same.
        waitFor("the answer", () -> app.getString(R.string.nothing_is_changed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(avatar, serverInfo(screen).get("profile_image").getItem_value());

        click(screen.findViewById(R.id.cancel_text));
        // Logout needs the dialog confirmed; the screen then finishes.
        click(screen.findViewById(R.id.logout_text));
        confirm();
        waitFor("the logout", screen::isFinishing);
        assertFalse(GalbevioLoginManager.getInstance().isLogin());
        // HomePageActivity is started from the application rather than the screen, so it is read
        // from the application's shadow.
        assertEquals(HomePageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After logout the server answers the profile request for this install with status 4010
        // instead of a profile.
        assertEquals(4010, screen.getBootstrapService().getUserInfo(GalbevioUtils.getIdentification()).getStatus());
    }

    /**
     * The relogin dialog opens the login screen: the profile screen takes its result back to its work, the new
     * user's screen closes.
     */
    @Test
    public void reloginPromptsReturnToTheScreenThatAsked() {
        // Built with nobody logged in, the profile screen shows the relogin alert straight away.
        final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.user_logged_out_click_to_relogin), shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult login = shadowOf(profile).getNextStartedActivityForResult();
        // The positive button starts the login screen for a result with request code 9999.
        assertEquals(9999, login.requestCode);
        // logIn finishes the login on that intent and returns the login screen, whose result the
        // profile then receives.
        Activity done = logIn(login.intent, "13800000001");
        shadowOf(profile).receiveResult(login.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        waitFor("the profile", () -> findText(profile.findViewById(R.id.section_container), "老用户") != null);

        // the session ends on the server while the new user fills the profile
        final UserInfoNewbieActivity newbie = Robolectric.buildActivity(UserInfoNewbieActivity.class).setup().get();
        ((TextView) newbie.findViewById(R.id.nick_name_text)).setText("回来了");
        // The session is ended on the server directly, while the newbie screen still holds its
        // input.
        newbie.getBootstrapService().logout(GalbevioUtils.getIdentification());
        click(newbie.findViewById(R.id.confirm_text));
        // ProgressDialog extends AlertDialog, so it is excluded along with the first dialog to
        // wait for the new alert.
        waitFor("the relogin dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.user_logged_out_click_to_relogin), shadowOf(relogin).getMessage().toString());
        click(relogin.getButton(DialogInterface.BUTTON_POSITIVE));
        // the login screen opens and the new user's screen closes
        assertEquals(9999, shadowOf(newbie).getNextStartedActivityForResult().requestCode);
        // Unlike the profile screen, the newbie screen closes itself once the login screen is
        // started, and the local login is cleared.
        assertTrue(newbie.isFinishing());
        assertFalse(GalbevioLoginManager.getInstance().isLogin());
    }

    private List<String> serverCards(BootstrapService service) {
        List<String> cards = new ArrayList<>();
        // Each card becomes its number, with a star on the default, and the list is sorted so its
        // text is stable, e.g. [12345678901, 31000000002350*].
        for (TransportationCard card : service.fetchTransportationCards().getResult().getInfo()) {
            cards.add(card.getCardNumber() + (card.isDefault() ? "*" : ""));
        }
        Collections.sort(cards);
        return cards;
    }

    private static View row(final View list, String cardNumber) {
        TextView number = findText(list, cardNumber);
        // A match inside an EditText is the new-card form's input, not a saved row, so it counts
        // as no row, as does no match at all.
        return number == null || number instanceof EditText ? null : (View) number.getParent();
    }

    @Test
    public void transportCardsAddSetDefaultDeleteWithBalance() {
        logIn(null, "13800000001");
        final TransportationCardActivity screen = Robolectric.buildActivity(TransportationCardActivity.class).setup().get();
        final View list = screen.findViewById(R.id.my_recycler_view);
        // The row and its balance appear only after the server answers, so both are polled.
        waitFor("the card's balance", () -> row(list, "31000000002350") != null
                && "23.5".equals(((TextView) row(list, "31000000002350").findViewById(R.id.transp_card_balance_text)).getText().toString()));

        click(screen.findViewById(R.id.add_image));
        // add_image opens a form in the list whose number field is an EditText.
        waitFor("the new card form", () -> list.findViewById(R.id.transp_card_number) instanceof EditText);
        ((TextView) list.findViewById(R.id.transp_card_number)).setText("12345678901");
        click(screen.findViewById(R.id.save_text));
        // The saved card gets its balance 89.01 and the default nickname 我的交通卡1.
        waitFor("the new card's balance", () -> row(list, "12345678901") != null
                && "89.01".equals(((TextView) row(list, "12345678901").findViewById(R.id.transp_card_balance_text)).getText().toString()));
        assertEquals("我的交通卡1", ((TextView) row(list, "12345678901").findViewById(R.id.transp_card_nickname)).getText().toString());
        // The server now has both cards, the earlier one still marked default.
        assertEquals("[12345678901, 31000000002350*]", serverCards(screen.getBootstrapService()).toString());

        click(row(list, "12345678901").findViewById(R.id.default_chk));
        // Ticking the new card's box moves the default on the server, which is polled until it
        // does.
        waitFor("the new default on the server", () -> serverCards(screen.getBootstrapService()).toString().equals("[12345678901*, 31000000002350]"));

        click(row(list, "12345678901").findViewById(R.id.remove_card_view));
        // Removing the row also deletes the card on the server, leaving the earlier card as
        // default.
        waitFor("the card removed", () -> row(list, "12345678901") == null);
        assertEquals("[31000000002350*]", serverCards(screen.getBootstrapService()).toString());

        click(screen.findViewById(R.id.back_image));
        // Leaving through back stores the list on the device for city 310000 and this user: the
        // one remaining card.
        List<TransportationCard> stored = TransportationCardManager.getInstance().queryAllCard("310000", "13800000001");
        assertEquals(1, stored.size());
        assertEquals("31000000002350", stored.get(0).getCardNumber());
    }

    private static List<String> stored(String user) {
        // Numbers of the cards stored on the device for city 310000 and the user, sorted.
        List<String> cards = new ArrayList<>();
        for (TransportationCard card : TransportationCardManager.getInstance().queryAllCard("310000", user)) {
            cards.add(card.getCardNumber());
        }
        Collections.sort(cards);
        return cards;
    }

    /**
     * A card kept on the device from before any login goes to the first user's server list; each
     * user's screen shows and stores only that user's cards; leaving the screen logged out keeps them.
     */
    @Test
    public void cardsStayWithTheirUser() {
        // A card is written straight into the local table before any login, with no extra user id
        // set.
        GreenDaoManager.getInstance().getSession().getTransportationCardDao().insert(new TransportationCard(null, "旧卡",
                "11122233344", TransportationCard.CardType.SHANGHAI_TRANSP_CARD, null, null, false, "310000"));
        logIn(null, "13800000001");
        // The login uploads that card; the wait ends when no unsynced cards remain.
        waitFor("the old card uploaded", () -> TransportationCardManager.getInstance().queryUnSyncedCards().isEmpty());
        final TransportationCardActivity first = Robolectric.buildActivity(TransportationCardActivity.class).setup().get();
        // The first user's screen shows both the old card and the card the server already holds.
        waitFor("both cards", () -> row(first.findViewById(R.id.my_recycler_view), "11122233344") != null
                && row(first.findViewById(R.id.my_recycler_view), "31000000002350") != null);
        click(first.findViewById(R.id.back_image));
        // Leaving the screen stores both cards under the first user.
        assertEquals("[11122233344, 31000000002350]", stored("13800000001").toString());

        GalbevioLoginManager.getInstance().logout();
        TransportationCardActivity loggedOut = Robolectric.buildActivity(TransportationCardActivity.class).setup().get();
        // Logged out, the screen shows its not-logged-in layout, and leaving it keeps the first
        // user's stored cards.
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.not_login_layout).getVisibility());
        click(loggedOut.findViewById(R.id.back_image));
        assertEquals("[11122233344, 31000000002350]", stored("13800000001").toString());

        logIn(null, "13800000002");
        TransportationCard own = new TransportationCard(null, "微博卡", "13572468000", TransportationCard.CardType.SHANGHAI_TRANSP_CARD, null, null, true, "310000");
        own.setExtraUserId("13800000002");
        // The second user's card is uploaded through the service with its extra user id, so the
        // server lists it for that user.
        first.getBootstrapService().uploadTransportationCards(Collections.singletonList(own));
        final TransportationCardActivity second = Robolectric.buildActivity(TransportationCardActivity.class).setup().get();
        final View list = second.findViewById(R.id.my_recycler_view);
        waitFor("the second user's card", () -> row(list, "13572468000") != null);
        // The second user's screen shows only that user's card, not the first user's.
        assertNull(row(list, "31000000002350"));
        click(second.findViewById(R.id.back_image));
        assertEquals("[13572468000]", stored("13800000002").toString());
        // Each user's stored list stays separate after the second screen is left.
        assertEquals("[11122233344, 31000000002350]", stored("13800000001").toString());
    }
}
