package com.dalvavex.video.cloudplayer;

/**
 * Player events forwarded by PlayerViewProxy.
 */
public interface IPlayerCallback {
    void onPrepared();

    void onStart();

    void onClosed();

    void onError(int what, long extra);

    void onBufferingStart();

    void onBufferingEnd();

    void onCompletion();

    void onSeekComplete();

    void onSizeChanged(int width, int height);

    void onFirstFrame();

    void onProgressChange(int elapsedTime, int totalTime);

    void onCacheDuration(long duration);

    void onRecordSuccess();

    void adaptOnPrepare();

    void adaptOnStart();

    void adaptOnSuccess(int extra, String defInfo);

    void adaptOnError(int extra, String defInfo);

    void onPlayerClose();

    void onOpenSuccess();
}
