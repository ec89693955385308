/*
 * Stand-in for the app store's update servers: the self-update check (AppStore/getIsUpdate), the
 * plugin status list (iservice/pluginStatus) and the plugin info lookup (channel/getPlugInfoByPnames).
 * It answers from what was offered through offerApp/offerPlugin; the offered APKs are served by
 * FileService, sizes and md5s are those of the offered bytes. Replies are signed for the app's
 * anti-hijack check (AntiHijackSigner). Every request's path and query is kept, oldest first.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UpdateService {
    public static final String IS_UPDATE_PATH = "/AppStore/getIsUpdate";
    public static final String PLUGIN_STATUS_PATH = "/iservice/pluginStatus";
    public static final String PLUGIN_INFO_PATH = "/channel/getPlugInfoByPnames";

    private static JSONObject appOffer;
    private static final Map<String, JSONObject> pluginOffers = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private UpdateService() {
    }

    /** Registers the endpoints on the stand-in server and returns the host URL (ending in "/") they answer under. */
    public static String register() throws IOException {
        HttpHandler handler = UpdateService::answer;
        StandInServer.handle(IS_UPDATE_PATH, handler);
        StandInServer.handle(PLUGIN_STATUS_PATH, handler);
        StandInServer.handle(PLUGIN_INFO_PATH, handler);
        return StandInServer.baseUrl() + "/";
    }

    /** Offers the app APK as an update; null apk offers none. */
    public static synchronized void offerApp(int versionCode, String versionName, String message, byte[] apk) throws IOException {
        if (apk == null) {
            appOffer = null;
            return;
        }
        try {
            String url = FileService.serve("app-" + versionCode + ".apk", apk);
            appOffer = new JSONObject().put("id", String.valueOf(versionCode)).put("versionname", versionName)
                    .put("versioncode", versionCode).put("url", url)
                    .put("message", message).put("md5", md5(apk)).put("size", apk.length);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Offers a plugin APK with the status the plugin status list gives it (download, background, need, download_any). */
    public static void offerPlugin(String name, int versionCode, String versionName, String status, byte[] apk) throws IOException {
        try {
            String url = FileService.serve(name + "-" + versionCode + ".apk", apk);
            pluginOffers.put(name, new JSONObject().put("pname", name).put("name", name).put("ver_code", versionCode)
                    .put("ver_name", versionName).put("status", status).put("size", apk.length)
                    .put("cdn_url", url).put("md5", md5(apk))
                    .put("sig_md5", "").put("ms_plugin", 1));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Path and query of each request received, oldest first. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        byte[] body;
        try {
            if (path.equals(IS_UPDATE_PATH)) {
                JSONObject reply = new JSONObject().put("errno", 0).put("config", new JSONObject().put("upgrade_rate", 1));
                JSONArray data = new JSONArray();
                synchronized (UpdateService.class) {
                    if (appOffer != null) {
                        data.put(appOffer);
                    }
                }
                body = reply.put("data", data).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(PLUGIN_STATUS_PATH)) {
                JSONArray data = new JSONArray();
                synchronized (pluginOffers) {
                    for (JSONObject offer : pluginOffers.values()) {
                        data.put(new JSONObject().put("pname", offer.get("pname")).put("name", offer.get("name"))
                                .put("ver_code", offer.get("ver_code")).put("status", offer.get("status")));
                    }
                }
                body = new JSONObject().put("errno", 0).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(PLUGIN_INFO_PATH)) {
                JSONObject data = new JSONObject();
                String names = StandInServer.params(query, "&").get("pnames");
                for (String name : names == null ? new String[0] : names.split(",")) {
                    JSONObject offer = pluginOffers.get(name);
                    if (offer != null) {
                        data.put(name, offer);
                    }
                }
                body = new JSONObject().put("status", "ok").put("data", data).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                body = null;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            AntiHijackSigner.sign(exchange, body);
        } catch (Exception e) {
            throw new IOException(e);
        }
        StandInServer.reply(exchange, 200, "application/json; charset=utf-8", body);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
