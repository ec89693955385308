package com.qihoo.appstore.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EncodingUtils;

/**
 * A multipart/form-data body. Each part is written after the line getBoundaryBytes() returns, and
 * the body ends with that line followed by "--"; the line must therefore carry the leading "--"
 * of the multipart delimiter (MultipartRequest adds it).
 */
public class MultipartEntity extends AbstractHttpEntity {
    private static final byte[] CRLF = EncodingUtils.getAsciiBytes("\r\n");
    private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final Part[] parts;
    private final String boundary;

    public MultipartEntity(Part[] parts) {
        this.parts = parts;
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            sb.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
        }
        boundary = sb.toString();
        setContentType(new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary));
    }

    protected byte[] getBoundaryBytes() {
        return EncodingUtils.getAsciiBytes(boundary);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] boundaryBytes = getBoundaryBytes();
        for (Part part : parts) {
            out.write(boundaryBytes);
            out.write(CRLF);
            out.write(EncodingUtils.getAsciiBytes("Content-Disposition: form-data; name=\"" + part.getName() + "\""));
            out.write(CRLF);
            out.write(EncodingUtils.getAsciiBytes("Content-Type: " + part.getType() + "; charset=" + part.getDescription()));
            out.write(CRLF);
            out.write(CRLF);
            if (part.getValue() != null) {
                out.write(part.getValue().getBytes(part.getDescription()));
            }
            out.write(CRLF);
        }
        out.write(boundaryBytes);
        out.write(EncodingUtils.getAsciiBytes("--"));
        out.write(CRLF);
        out.flush();
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            return -1;
        }
        return out.size();
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new java.io.ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
