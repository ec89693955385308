/*
 * Stand-in for the 360 push SDK (bundled HTTP library: queue factory), with the members the app's PushConfigLoader calls.
 */
package com.qihoo.pushsdk.volley.toolbox;

import android.content.Context;

import com.qihoo.pushsdk.volley.RequestQueue;

public class Volley {
    public static RequestQueue newHttpsRequestQueue(Context context) {
        return new RequestQueue();
    }
}
