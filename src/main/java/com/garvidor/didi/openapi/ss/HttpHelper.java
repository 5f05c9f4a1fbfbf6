/*
 * Process-wide singleton that sends GET and POST calls through one shared client and returns text
 * from the response as a String. getInstance() creates the helper lazily under the class lock. The
 * constructor configures the client once with a UserAgentInterceptor and three builder settings of
 * 3 seconds each. Both request methods return an empty string when response.c() is false or when
 * an IOException occurs, and the exception is only printed.
 */
package com.garvidor.didi.openapi.ss;

import com.garvidor.didi.openapi.utils.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ss.q_2;
import ss.r;
import ss.s;
import ss.t;
import ss.w;
import ss.x;
import ss.y;

public class HttpHelper {
    private static HttpHelper instance;

    /**
     * Built once in the constructor and reused by every get() and post() call.
     */
    private t client;

    private HttpHelper() {
        t.a okClientBuilder = new t.a();
        // The agent text is the marker literal followed directly by whatever Utils.a() returns,
        // with no separator between them.
        okClientBuilder.a(new UserAgentInterceptor("didi.sdk"+ Utils.a()))
                .a(3L, TimeUnit.SECONDS)
                .b(3L, TimeUnit.SECONDS)
                .c(3L, TimeUnit.SECONDS);

        client = okClientBuilder.a();
    }

    /**
     * Because the method is synchronized, the null check and the creation are atomic, so
     * concurrent first calls still share a single instance.
     */
    public static synchronized HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public String get(String url, Map<String, String> params) {
        String result = "";
        try {
            w.a requestBuilder = new w.a();
            q_2.a urlBuilder = q_2.e(url).m();
            // Null or empty params leave the URL as given; otherwise each entry is added to
            // urlBuilder in the map's iteration order.
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.a(entry.getKey(), entry.getValue());
                }
            }
            w request = requestBuilder
                    .a(urlBuilder.c())
                    .a();
            y response = client.a(request).a();
            if (response.c()) {
                result = response.f().e();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String post(String url, Map<String, String> params) {
        String result = "";

        try {
            w.a requestBuilder = new w.a();
            // The body is Utils.a(params), labelled application/x-www-form-urlencoded; the url
            // string goes to the request builder unchanged.
            x body = x.a(s.a("application/x-www-form-urlencoded"), Utils.a(params));
            w request = requestBuilder
                    .a(url)
                    .a(body)
                    .a();
            y response = client.a(request).a();
            if (response.c()) {
                result= response.f().e();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This is a non-static inner class, so every instance holds a reference to its enclosing
     * HttpHelper.
     */
    public class UserAgentInterceptor implements r {
        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        /**
         * Builds a request from chain.a() with the pair "User-Agent" and userAgent added, then
         * continues the chain with it, so every call made through the client carries the same
         * agent text.
         */
        @Override public y a(r.a chain) throws IOException {
            return chain.a(
                    chain.a().e()
                            .a("User-Agent", userAgent)
                            .a());
        }
    }
}
