package com.galbevio.icity.authenticator;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.Account;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galbevio.icity.R;
import com.galbevio.icity.TestSupport;
import com.galbevio.icity.entity.LoginResponse;
import com.galbevio.icity.ui.EULALicenseActivity;
import com.galbevio.icity.ui.UserInfoEditActivity;
import com.galbevio.icity.ui.UserInfoNewbieActivity;
import com.galbevio.icity.ui.WBAuthActivity;
import com.galbevio.icity.util.GalbevioUtils;
import com.galbevio.icity.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone + SMS login, WeChat / Weibo login, the new user's profile, the EULA, the account service. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends TestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null intent gives the plain login screen; the account service's intents open it for a
     * given account instead.
     */
    private static BootstrapAuthenticatorActivity loginScreen(Intent intent) {
        return Robolectric.buildActivity(BootstrapAuthenticatorActivity.class, intent).setup().get();
    }

    /** Asks for the SMS code and waits until the incoming SMS has filled it in; returns it. */
    private static String requestCode(final BootstrapAuthenticatorActivity login, String phone) {
        login.phoneText.setText(phone);
        // Cleared first so a code left from an earlier request cannot satisfy the wait below at
        // once.
        login.passwordText.setText("");
        click(login.getVerifyCodeText);
        // The code is not read from the server here: the wait ends only when the form holds four
        // characters, which the SMS receiver writes.
        waitFor("the SMS code in the form", () -> login.passwordText.length() == 4);
        return login.passwordText.getText().toString();
    }

    private static void signIn(final BootstrapAuthenticatorActivity login, String phone) {
        requestCode(login, phone);
        click(login.signInButton);
        // The screen finishing is the only sign of success waited for; a refused code never
        // finishes it, so that path would time out after 20 s.
        waitFor("the login to finish", login::isFinishing);
    }

    /** Logs in through the login screen started with this intent (phone, SMS code); returns the screen. */
    public static BootstrapAuthenticatorActivity logIn(Intent intent, String phone) {
        BootstrapAuthenticatorActivity login = loginScreen(intent);
        signIn(login, phone);
        // Drops screens the login started, such as the new-user profile form, so a caller's later
        // reads of the queue start empty.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return login;
    }

    private List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        // Each getNextStartedActivity call removes the entry it returns, so this drains the queue;
        // a second call right after returns an empty list.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private Intent waitForStart(final Class<?> screen) {
        final Intent[] found = new Intent[1];
        // Every poll consumes one started intent, and those for other screens are discarded; the
        // array keeps the match across polls because the lambda cannot assign a local.
        waitFor(screen.getSimpleName() + " started", () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && screen.getName().equals(i.getComponent().getClassName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View thirdPartyButton(BootstrapAuthenticatorActivity login, String text) {
        ViewGroup row = login.thirdPartyLoginLayout;
        for (int i = 0; i < row.getChildCount(); i++) {
            // Every child of the row is cast to TextView, so a non-text child throws
            // ClassCastException rather than being skipped.
            if (text.equals(((android.widget.TextView) row.getChildAt(i)).getText().toString())) {
                return row.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Taps WeChat on the login screen and lets the WeChat stand-in answer through WXEntryActivity. */
    private void answerWechat(BootstrapAuthenticatorActivity login) {
        // Takes the request the WeChat tap started for a result; if no tap started one this is
        // null and throws.
        Intent auth = shadowOf(login).getNextStartedActivityForResult().intent;
        // Cleared so waitForStart below sees only what the first WXEntryActivity starts.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(WXEntryActivity.class, auth).setup();
        // The second WXEntryActivity is built from the intent the first one started, not from the
        // original request.
        Robolectric.buildActivity(WXEntryActivity.class, waitForStart(WXEntryActivity.class)).setup();
    }

    @Test
    public void phoneLoginBySmsCodeThenNewUserFillsProfile() {
        final BootstrapAuthenticatorActivity login = loginScreen(null);
        requestCode(login, "13900000009");
        // After a valid number the countdown shows; after invalid ones it stays GONE, as the
        // number-check test asserts.
        assertEquals(View.VISIBLE, login.verifyCodeCountDownText.getVisibility());
        click(login.signInButton);
        waitFor("the login to finish", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13900000009", shadowOf(login).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("13900000009", GalbevioLoginManager.getInstance().getLoggedUserName());

        // A number the server does not know leads to the new-user profile form, started on the
        // application.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UserInfoNewbieActivity.class.getName(), next.getComponent().getClassName());
        final UserInfoNewbieActivity newbie = Robolectric.buildActivity(UserInfoNewbieActivity.class, next).setup().get();
        click(newbie.findViewById(R.id.nick_name_text));
        // Tapping the nickname starts the editor for a result; the request is taken here so the
        // editor can be built from it.
        ShadowActivity.IntentForResult edit = shadowOf(newbie).getNextStartedActivityForResult();
        UserInfoEditActivity editor = Robolectric.buildActivity(UserInfoEditActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.valueET)).setText("新来的");
        click(editor.findViewById(R.id.save_text));
        // Results do not pass between separately built activities here, so the editor's result
        // code and intent are handed back by hand.
        shadowOf(newbie).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        click(newbie.findViewById(R.id.confirm_text));
        waitFor("the profile saved", newbie::isFinishing);
        // The nickname is checked on the server side through the service, keyed by the device
        // identification, and then in the local login state.
        assertEquals("新来的", newbie.getBootstrapService().getUserInfo(GalbevioUtils.getIdentification())
                .getResult().getInfo().get("user_name").getItem_value());
        assertEquals("新来的", GalbevioLoginManager.getInstance().getLoggedUser().getNickname());
    }

    @Test
    public void wechatLoginOfAnUnboundUserBindsAPhone() {
        final BootstrapAuthenticatorActivity login = loginScreen(null);
        click(thirdPartyButton(login, "微信"));
        answerWechat(login);
        // The title switching to the bind-phone string marks the form change; the third-party row
        // is hidden along with it.
        waitFor("the bind-phone form", () -> app.getString(R.string.bind_phone_num).equals(login.titleText.getText().toString()));
        assertEquals("微信测试用户", login.userNameText.getText().toString());
        assertEquals(View.GONE, login.thirdPartyLoginLayout.getVisibility());

        signIn(login, "13900000011");
        assertEquals("13900000011", GalbevioLoginManager.getInstance().getLoggedUserName());
        assertEquals("微信测试用户", GalbevioLoginManager.getInstance().getLoggedUser().getNickname());
        assertFalse(startedScreens().contains(UserInfoNewbieActivity.class.getName()));
        // A second registration with the same openid answers 201 with the phone just bound.
        LoginResponse again = login.bootstrapService.registration("wx", "wx-openid-0001", "c", GalbevioUtils.getIdentification());
        assertEquals(201, again.getStatus());
        assertEquals("13900000011", again.getNum());
    }

    @Test
    public void weiboLoginBindsAPhoneThenLogsStraightIn() {
        final BootstrapAuthenticatorActivity first = loginScreen(null);
        click(thirdPartyButton(first, "微博"));
        Robolectric.buildActivity(WBAuthActivity.class, waitForStart(WBAuthActivity.class)).setup();
        waitFor("the bind-phone form", () -> app.getString(R.string.bind_phone_num).equals(first.titleText.getText().toString()));
        assertEquals("微博测试用户", first.userNameText.getText().toString());
        signIn(first, "13900000013");
        // Logging out leaves the earlier binding in place, so the second Weibo pass below finishes
        // the login without a phone or code.
        GalbevioLoginManager.getInstance().logout();

        final BootstrapAuthenticatorActivity login = loginScreen(null);
        click(thirdPartyButton(login, "微博"));
        WBAuthActivity weibo = Robolectric.buildActivity(WBAuthActivity.class, waitForStart(WBAuthActivity.class)).setup().get();
        waitFor("the login to finish", login::isFinishing);
        // The Weibo screen finishes too, not only the login screen.
        assertTrue(weibo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13900000013", GalbevioLoginManager.getInstance().getLoggedUserName());
        assertEquals("微博测试用户", GalbevioLoginManager.getInstance().getLoggedUser().getNickname());
    }

    @Test
    public void eulaShowsTheLicence() {
        BootstrapAuthenticatorActivity login = loginScreen(null);
        click(login.eulaAgreementText);
        EULALicenseActivity eula = Robolectric.buildActivity(EULALicenseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        android.webkit.WebView web = eula.findViewById(R.id.main_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("使用本应用即表示您同意以下条款"));
    }

    @Test
    public void accountServiceAnswersSystemRequestsWithTheLogin() throws Exception {
        // The service is built only after the account-manager permission is granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        AccountAuthenticatorService service = Robolectric.buildService(AccountAuthenticatorService.class, bind).create().get();
        final List<Bundle> answers = new ArrayList<>();
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                answers.add(result);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Bundle error = new Bundle();
                error.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
                answers.add(error);
            }
        };
        // onBind returns the authenticator's binder and asInterface gives the in-process object,
        // so answers can be read right after each call.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
        authenticator.addAccount(response, "com.galbevio.icity", "com.galbevio.icity", null, new Bundle());

        // Answers are indexed by arrival: 0 from addAccount, 1 when the login completes, 2 to 4
        // from the three calls below, 5 from the confirming sign-in, 6 from editProperties.
        Intent intent = answers.get(0).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(BootstrapAuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
        logIn(intent, "13800000001");
        assertEquals("13800000001", answers.get(1).getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("com.galbevio.icity", answers.get(1).getString(AccountManager.KEY_ACCOUNT_TYPE));

        // confirming credentials, an auth token and an update open the login screen for that account
        Account account = new Account("13544445555", "com.galbevio.icity");
        authenticator.confirmCredentials(response, account, new Bundle());
        authenticator.getAuthToken(response, account, "com.galbevio.icity", new Bundle());
        authenticator.updateCredentials(response, account, "com.galbevio.icity", new Bundle());
        // Index 2 is confirmCredentials, the only one flagged to confirm and without a token type;
        // 3 and 4 carry the token type passed in.
        for (int i = 2; i < 5; i++) {
            Intent login = answers.get(i).getParcelable(AccountManager.KEY_INTENT);
            assertEquals("13544445555", login.getStringExtra(BootstrapAuthenticatorActivity.PARAM_USERNAME));
            assertEquals(i == 2, login.getBooleanExtra(BootstrapAuthenticatorActivity.PARAM_CONFIRM_CREDENTIALS, false));
            assertEquals(i == 2 ? null : "com.galbevio.icity", login.getStringExtra(BootstrapAuthenticatorActivity.PARAM_AUTHTOKEN_TYPE));
            assertNotNull(login.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        }
        // the screen shows the account asked for, and a right sign-in confirms it
        BootstrapAuthenticatorActivity confirm = loginScreen(answers.get(2).getParcelable(AccountManager.KEY_INTENT));
        // The screen fills the phone field from the PARAM_USERNAME extra.
        assertEquals("13544445555", confirm.phoneText.getText().toString());
        signIn(confirm, "13544445555");
        // A successful sign-in on the confirming screen answers with KEY_BOOLEAN_RESULT true.
        assertTrue(answers.get(5).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        // there are no account properties to edit
        authenticator.editProperties(response, "com.galbevio.icity");
        // editProperties answers through onError, which the stub stores as a bundle holding only
        // KEY_ERROR_CODE.
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, answers.get(6).getInt(AccountManager.KEY_ERROR_CODE));
    }

    /** Status 200 (known phone) logs in without the profile form; bad input and a wrong code are refused. */
    @Test
    public void phoneLoginChecksNumberAndCode() {
        final BootstrapAuthenticatorActivity login = loginScreen(null);
        login.phoneText.setText("");
        click(login.getVerifyCodeText);
        // An empty number gives this toast and no code request.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        login.phoneText.setText("1380000");
        click(login.getVerifyCodeText);
        // Seven digits are refused as not a proper number.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        login.passwordText.setText("1234");
        // Without a requested code the sign-in button stays disabled, even with a code typed.
        assertFalse(login.signInButton.isEnabled());
        assertEquals(View.GONE, login.verifyCodeCountDownText.getVisibility());

        String code = requestCode(login, "13800000001");
        // Builds a wrong code of the same length by adding one and wrapping: 4821 gives 4822, and
        // 9999 gives 0000 through the modulo and %04d.
        login.passwordText.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        click(login.signInButton);
        // The refusal is seen only through the toast; the screen stays open and nobody is logged
        // in.
        waitFor("the refusal", () -> app.getString(R.string.plz_input_correct_verify_code).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(GalbevioLoginManager.getInstance().isLogin());

        // signIn requests a fresh code on the same screen before signing in.
        signIn(login, "13800000001");
        assertEquals("老用户", GalbevioLoginManager.getInstance().getLoggedUser().getNickname());
        // A known number starts no further screen, so the drained queue is empty.
        assertEquals(new ArrayList<String>(), startedScreens());
    }

    private static Intent sms(String... bodies) throws Exception {
        Object[] pdus = new Object[bodies.length];
        for (int i = 0; i < bodies.length; i++) {
            // UTF-16BE gives two bytes per character, matching the UCS-2 text the header declares;
            // "Hello" gives 10 bytes.
            byte[] text = bodies[i].getBytes("UTF-16BE");
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            // no SMSC, SMS-DELIVER from 1010, UCS-2 text, a fixed time stamp
            pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 1, 1, 0, 8, 0x52, 0x21, 0x41, 0x21, 0x41, 0, 0});
            // The length octet is the byte count of the text, written as a single byte.
            pdu.write(text.length);
            pdu.write(text);
            pdus[i] = pdu.toByteArray();
        }
        // The "pdus" and "format" extras are what the platform's SMS-received intent carries and
        // what messages are parsed from.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", pdus).putExtra("format", "3gpp");
    }

    /** MySMSReceiver fills in the 4 characters after "Your pin is " and ignores other messages. */
    @Test
    public void incomingSmsFillsInOnlyAPinCode() throws Exception {
        BootstrapAuthenticatorActivity login = loginScreen(null);
        app.sendBroadcast(sms("Your bill is 12.50"));
        // An SMS intent with no pdus must leave the form empty rather than crash the receiver.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        // Broadcasts reach receivers through the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", login.passwordText.getText().toString());
        // Two parts in one broadcast: the first is not a pin message and the second is, so only
        // its four characters land.
        app.sendBroadcast(sms("Hello", "Your pin is 4821, valid for 5 minutes"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4821", login.passwordText.getText().toString());
    }

    /** A Weibo answer without a valid token closes its screen; a second tap on WeChat does not run the login twice. */
    @Test
    public void thirdPartyLoginErrorPaths() {
        final BootstrapAuthenticatorActivity login = loginScreen(null);
        Bundle noToken = new Bundle();
        noToken.putString("code", "21327");
        // The next Weibo answer carries a code and no token.
        SsoHandler.setNextAnswer(noToken);
        click(thirdPartyButton(login, "微博"));
        final WBAuthActivity weibo = Robolectric.buildActivity(WBAuthActivity.class, waitForStart(WBAuthActivity.class)).setup().get();
        waitFor("the Weibo screen to close", weibo::isFinishing);
        assertEquals(app.getString(R.string.weibo_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(GalbevioLoginManager.getInstance().isLogin());

        // Clears the Weibo failure toast so the last check sees only toasts from the WeChat taps.
        ShadowToast.reset();
        click(thirdPartyButton(login, "微信"));
        // Consumes the first tap's request, so answerWechat answers the one the second tap
        // started.
        shadowOf(login).getNextStartedActivityForResult();
        click(thirdPartyButton(login, "微信"));
        answerWechat(login);
        waitFor("the bind-phone form", () -> app.getString(R.string.bind_phone_num).equals(login.titleText.getText().toString()));
        // Lets any worker task from the second tap end, so a failure toast it would show has
        // appeared before the check.
        quiet();
        assertNotEquals(app.getString(R.string.wechat_login_failed), ShadowToast.getTextOfLatestToast());
    }
}
