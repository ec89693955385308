/*
 * Stand-in for the crash log server (intf/getErrorLog, the URL UrlBuilder.buildErrorLogUrl() gives
 * and CrashHandler posts to). The body is "data=" followed by the JSON array of crash reports; each
 * well-formed post is kept and answered {"errno":0}, anything else gets {"errno":-1}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CrashLogService {
    public static final String PATH = "/intf/getErrorLog";
    private static final List<JSONArray> received = Collections.synchronizedList(new ArrayList<JSONArray>());

    private CrashLogService() {
    }

    /** Registers the endpoint on the stand-in server and returns the host URL (ending in "/") it answers under. */
    public static String register() throws IOException {
        StandInServer.handle(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        return StandInServer.baseUrl() + "/";
    }

    /** The report arrays received so far, oldest first. */
    public static List<JSONArray> received() {
        synchronized (received) {
            return new ArrayList<JSONArray>(received);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream body = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = body.read(buffer)) != -1) {
            in.write(buffer, 0, n);
        }
        String text = new String(in.toByteArray(), StandardCharsets.UTF_8);
        String reply = "{\"errno\":-1}";
        if ("POST".equals(exchange.getRequestMethod()) && text.startsWith("data=")) {
            try {
                received.add(new JSONArray(text.substring("data=".length())));
                reply = "{\"errno\":0}";
            } catch (JSONException ignored) {
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
