package com.android.volleypro.toolbox;

/**
 * Thrown by a response interceptor when a plain-http reply can't be trusted; VolleyBasicNetwork
 * then retries the request over https.
 */
public class HttpsRetryException extends RuntimeException {
    public HttpsRetryException(String message) {
        super(message);
    }
}
