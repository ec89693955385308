/*
 * Stand-in for the feedback upload server (the care upload endpoint that FeedBackNewActivity posts
 * to through UrlBuilder.buildCareUploadUrl()). It parses the multipart form, keeps every post it
 * received, checks the form's verify value (md5 of project + content + salt, as the app builds it)
 * and answers {"errno":0}; a post that is not a multipart form with those fields gets an error.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FeedbackService {
    public static final String PATH = "/care/upload";
    private static final String VERIFY_SALT = "YOUR_VERIFY_SALT";
    private static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private FeedbackService() {
    }

    /** Registers the endpoint on the stand-in server and returns its URL. */
    public static String register() throws IOException {
        StandInServer.handle(PATH, FeedbackService::answer);
        return StandInServer.baseUrl() + PATH;
    }

    /** The forms received so far, oldest first (only well-formed ones). */
    public static List<Map<String, String>> received() {
        synchronized (received) {
            return new ArrayList<Map<String, String>>(received);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = "POST".equals(exchange.getRequestMethod()) ? parseMultipart(contentType, body) : null;
        int status;
        String reply;
        if (form == null || !form.containsKey("project") || !form.containsKey("content") || !form.containsKey("verify")) {
            status = 400;
            reply = "{\"errno\":-1,\"errmsg\":\"malformed post\"}";
        } else if (!md5(form.get("project") + form.get("content") + VERIFY_SALT).equals(form.get("verify"))) {
            status = 200;
            reply = "{\"errno\":2,\"errmsg\":\"verify failed\"}";
        } else {
            received.add(form);
            status = 200;
            reply = "{\"errno\":0,\"errmsg\":\"ok\"}";
        }
        StandInServer.reply(exchange, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Field name to value, or null when the body is not a multipart/form-data body. */
    static Map<String, String> parseMultipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundaryMatcher.find()) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int firstLineEnd = text.indexOf("\r\n");
        if (firstLineEnd < 0) {
            return null;
        }
        // The first line is the delimiter as the client wrote it; it must end with the boundary.
        String delimiter = text.substring(0, firstLineEnd);
        if (!delimiter.endsWith(boundaryMatcher.group(1)) || !delimiter.startsWith("--")) {
            return null;
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        Pattern namePattern = Pattern.compile("name=\"([^\"]*)\"");
        Pattern charsetPattern = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE);
        int pos = firstLineEnd + 2;
        while (true) {
            int next = text.indexOf("\r\n" + delimiter, pos);
            if (next < 0) {
                return null;
            }
            String part = text.substring(pos, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                return null;
            }
            String headers = part.substring(0, headerEnd);
            Matcher name = namePattern.matcher(headers);
            if (!name.find()) {
                return null;
            }
            Matcher charset = charsetPattern.matcher(headers);
            Charset cs = charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8;
            byte[] value = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            form.put(name.group(1), new String(value, cs));
            pos = next + 2 + delimiter.length();
            if (text.startsWith("--", pos)) {
                return form;
            }
            pos += 2;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
