// Stand-in for the MobSDK SMS service (a sign-in service): gets a code from the replacement server,
// delivers it to the device as an incoming SMS and reports to the registered EventHandlers.
package cn.smssdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import stubdata.StubHttp;

/**
 * Fetches a code from the test server through StubHttp on a background thread, instead of having
 * the SMS service text the phone. Then, on the main looper, it broadcasts the code as an incoming
 * SMS and afterwards calls every registered EventHandler, passing a Throwable with a JSON message
 * on failure.
 */
public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String SENDER = "10690000";

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static Context context;

    public interface VerifyCodeReadListener {
        void onReadVerifyCode(String verifyCode);
    }

    /**
     * Unlike the SDK, which uses the key and secret to identify the app, this stub ignores both
     * and keeps only the application context.
     */
    public static void initSDK(Context ctx, String appKey, String appSecret) {
        context = ctx.getApplicationContext();
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    // Lets a test drop the handlers earlier screens registered.
    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    // The third argument (a send-message hook) is always null here and is ignored.
    public static void getVerificationCode(final String zone, final String phone, Object sendHandler) {
        final Context ctx = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = null;
                Throwable error = null;
                try {
                    code = requestCode(ctx, zone, phone);
                } catch (Exception e) {
                    error = new Throwable(e.getMessage() != null && e.getMessage().startsWith("{")
                            ? e.getMessage() : errorJson(503, "sms service failed: " + e));
                }
                final String sms = code;
                final Throwable fail = error;
                final Handler main = new Handler(Looper.getMainLooper());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sms != null) {
                            // The message is a locally sent broadcast holding a PDU built by
                            // pdu(), not an SMS from a carrier.
                            Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
                            intent.putExtra("pdus", new Object[]{pdu(SENDER, "Your pin is " + sms)});
                            intent.putExtra("format", "3gpp");
                            ctx.sendBroadcast(intent);
                        }
                        // Reported after the SMS delivery queued above.
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                for (EventHandler h : handlers) {
                                    h.afterEvent(EVENT_GET_VERIFICATION_CODE, fail == null ? RESULT_COMPLETE : RESULT_ERROR, fail);
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    // POST /stub/sms/send (zone, phone) -> {"code":"1234"}; a bad number throws with a JSON message.
    private static String requestCode(Context ctx, String zone, String phone) throws Exception {
        if (phone == null || !phone.matches("\\d{5,15}")) {
            throw new Exception(errorJson(400, "bad phone number: " + phone));
        }
        String code = StubHttp.json(ctx, "/stub/sms/send", "zone=" + Uri.encode(zone) + "&phone=" + Uri.encode(phone)).optString("code");
        if (code.isEmpty()) {
            throw new Exception("no code");
        }
        return code;
    }

    private static String errorJson(int status, String detail) {
        try {
            return new JSONObject().put("status", status).put("detail", detail).toString();
        } catch (Exception e) {
            return "{\"status\":" + status + "}";
        }
    }

    // A 3GPP SMS-DELIVER PDU: no SMSC, sender as national digits, GSM 7-bit text (letters, digits
    // and spaces only, whose 7-bit codes equal ASCII), service-centre time stamp in UTC.
    static byte[] pdu(String sender, String body) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x00);
        o.write(0x04);
        o.write(sender.length());
        o.write(0x81);
        for (int i = 0; i < sender.length(); i += 2) {
            int hi = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0x0F;
            o.write(hi << 4 | (sender.charAt(i) - '0'));
        }
        o.write(0x00);
        o.write(0x00);
        Calendar t = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int[] stamp = {t.get(Calendar.YEAR) % 100, t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH),
                t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), t.get(Calendar.SECOND), 0};
        for (int v : stamp) {
            o.write((v % 10) << 4 | v / 10);
        }
        o.write(body.length());
        byte[] packed = new byte[(body.length() * 7 + 7) / 8];
        for (int i = 0; i < body.length(); i++) {
            int septet = body.charAt(i) & 0x7F, bit = i * 7, shift = bit % 8;
            packed[bit / 8] |= septet << shift;
            if (shift > 1) {
                packed[bit / 8 + 1] |= septet >> (8 - shift);
            }
        }
        o.write(packed, 0, packed.length);
        return o.toByteArray();
    }
}
