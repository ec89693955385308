/*
 * Stand-in for download hosts that the pdown engine must cope with: one that ignores Range and
 * always answers the whole file with 200 and Content-Length, and one that sends the body with
 * Transfer-Encoding: chunked (no Content-Length). Bodies go out in 32 KiB pieces with a short
 * pause between them so several connections can be seen at work. Every request is counted.
 * It also stands in for the meta server, answering "/<INFOHASH>.trt" with a torrent's bytes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class PdownFileService {
    public static final String NO_RANGE_PATH = "/pdown/norange/";
    public static final String CHUNKED_PATH = "/pdown/chunked/";

    private static final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private static final AtomicInteger requests = new AtomicInteger();

    private PdownFileService() {
    }

    /** Serves data under name from a host that ignores Range; returns its URL. */
    public static String serveIgnoringRange(String name, byte[] data) throws IOException {
        return serve(NO_RANGE_PATH, name, data);
    }

    /** Serves data under name with a chunked body; returns its URL. */
    public static String serveChunked(String name, byte[] data) throws IOException {
        return serve(CHUNKED_PATH, name, data);
    }

    /** Serves the bencoded torrent of infoHash (upper-case hex) at /INFOHASH.trt. */
    public static void serveMeta(String infoHash, final byte[] torrent) throws IOException {
        StandInServer.handle("/" + infoHash.toUpperCase() + ".trt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, torrent.length);
                exchange.getResponseBody().write(torrent);
                exchange.close();
            }
        });
    }

    public static int requestCount() {
        return requests.get();
    }

    private static String serve(final String path, String name, byte[] data) throws IOException {
        files.put(path + name, data);
        StandInServer.handle(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, path.equals(CHUNKED_PATH));
            }
        });
        return StandInServer.baseUrl() + path + name;
    }

    private static void answer(HttpExchange exchange, boolean chunked) throws IOException {
        requests.incrementAndGet();
        try {
            byte[] data = files.get(exchange.getRequestURI().getPath());
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, chunked ? 0 : data.length);
            OutputStream out = exchange.getResponseBody();
            for (int offset = 0; offset < data.length; offset += 32 * 1024) {
                out.write(data, offset, Math.min(32 * 1024, data.length - offset));
                out.flush();
                Thread.sleep(10);
            }
        } catch (IOException e) {
            // the client closed the connection
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }
}
