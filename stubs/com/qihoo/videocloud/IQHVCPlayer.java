/*
 * Stand-in for the 360 LiveCloud / QHVC video SDK (com.qihoo.livecloud.*, com.qihoo.videocloud.*),
 * which is not available here. Only the members the app calls; a plain player with no decoder.
 */
package com.qihoo.videocloud;

import com.qihoo.videocloud.view.QHVCTextureView;

import java.util.Map;

public interface IQHVCPlayer {
    void setDataSource(int playType, String url, String channelId, String sn, Map<String, Object> options);

    void setDisplay(QHVCTextureView view);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnBufferingEventListener(OnBufferingEventListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnProgressChangeListener(onProgressChangeListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    boolean isPlaying();

    boolean isPaused();

    boolean isMute();

    void setMute(boolean mute);

    int getCurrentPosition();

    int getDuration();

    void seekTo(int position, boolean accurate);

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnInfoListener {
        void onInfo(int handle, int what, int extra);
    }

    interface OnBufferingEventListener {
        void onBufferingStart(int handle);

        void onBufferingProgress(int handle, int progress);

        void onBufferingStop(int handle);
    }

    interface OnErrorListener {
        boolean onError(int handle, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(int handle);
    }

    interface OnCompletionListener {
        void onCompletion(int handle);
    }

    interface onProgressChangeListener {
        void onProgressChange(int handle, int total, int progress);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int handle, int percent);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int handle, int width, int height);
    }
}
