/*
 * A broadcast receiver that turns phone-call broadcasts and telephony state into one in-call flag
 * and passes changes on to registered CallStateCallback listeners. An outgoing-call broadcast sets
 * the flag directly. Any other broadcast attaches a call-state listener once, which sets the flag
 * on ringing and clears it on idle. The flag and the listener list are static, so every receiver
 * instance shares them, and listeners hear only real transitions.
 */
package com.qihoo.answer.sdk.answer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class PhoneReceiver extends BroadcastReceiver {
    /**
     * Changes only from false to true or from true to false, so a repeated ringing or idle state
     * does not notify listeners again.
     */
    private static boolean inCall = false;
    private static final ArrayList<CallStateCallback> listeners = new ArrayList<>();
    private static final String LOG_TAG = "PhoneReceiver";
    private PhoneStateListener stateListener;

    public static void addListener(CallStateCallback cb) {
        synchronized (listeners) {
            // Null callbacks and callbacks already in the list are ignored.
            if (cb != null && !listeners.contains(cb)) {
                listeners.add(cb);
            }
        }
    }

    public static void removeListener(CallStateCallback cb) {
        synchronized (listeners) {
            if (cb != null && listeners.contains(cb)) {
                listeners.remove(cb);
            }
        }
    }

    private static void notifyListeners(boolean inCall) {
        synchronized (listeners) {
            // Callbacks run with the list locked, on whichever thread delivered the broadcast or
            // state change.
            for (CallStateCallback cb : listeners) {
                cb.onCallStateChanged(inCall);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        log(LOG_TAG, "action " + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // 如果是去电
            log(LOG_TAG, "call OUT:");
            if (!inCall) {
                inCall = true;
                notifyListeners(true);
            }
        } else {
            // 其他广播时注册一次 PhoneStateListener 监听通话状态
            if (stateListener == null) {
                stateListener = new CallStateListener();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            log(LOG_TAG, "state = " + state + ",incomingNumber = " + incomingNumber + ",hashCode = " + getClass().hashCode());
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    log(LOG_TAG, "挂断:" + incomingNumber);
                    if (inCall) {
                        inCall = false;
                        notifyListeners(false);
                    }
                    break;
                // Off-hook leaves the flag alone: an outgoing call has already set it through the
                // broadcast and an incoming call through ringing.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    log(LOG_TAG, "接听:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // 如果是来电
                    if (!inCall) {
                        inCall = true;
                        notifyListeners(true);
                    }
                    log(LOG_TAG, "响铃:" + incomingNumber);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empty body, so every log message is discarded.
     */
    private static void log(String tag, String msg) {
    }
}
