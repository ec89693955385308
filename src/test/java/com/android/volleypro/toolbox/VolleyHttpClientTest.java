package com.android.volleypro.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleypro.HttpResponseData;
import com.qihoo.appstore.downloadshell.compat.HttpConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * Requests through the app's VolleyHttpClient, with the interceptors AnswerApplication registers,
 * to a stand-in API server that echoes what it got and sets a cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class VolleyHttpClientTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        // What Android's runtime sets on a device; the app's user agent is built from it.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        base = StandInServer.baseUrl();
        StandInServer.handle("/netcheck/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().equals("/netcheck/moved")) {
                    exchange.getResponseHeaders().set("Location", base + "/netcheck/echo");
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                    return;
                }
                byte[] body = ("ua=" + exchange.getRequestHeaders().getFirst("User-Agent")
                        + "\ncookie=" + exchange.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Set-Cookie", "quiz_sid=s42; Path=/");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    @Test
    public void requestsCarryUserAgentAndCookiesAndStoreReplyCookies() throws Exception {
        final String[] queued = new String[1];
        VolleyHttpClient.getInstance().addToQueue(new StringRequest(base + "/netcheck/echo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queued[0] = response;
            }
        }, null));
        for (int i = 0; i < 400 && queued[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("ua=" + HttpConfig.getUserAgent() + "\ncookie=null", queued[0]);

        HttpResponseData second = VolleyHttpClient.getInstance().getSyncNetworkResponse(new StringRequest(base + "/netcheck/echo", null, null));
        assertEquals(200, second.statusCode);
        assertEquals("ua=" + HttpConfig.getUserAgent() + "\ncookie=quiz_sid=s42", new String(second.data, "UTF-8"));

        boolean kept = false;
        for (Cookie cookie : new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies()) {
            kept |= cookie.getName().equals("quiz_sid") && cookie.getValue().equals("s42");
        }
        assertTrue(kept);
    }

    @Test
    public void redirectComesBackWithItsLocation() throws Exception {
        HttpResponseData data = VolleyHttpClient.getInstance().getSyncResponseSupport302(new NoNeedResponseRequest(base + "/netcheck/moved"));
        assertEquals(302, data.statusCode);
        assertEquals(base + "/netcheck/echo", data.headers.get("Location"));
    }
}
