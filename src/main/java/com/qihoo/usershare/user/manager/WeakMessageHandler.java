package com.qihoo.usershare.user.manager;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the listener weakly. Messages arriving after it is collected are dropped silently.
 */
public class WeakMessageHandler extends Handler {

    private WeakReference<MessageListener> listenerRef;

    public WeakMessageHandler(MessageListener messageListener) {
        // 弱引用，不阻碍监听者被垃圾回收
        listenerRef = new WeakReference<MessageListener>(messageListener);
    }

    @Override
    public void handleMessage(Message msg) {
        // get() is called twice and the listener may be collected in between. The catch absorbs
        // that NullPointerException, and any thrown inside onMessage.
        if (listenerRef != null && listenerRef.get() != null) {
            try {
                listenerRef.get().onMessage(msg);
            } catch (NullPointerException e) {
            }
        }
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }
}
