package com.qihoo.appstore.push;

import android.app.IntentService;
import android.content.Intent;

import com.qihoo.utils.Logger;

/**
 * Receives the push intents the push SDK delivers to the service registered in AnswerApplication.
 */
public class QPushHandlerService extends IntentService {

    public QPushHandlerService() {
        super("QPushHandlerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug("QPushHandlerService", "push message " + intent);
    }
}
