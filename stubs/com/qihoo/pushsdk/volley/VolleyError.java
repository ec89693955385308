/*
 * Stand-in for the 360 push SDK (bundled HTTP library: the error a failed request reports), with the members the app's PushConfigLoader calls.
 */
package com.qihoo.pushsdk.volley;

public class VolleyError extends Exception {
    public VolleyError(Throwable cause) {
        super(cause);
    }
}
