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
        // get() is called once, so the listener cannot be collected between the check and the call.
        // Exceptions thrown inside onMessage propagate to the caller.
        MessageListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onMessage(msg);
        }
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }
}
