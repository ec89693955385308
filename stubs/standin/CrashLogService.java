/*
 * Stand-in for the crash log server (intf/getErrorLog, the URL UrlBuilder.buildErrorLogUrl() gives
 * and CrashHandler posts to). The body is "data=" followed by the JSON array of crash reports; each
 * well-formed post is kept and answered {"errno":0}, anything else gets {"errno":-1}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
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
        StandInServer.handle(PATH, CrashLogService::answer);
        return StandInServer.baseUrl() + "/";
    }

    /** The report arrays received so far, oldest first. */
    public static List<JSONArray> received() {
        synchronized (received) {
            return new ArrayList<JSONArray>(received);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply = "{\"errno\":-1}";
        if ("POST".equals(exchange.getRequestMethod()) && text.startsWith("data=")) {
            try {
                received.add(new JSONArray(text.substring("data=".length())));
                reply = "{\"errno\":0}";
            } catch (JSONException ignored) {
            }
        }
        StandInServer.reply(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }
}
