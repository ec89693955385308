/*
 * Single hook taking a class name, a method name, a string parameter and a callback object, and
 * returning any result.
 */
package com.qihoo.answer.sdk.lightsky.webview;

public interface WebViewCallback {
    Object handleJsCall(String className, String methodName, String p, Object callback);
}
