/*
 * Stand-in for the share server (http://settingHost/share) that ShareController and ShareDialog
 * ask before a share: for a shared item (relateid, type, towhere, title) it answers the share text
 * (the title it is sent, else none, so the app uses its own template) and a share command
 * ("#code#") it issues and remembers per item. Replies are {errno, errmsg, data}.
 * start() also points ServerHosts' setting host at it; call it before the first share.
 */
package standin;

import com.qihoo.usershare.user.manager.ServerHosts;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class ShareService {
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final Map<String, String> commands = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private ShareService() {
    }

    public static synchronized void start() throws IOException {
        StandInServer.handle("/share", ShareService::serve);
        ServerHosts.settingHost = StandInServer.host();
    }

    /** The share command last issued for this item, or null. */
    public static synchronized String commandFor(String relateId) {
        return commands.get(relateId);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange.getRequestURI().getRawQuery(), "&");
        byte[] body;
        try {
            body = answer(params).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            StandInServer.reply(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServer.reply(exchange, 200, "application/json; charset=utf-8", body);
    }

    private static synchronized JSONObject answer(Map<String, String> params) throws Exception {
        String relateId = params.get("relateid");
        if (relateId == null || params.get("towhere") == null) {
            return new JSONObject().put("errno", 1001).put("errmsg", "relateid and towhere are required");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
        }
        String command = "#" + code + "#";
        commands.put(relateId, command);
        String title = params.get("title");
        JSONObject data = new JSONObject()
                .put("content", title == null ? "" : title)
                .put("shareText", command);
        return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data);
    }
}
