package com.android.volleypro.interceptor;

public class ResponseInterceptorUserData {
    /**
     * True when the call comes from the finally block of a failed attempt.
     */
    public final boolean isCallFromFinally;

    public ResponseInterceptorUserData(boolean isCallFromFinally) {
        this.isCallFromFinally = isCallFromFinally;
    }
}
