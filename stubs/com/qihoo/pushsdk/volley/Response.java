/*
 * Stand-in for the 360 push SDK (bundled HTTP library: response callbacks), with the members the app's PushConfigLoader calls.
 */
package com.qihoo.pushsdk.volley;

public class Response {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
