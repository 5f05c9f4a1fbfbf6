package com.galbevio.icity.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galbevio.icity.R;
import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.entity.GalbevioUser;
import com.galbevio.icity.util.GalbevioUtils;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import static com.galbevio.icity.TestSupport.click;
import static com.galbevio.icity.TestSupport.findText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the events tests: a login, a team, form edits and scans. */
final class EventTestSupport {

    /**
     * Static helpers only; never instantiated.
     */
    private EventTestSupport() {
    }

    /** The app's own service, as the screens get it injected. */
    static BootstrapService service() {
        // The dialog is never shown; it is built only to get the service injected into it.
        return new GalbevioDialog(RuntimeEnvironment.getApplication(), 0).bootstrapService;
    }

    /** The SMS code the server sends to the phone. */
    static String smsCode(String phone) throws Exception {
        // The stub server answers the SMS request with the code as JSON.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/stub/sms/send").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Zone 86 matches the zone register() passes to registration.
            out.write(("zone=86&phone=" + phone).getBytes("UTF-8"));
        }
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject().get("code").getAsString();
    }

    /** Registers the phone for the ident (another device when not this install's). */
    static void register(String phone, String ident) throws Exception {
        int status = service().registration("86", phone, smsCode(phone), ident).getStatus();
        // Both 100 and 200 pass; any other status fails with the status in the message.
        assertTrue("registration " + status, status == 100 || status == 200);
    }

    /** Logs this install in as the login screen does after a successful registration. */
    static void login(String phone) throws Exception {
        // Registers under this install's ident so the app's requests are answered for this user.
        register(phone, GalbevioUtils.getIdentification());
        GalbevioUser user = new GalbevioUser();
        user.setUsername(phone);
        // Only the username is set on the logged-in user.
        GalbevioLoginManager.getInstance().login(user);
    }

    /** Applies for a team of the ident's user in the competition; the server's status. */
    static int apply(String competitionId, String ident, String name, String phone2) {
        HashMap<String, String> form = new HashMap<>();
        form.put("team_name", name);
        form.put("slogan", "加油");
        form.put("name1", "队长");
        form.put("name2", "队员");
        form.put("phone_num2", phone2);
        return service().updateCompetitionDetail(competitionId, ident, form, null).getStatus();
    }

    static Intent competitionLink(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), EventCompetitionActivity.class)
                .putExtra(EventCompetitionActivity.COMPETITION_ID_TAG, id).putExtra(EventCompetitionActivity.AUTH_TAG, "true");
    }

    /** The value view of the form row with this label. */
    static TextView row(View root, String label) {
        // The label and its value view share the same parent row.
        return (TextView) ((View) findText(root, label).getParent()).findViewById(R.id.valueET);
    }

    /** Taps the form row, types the value in CompetitionInfoEditActivity and saves it back. */
    static void edit(Activity host, View root, String label, String value) {
        click(row(root, label));
        ShadowActivity.IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
        CompetitionInfoEditActivity editor = Robolectric.buildActivity(CompetitionInfoEditActivity.class, req.intent).setup().get();
        ((TextView) editor.findViewById(R.id.valueET)).setText(value);
        editor.findViewById(R.id.save_text).performClick();
        // Hands the editor's result back as if it had finished.
        shadowOf(host).receiveResult(req.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Runs the scanner the host started, with the camera seeing this text, and hands its result back. */
    static void scan(Activity host, String text) {
        ShadowActivity.IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
        // Set before the scanner is built, so its setup reads this text.
        SimpleQRScannerActivity.setNextScan(text);
        SimpleQRScannerActivity scanner = Robolectric.buildActivity(SimpleQRScannerActivity.class, req.intent).setup().get();
        shadowOf(host).receiveResult(req.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }
}
