/*
 * Supplies an IPlayerCallback whose every method has an empty body, so a listener can extend it
 * and override only the events it needs before passing it to PlayerViewProxy.setLiveCloudCallback.
 */
package com.dalvavex.video.cloudplayer;

public class SimplePlayerCallback implements IPlayerCallback {
    @Override
    public void onPrepared() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onClosed() {

    }

    /**
     * Receives the player's error code and extra value as passed by PlayerViewProxy's onError
     * handler.
     */
    @Override
    public void onError(int what, long extra) {

    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingEnd() {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onFirstFrame() {

    }

    @Override
    public void onProgressChange(int elapsedTime, int totalTime) {

    }

    /**
     * PlayerViewProxy calls this with the buffering percent from onBufferingUpdate, not a
     * duration.
     */
    @Override
    public void onCacheDuration(long duration) {

    }

    @Override
    public void onRecordSuccess() {

    }

    @Override
    public void adaptOnPrepare() {

    }

    @Override
    public void adaptOnStart() {

    }

    @Override
    public void adaptOnSuccess(int extra, String defInfo) {

    }

    @Override
    public void adaptOnError(int extra, String defInfo) {

    }

    @Override
    public void onPlayerClose() {

    }

    @Override
    public void onOpenSuccess() {

    }
}
