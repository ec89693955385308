/*
 * Stand-in for the download file hosts and the download stat servers. Files a test registers with
 * serve() are answered over plain HTTP with Content-Length, and with 206 and Content-Range for a
 * "Range: bytes=start-[end]" request; HEAD answers the headers only. throttle() slows the body
 * down so a download can be caught midway. The before-download stat (download/download.php) and
 * the after-download stat (stat/c.html) answer 200; every request's path and query, and every
 * Range header, is kept, oldest first.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FileService {
    public static final String FILES_PATH = "/dlfiles/";
    public static final String AFTER_STAT_PATH = "/stat/c.html";
    public static final String BEFORE_STAT_PATH = "/download/download.php";

    private static final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private static volatile int chunkBytes = 64 * 1024;
    private static volatile long chunkDelayMs = 0;

    private FileService() {
    }

    /** Registers the endpoints and returns the host URL (ending in "/") they answer under. */
    public static String register() throws IOException {
        HttpHandler handler = FileService::answer;
        StandInServer.handle(FILES_PATH, handler);
        StandInServer.handle(AFTER_STAT_PATH, handler);
        StandInServer.handle(BEFORE_STAT_PATH, handler);
        return StandInServer.baseUrl() + "/";
    }

    /** Serves data under name and returns its URL. */
    public static String serve(String name, byte[] data) throws IOException {
        register();
        files.put(name, data);
        return StandInServer.baseUrl() + FILES_PATH + name;
    }

    /** Sends file bodies in pieces of chunk bytes with delayMs between them; 0 sends at once. */
    public static void throttle(int chunk, long delayMs) {
        chunkBytes = chunk;
        chunkDelayMs = delayMs;
    }

    /** Path and query of every request so far. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** The Range header of every file request that had one. */
    public static List<String> ranges() {
        synchronized (ranges) {
            return new ArrayList<String>(ranges);
        }
    }

    public static void reset() {
        files.clear();
        requests.clear();
        ranges.clear();
        throttle(64 * 1024, 0);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        try {
            if (!path.startsWith(FILES_PATH)) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            byte[] data = files.get(path.substring(FILES_PATH.length()));
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            int start = 0;
            int end = data.length - 1;
            int code = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                ranges.add(range);
                String[] parts = range.substring("bytes=".length()).split("-", -1);
                start = Integer.parseInt(parts[0].trim());
                if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                    end = Math.min(end, Integer.parseInt(parts[1].trim()));
                }
                if (start > end) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            }
            int length = end - start + 1;
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
                exchange.sendResponseHeaders(code, -1);
                return;
            }
            exchange.sendResponseHeaders(code, length);
            OutputStream out = exchange.getResponseBody();
            int offset = start;
            while (offset <= end) {
                int count = Math.min(chunkBytes, end - offset + 1);
                out.write(data, offset, count);
                out.flush();
                offset += count;
                if (chunkDelayMs > 0 && offset <= end) {
                    try {
                        Thread.sleep(chunkDelayMs);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // The client went away mid-body (a paused download).
        } finally {
            exchange.close();
        }
    }
}
