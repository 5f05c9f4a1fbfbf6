// The SDK stand-ins' shared call to the replacement server (no vendor counterpart), at the app's setting server_base_url.
package stubdata;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public final class StubHttp {
    // GET {server_base_url}{path}, or POST the url-encoded form when it is given; the JSON object of a 200 answer, else throws.
    public static JSONObject json(Context ctx, String path, String form) throws Exception {
        Resources res = ctx.getResources();
        String base = res.getString(res.getIdentifier("server_base_url", "string", ctx.getPackageName()));
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        Scanner sc = in == null ? null : new Scanner(in, "UTF-8").useDelimiter("\\A");
        String body = sc != null && sc.hasNext() ? sc.next() : "";
        c.disconnect();
        if (status != 200 || !body.startsWith("{")) {
            throw new Exception("HTTP " + status + " " + body);
        }
        return new JSONObject(body);
    }
}
