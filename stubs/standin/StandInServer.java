/*
 * Stand-in for the app's remote servers (stat, error log, update, plugin info, account, feedback
 * upload, file downloads). A small HTTP server that listens on 127.0.0.1 only; each area registers
 * the paths it answers with handle(). The start and the tests point the app's host settings at
 * baseUrl().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once and returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** Answers requests whose path starts with {@code path}; a later call for the same path replaces it. */
    public static synchronized void handle(String path, HttpHandler handler) throws IOException {
        start();
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException ignored) {
        }
        server.createContext(path, handler);
    }

    /** "127.0.0.1:port", for settings that take a host. */
    public static String host() throws IOException {
        return "127.0.0.1:" + start();
    }

    public static String baseUrl() throws IOException {
        return "http://" + host();
    }

    /** The decoded name=value pairs of a query, form or Cookie header split at separator; empty for null. */
    public static Map<String, String> params(String text, String separator) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq).trim(), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1).trim(), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Sends body with the status and content type, and ends the exchange. */
    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
