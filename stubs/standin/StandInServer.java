/*
 * Stand-in for the app's remote servers (stat, error log, update, plugin info, account, feedback
 * upload, file downloads). A small HTTP server that listens on 127.0.0.1 only; each area registers
 * the paths it answers with handle(). The start and the tests point the app's host settings at
 * baseUrl().
 */
package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
}
