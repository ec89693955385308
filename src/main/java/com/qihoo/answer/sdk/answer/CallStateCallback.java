package com.qihoo.answer.sdk.answer;

/**
 * Registered through PhoneReceiver.addListener. It is called on the thread delivering the phone
 * event, while PhoneReceiver holds its listener lock.
 */
public interface CallStateCallback {
    /**
     * 通话状态变化时回调
     *
     * @param inCall true表示开始通话或通话中；false表示通话结束或无通话
     */
    public void onCallStateChanged(boolean inCall);
}
