/*
 * Stand-in for the stat servers: the 360 stat SDK's upload endpoint (SDK_PATH, fed by the
 * QHStatAgent stand-in) and the app's stat pages (c.html, appstore/info.htm). Every request is
 * kept, in arrival order, for whoever reads the stats; each is answered {"errno":0}.
 */
package standin;

import com.qihoo.sdk.report.QHStatAgent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class StatService {
    public static final String SDK_PATH = "/qhstat/event";

    /** One request the stat servers received. */
    public static final class Received {
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Received(String path, Map<String, String> params, String body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    private static final LinkedBlockingQueue<Received> received = new LinkedBlockingQueue<Received>();

    private StatService() {
    }

    /**
     * Registers the endpoints, points the stat SDK's uploads at SDK_PATH and returns the host URL
     * (ending in "/") the stat pages answer under.
     */
    public static synchronized String register() throws IOException {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = StandInServer.params(exchange.getRequestURI().getRawQuery(), "&");
                String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                String path = exchange.getRequestURI().getPath();
                received.add(new Received(path, params, body));
                StandInServer.reply(exchange, 200, "application/json; charset=utf-8", "{\"errno\":0}".getBytes("UTF-8"));
            }
        };
        StandInServer.handle(SDK_PATH, handler);
        StandInServer.handle("/c.html", handler);
        StandInServer.handle("/appstore/info.htm", handler);
        QHStatAgent.uploadUrl = StandInServer.baseUrl() + SDK_PATH;
        return StandInServer.baseUrl() + "/";
    }

    /** The next request to a path starting with pathPrefix, waiting up to timeoutMs; null if none. */
    public static Received next(String pathPrefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Received item = received.poll(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (item == null || item.path.startsWith(pathPrefix)) {
                return item;
            }
        }
    }

}
