package com.qihoo.appstore.volley.hijack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volleypro.HttpResponseData;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.SharedPrefsUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;

import standin.AntiHijackSigner;
import standin.StandInServer;
import standin.StatService;

/**
 * The anti-hijack check on a checked http url: the stand-in signs its reply with the key the app
 * was given; a reply whose body was changed on the way is reported as hijacked and retried over
 * https (which the plain-http stand-in cannot answer).
 */
@RunWith(RobolectricTestRunner.class)
public class AntiHijackInterceptorTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        // No backup IPs: the reselect after the failed https attempt probes nothing off this machine.
        ConnectInterceptor.defaultBackupIpList = "{}";
        Context context = RuntimeEnvironment.getApplication();
        AntiHijackSigner.installKey(context);
        SharedPrefsUtils.putString("antihijack_config", context, "update_check_urls", "[\"/netcheck/signed\"]");
        UrlBuilder.setHosts(StatService.register());
        base = StandInServer.baseUrl();
        StandInServer.handle("/netcheck/signed", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"quiz\":1}".getBytes("UTF-8");
                try {
                    AntiHijackSigner.sign(exchange, body);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                if (exchange.getRequestURI().getQuery().contains("tamper=1")) {
                    body = "{\"quiz\":2}".getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    @Test
    public void signedReplyPasses() throws Exception {
        String url = UrlBuilder.buildStatUrl(base + "/netcheck/signed?page=1");
        HttpResponseData data = VolleyHttpClient.getInstance().getSyncNetworkResponse(new StringRequest(url, null, null));
        assertEquals(200, data.statusCode);
        assertEquals("{\"quiz\":1}", new String(data.data, "UTF-8"));
    }

    @Test
    public void tamperedBodyIsReportedAndRetriedOverHttps() throws Exception {
        String url = UrlBuilder.buildStatUrl(base + "/netcheck/signed?tamper=1");
        StringRequest request = new StringRequest(url, null, null);
        // One retry, spent on the https attempt; short, as the plain-http stand-in never answers it.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 0f));
        HttpResponseData data = VolleyHttpClient.getInstance().getSyncNetworkResponse(request);
        assertNotEquals(200, data.statusCode);
        StatService.Received report = StatService.next("/appstore/info.htm", 10000);
        assertNotNull(report);
        assertEquals("127.0.0.1/netcheck/signed", report.params.get("jackUrl"));
        assertEquals("0", report.params.get("hijackType"));
    }
}
