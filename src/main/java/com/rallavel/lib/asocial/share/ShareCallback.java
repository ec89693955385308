/*
 * Reports the outcome of one share: completion with its channel, an error, or a cancellation.
 */
package com.rallavel.lib.asocial.share;

public interface ShareCallback {
    void onComplete(Object o, ShareManager.ShareChannel shareChannel);
    void onError(String errorCode, String errorMsg);
    void onCancel();
}
