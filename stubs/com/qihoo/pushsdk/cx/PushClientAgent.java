/*
 * Stand-in for the 360 push SDK client: the app registers the service that receives its push
 * intents and starts the client. No push server is reachable here, so start only records the
 * client as started for the registered service.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;

public class PushClientAgent {
    private static final PushClientAgent instance = new PushClientAgent();
    private Class<?> pushIntentService;
    private Context context;

    public static PushClientAgent getInstance() {
        return instance;
    }

    public void registerPushIntentService(Class<?> service) {
        pushIntentService = service;
    }

    public void start(Context context) {
        this.context = context.getApplicationContext();
    }
}
