/*
 * Turns a char buffer holding an HTTP response into a status code, a list of header pairs and
 * typed fields such as length, range, redirect target and encodings. parseHeaders finds the blank
 * line that ends the header. It then resets all state except host, reads the status line, stores
 * each line through addHeader, and runs parseKnownHeaders, which reads values through findHeader.
 * A Cookie header leads to parsePtdpCookie, which can replace the length and range taken from the
 * ordinary headers. Callers use isParsed and getHeaderLength to locate the body, and should call
 * setHost before parsing a response that may redirect.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.Encoder;
import com.qihoo.pdown.uitls.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Parses the header block of one HTTP response into fields. host is the request host and port from
 * setHost.
 * It survives re-parsing because relative Location values are made absolute with it.
 */
public class HttpHeader {
    /**
     * Chars from the start of the buffer through the CRLFCRLF terminator, which is where the body
     * begins. It is 0 until a header is parsed.
     */
    private int headerLength;
    private int statusCode;
    private boolean hasContentLength;
    private boolean hasRange;
    private boolean keepAlive;
    /**
     * The total size, taken from Content-Length or from the number after '/' in Content-Range. The
     * later source overwrites the earlier one.
     */
    private long contentLength;
    /**
     * Both bounds come from Content-Range, as written in the header, for example 84 and 913286.
     */
    private long rangeStart;
    private long rangeEnd;

    private String connection;
    private String lastModified;
    private String contentType;
    private String server;
    private String location;
    private String transferEncoding;
    private String contentEncoding;
    private String cookie;
    private String cookieToken;
    private String host;
    private boolean parsed = false;            //是否已经解析

    /**
     * Lines are kept in arrival order and duplicates are kept too, so findHeader sees only the
     * first match while getHeaderValues joins all of them.
     */
    private Vector<HeaderPair> headers = new Vector<HeaderPair>();//http头信息

    public boolean isParsed()
    {
        return parsed;
    }

    //解析http头信息，头部尚未接收完整时返回true
    public boolean parseHeaders(char[] buffer, int len)
    {
        boolean result = true;
        int headerLen = 0;
        boolean headerFound = false;
        for (int i = 0; i < len; ++i)
        {
            // This guard keeps i + 3 inside the first len chars. For example, len 10 checks start
            // positions 0 to 6, and a buffer shorter than 4 chars finds nothing.
            if (i > len - 4)
                break;
            if (buffer[i] == '\r' && buffer[i + 1] == '\n' && buffer[i + 2] == '\r' && buffer[i + 3] == '\n')
            {
                // The length includes the four terminator chars, so a terminator found at 20 gives
                // 24.
                headerLen = i + 4;
                headerFound = true;
                break;
            }
        }

        if (headerFound)
        {
            //将一些信息缓存(重置http信息，但请求host不能被重置)
            String tmpPath = host;
            reset();
            host = tmpPath;

            // new String(buffer) converts the whole array, including any chars at or past len.
            String headerString = new String(buffer);
            // The limit of 2 separates the status line from the rest. Fewer than two pieces makes
            // the parse return false.
            String[] rawheaders = headerString.split("\r\n", 2);
            if (rawheaders.length != 2)
            {
                result = false;
            }
            else
            {
                if (parseStatusLine(rawheaders[0]))
                {
                    // Only the first piece, the header block up to the first blank line, is split
                    // into lines.
                    String[] headerall = headerString.split("\r\n\r\n");
                    if (headerall.length > 0)
                    {
                        parsed = true;
                        headerLength = headerLen;
                    }

                    String[] headers = headerall[0].split("\r\n");

                    // Index 0 is the status line, so header lines start at 1. A line without a
                    // colon returns false, while parsed stays true and the headers already added
                    // remain.
                    for (int i = 1; i < headers.length; i++)
                    {
                        if (!addHeader(headers[i]))
                        {
                            return false;
                        }
                    }

                    parsed = true;
                    headerLength = headerLen;

                    // parseKnownHeaders returns true on every path, so result stays true.
                    if (parseKnownHeaders())
                    {
                        result = true;
                    }

                }
                else
                {
                    result = false;
                }
            }

        }

        return result;
    }

    private boolean addHeader(String line)
    {
        boolean result = false;
        // Splitting at the first colon only keeps values that contain colons, such as URLs or
        // times, in one piece.
        String[] keyvalue = line.split(":", 2);
        if (keyvalue.length == 2)
        {
            String key = keyvalue[0];
            String value = keyvalue[1];

            HeaderPair pair = new HeaderPair();
            pair.key = key.trim();
            pair.value = value.trim();

            headers.addElement(pair);
            result = true;
        }
        return result;
    }

    /**
     * Requires at least eight chars beginning with HTTP/ in any case. It then reads the first run
     * of digits after the first space, so 'HTTP/1.1 206 Partial Content' yields 206. With no
     * digits, parseInt fails, statusCode stays at its previous value, and false is returned when
     * that value is 0.
     */
    private boolean parseStatusLine(String statusLine)
    {
        if (statusLine.length() < "HTTP/1.1".length())
            return false;

        if (!statusLine.toUpperCase().startsWith("HTTP/"))
            return false;

        boolean result = false;
        int firstSpace = statusLine.indexOf(" ");
        if (firstSpace != -1)
        {
            statusLine = statusLine.substring(firstSpace);
            StringBuffer sb = new StringBuffer();
            char[] cs = statusLine.toCharArray();
            for (int i = 0; i < cs.length; i++)
            {
                char c = cs[i];
                if (c >= '0' && c <= '9')
                {
                    sb.append(c);
                }
                else if (c == ',' || sb.length() == 0) //还没有开始更新status
                {
                    continue;
                }
                else
                {
                    break;
                }
            }

            try
            {
                statusCode = Integer.parseInt(sb.toString());
            }
            catch (Exception e)
            {
                if (Config.logEnabled)
                {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    Logger.error("CHttpHeader ParseHttpStatus error:" + sw.toString());
                }
            }

            if (statusCode > 0)
            {
                result = true;
            }
        }
        return result;

    }

    /**
     * Also clears host, which is why parseHeaders saves and restores it around this call. Other
     * callers lose the host until setHost is called again.
     */
    public void reset()
    {
        parsed = false;
        headerLength = 0;
        statusCode = 0;
        hasContentLength = false;
        hasRange = false;
        keepAlive = false;
        contentLength = 0;
        rangeStart = 0;
        rangeEnd = 0;

        lastModified = "";
        contentType = "";
        server = "";
        location = "";
        connection = "";
        headers.clear();
        transferEncoding = "";
        contentEncoding = "";
        cookie = "";
        cookieToken = "";
        host = "";
    }

    //http常用头信息赋值
    private boolean parseKnownHeaders()
    {
        String[] ret = new String[1];
        if (findHeader("Content-Length", ret))
        {
            // A non-numeric value makes Long.parseLong throw NumberFormatException out of
            // parseHeaders.
            contentLength = Long.parseLong(ret[0]);
            hasContentLength = true;
        }
        else
        {
            contentLength = 0;
            hasContentLength = false;
        }

        // Without a Connection header, keepAlive keeps the false that reset set.
        if (findHeader("Connection", ret))// 是否保持长连接
        {
            connection = ret[0];
            if (ret[0].equalsIgnoreCase("Keep-Alive"))
                keepAlive = true;
            else
                keepAlive = false;
        }

        //Content-Range: bytes 84-913286/913287
        if (findHeader("Content-Range", ret))// 下载的文件范围
        {
            // Trace for 'bytes 84-913286/913287': endStr is '913287'; the first space is at 5 and
            // the dash at 8, which gives ' 84'; and startStr is '913286'. The result is
            // contentLength 913287, rangeStart 84 and rangeEnd 913286.
            String contentRange = ret[0];

            // '/'后面的文件总长度
            String endStr = null;
            // range的结束位置
            String startStr = null;
            // 获得/后面的字符串
            int pos = contentRange.lastIndexOf('/');
            if (pos != -1 && pos < contentRange.length() - 1)
            {
                endStr = contentRange.substring(pos + 1,
                        contentRange.length());
            }
            else
            {
                // With no total after '/', the end bound is the end of the string, so 'bytes 0-99'
                // still yields a range. hasContentLength then becomes false, even when
                // Content-Length was present.
                pos = contentRange.length();
            }

            // range的起始位置
            String conLenString = null;
            // 查找数字中的空格
            int spacePos = contentRange.indexOf(' ');
            int currentPos = contentRange.indexOf('-', spacePos);
            if (currentPos != -1)
            {
                conLenString = contentRange.substring(spacePos, currentPos);
                int tmp = conLenString.indexOf("bytes");
                if (tmp != -1)
                {
                    tmp += "bytes".length();
                    conLenString = conLenString.substring(tmp);
                }
                currentPos++;
                if (currentPos < pos)
                    startStr = contentRange.substring(currentPos, pos);

            }

            if (endStr != null)
            {
                contentLength = Long.parseLong(endStr.trim());
                hasContentLength = true;
            }
            else
            {
                hasContentLength = false;
            }
            if (conLenString != null && startStr != null)
            {
                rangeStart = Long.parseLong(conLenString.trim());
                rangeEnd = Long.parseLong(startStr.trim());
                hasRange = true;
            }
            else
            {
                hasRange = false;
            }
        }

        if (findHeader("Last-Modified", ret))
        {//获得最后修改时间
            lastModified = ret[0];
        }
        if (findHeader("Location", ret))
        {//重定向情况
            // A fragment after '#' is dropped.
            int pos = ret[0].indexOf("#");
            if (pos != -1)
            {
                location = ret[0].substring(0, pos);
            }
            else
            {
                location = ret[0];
            }
            String tmpLower = location.toLowerCase();
            if (!tmpLower.startsWith("http:")
                    && !tmpLower.startsWith("https:"))
            {
                if (!tmpLower.startsWith("/"))
                {
                    location = "/" + location;
                }

                // A scheme-relative value ("//host/path") brings its own host.
                location = (tmpLower.startsWith("//") ? "http:" : "http://" + host) + location;
            }
        }
        if (findHeader("Server", ret))
        {//http服务器
            server = ret[0];
        }
        if (findHeader("Content-Type", ret))
        {//文件类型，如图片
            contentType = ret[0];
        }

        if (findHeader("Transfer-Encoding", ret))
        {// 如: chunked
            transferEncoding = ret[0];
            // Stored in lower case so callers can compare it with 'chunked' directly.
            transferEncoding = transferEncoding.toLowerCase();
        }
        if (findHeader("Content-Encoding", ret))
        {// es: gzip
            contentEncoding = ret[0];
            contentEncoding = contentEncoding.toLowerCase();
        }

        if (findHeader("Cookie", ret))
        {//解析Cookie中携带的Range信息
            cookie = ret[0];
            // The return value is ignored. When the call gets as far as parsing the range, the
            // length and range it finds replace those set above.
            parsePtdpCookie();
        }

        return true;
    }

    /**
     * Needs both cookie markers, and each value must end in ';'. The second value is stored as
     * cookieToken before the first is decoded, so the token stays set even when a later step
     * returns false. The decoded text must contain 'Content-Range: ' followed by the same form as
     * the header.
     */
    boolean parsePtdpCookie()
    {
        String rawStr = cookie;
        int pos = 0;
        String tmpStr = cookie;
        pos = tmpStr.indexOf("PTDPCRIOP=");
        if (pos == -1)
            return false;

        // 10 is the length of each marker, including the '='.
        pos += 10;
        tmpStr = tmpStr.substring(pos);
        pos = tmpStr.indexOf(";");
        if (pos == -1)
            return false;

        String encryptedStr = tmpStr.substring(0, pos);

        String token = rawStr;
        pos = token.indexOf("OSQPXKZXC=");
        if (pos == -1)
            return false;

        pos += 10;
        token = token.substring(pos);
        pos = token.indexOf(";");
        if (pos == -1)
            return false;

        cookieToken = token.substring(0, pos);

        String originalStr = null;
        try
        {
            // new String uses the platform default charset for the decoded bytes.
            originalStr = new String(Encoder.decode(encryptedStr));
        }
        catch (UnsupportedEncodingException e)
        {
            if (Config.logEnabled)
            {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                Logger.error("Base64.decode exception!" + sw.toString());
            }
        }

        String contentLenStr = null;
        if (originalStr == null)
            return false;

        //Content-Range: bytes 84-913286/913287
        tmpStr = originalStr;
        pos = tmpStr.indexOf("Content-Range: ");

        if (pos != -1)
        {
            pos += "Content-Range: ".length();
            tmpStr = tmpStr.substring(pos);
        }
        else
            return false;

        // get the end str after /
        String endStr = null;
        // range: last digit
        String startStr = null;
        // expected content length
        int slashPos = tmpStr.lastIndexOf('/');
        if (slashPos != -1 && slashPos < tmpStr.length() - 1)
        {
            endStr = tmpStr.substring(slashPos + 1);
        }
        else
        {
            slashPos = tmpStr.length();
        }

        // first space
        pos = tmpStr.indexOf(' ');
        int currentPos = tmpStr.indexOf('-', pos);
        if (currentPos != -1)
        {
            // range: first digit
            contentLenStr = tmpStr.substring(pos, currentPos);
            currentPos++;
            if (currentPos < slashPos)
            {
                startStr = tmpStr.substring(currentPos, slashPos);
            }
        }

        if (endStr != null)
        {
            contentLength = Long.parseLong(endStr.trim());
            hasContentLength = true;
        }
        else
        {
            hasContentLength = false;
        }
        if (contentLenStr != null && startStr != null)
        {
            rangeStart = Long.parseLong(contentLenStr.trim());
            rangeEnd = Long.parseLong(startStr.trim());
            hasRange = true;
        }
        else
        {
            hasRange = false;
        }

        return true;
    }

    //根据Http头获得相应的字段
    private boolean findHeader(String key, String[] ret)
    {
        // Matching ignores case and stops at the first match. ret is left untouched when nothing
        // matches.
        int i = 0;
        boolean result = false;
        for (i = 0; i < headers.size(); i++)
        {
            HeaderPair pair = headers.elementAt(i);
            if (key.equalsIgnoreCase(pair.key))
            {
                ret[0] = pair.value;
                result = true;
                break;
            }
        }

        return result;
    }

    //获得http相应的String值
    public boolean getHeaderValues(String key, String[] ret)
    {
        // Joins every match with ';', so ret[0] should be null on entry; otherwise the values are
        // appended to what it already holds. For example, two Set-Cookie lines 'a=1' and 'b=2'
        // give 'a=1;b=2'.
        int i = 0;
        boolean result = false;

        for (i = 0; i < headers.size(); i++)
        {
            HeaderPair pair = headers.elementAt(i);
            if (key.equalsIgnoreCase(pair.key))
            {
                if (result == true)
                {
                    ret[0] += ";";
                }
                if (ret[0] == null)
                {
                    ret[0] = pair.value;
                }
                else
                {
                    ret[0] += pair.value;
                }

                result = true;
            }
        }

        return result;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public boolean hasContentLength()
    {
        return hasContentLength;
    }

    public long getRangeStart()
    {
        return rangeStart;
    }

    public long getRangeEnd()
    {
        return rangeEnd;
    }

    public long getContentLength()
    {
        return contentLength;
    }

    public String getContentType()
    {
        return contentType;
    }

    public String getLocation()
    {
        return location;
    }

    public String getTransferEncoding()
    {
        return transferEncoding;
    }

    public String getContentEncoding()
    {
        return contentEncoding;
    }

    /**
     * The offset where the body starts in the buffer last passed to parseHeaders.
     */
    public int getHeaderLength()
    {
        return headerLength;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getCookieToken()
    {
        return cookieToken;
    }
}
