/*
 * Receives the result of an asynchronous token request.
 */
package com.qihoo.answer.sdk.answer;

public interface TokenCallback {
    public void onError(String error);

    public void onSuccess(String token, String id);
}
