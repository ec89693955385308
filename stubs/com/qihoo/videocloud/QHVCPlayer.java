/*
 * Stand-in for the 360 LiveCloud / QHVC video SDK (com.qihoo.livecloud.*, com.qihoo.videocloud.*),
 * which is not available here. Only the members the app calls; a plain player with no decoder.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.util.Map;

/**
 * Accepts a data source and walks the player states, reporting them on the main thread like the
 * real SDK: prepared after prepareAsync; open (2000), start (2001) and first frame (2011) after
 * start; a VOD source (play type 1) then completes, since there is no media to decode. A live
 * source (play type 0) plays until stopped.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced {
    public static final int PLAYTYPE_LIVE = 0;
    public static final int PLAYTYPE_VOD = 1;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_RELEASED = 7;

    private static int nextHandle = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int handle;
    private int state = STATE_IDLE;
    private int playType;
    private String dataSource;
    private QHVCTextureView display;
    private boolean mute;
    private boolean firstFrameShown;
    private long startedAt;
    private int playedBefore;

    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnCompletionListener completionListener;

    public QHVCPlayer(Context context) {
        synchronized (QHVCPlayer.class) {
            handle = nextHandle++;
        }
    }

    @Override
    public void setDataSource(int playType, String url, String channelId, String sn, Map<String, Object> options) {
        checkNotReleased();
        this.playType = playType;
        this.dataSource = url;
        if (options != null && options.get("mute") instanceof Boolean) {
            mute = (Boolean) options.get("mute");
        }
        state = STATE_INITIALIZED;
    }

    @Override
    public void setDataSource(int playType, String[] urls, String[] jsonUrls, int index, String channelId, String sn,
                              Map<String, Object> options) {
        String[] sources = urls != null && urls.length > 0 ? urls : jsonUrls;
        setDataSource(playType, sources[Math.min(index, sources.length - 1)], channelId, sn, options);
    }

    @Override
    public void setDisplay(QHVCTextureView view) {
        display = view;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnBufferingEventListener(OnBufferingEventListener listener) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnProgressChangeListener(onProgressChangeListener listener) {
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    @Override
    public void setOnPlayerNetStatsListener(OnPlayerNetStatsListener listener) {
    }

    @Override
    public void prepareAsync() {
        if (state != STATE_INITIALIZED && state != STATE_STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = STATE_PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != STATE_PREPARING) {
                    return;
                }
                if (dataSource == null || dataSource.length() == 0) {
                    state = STATE_IDLE;
                    if (errorListener != null) {
                        errorListener.onError(handle, -1, 0);
                    }
                    return;
                }
                state = STATE_PREPARED;
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
    }

    @Override
    public void start() {
        if (state != STATE_PREPARED && state != STATE_PAUSED) {
            throw new IllegalStateException("start in state " + state);
        }
        state = STATE_STARTED;
        startedAt = SystemClock.elapsedRealtime();
        if (firstFrameShown) {
            return;
        }
        firstFrameShown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != STATE_STARTED) {
                    return;
                }
                info(2000);
                info(2001);
                info(2011);
                if (playType == PLAYTYPE_VOD) {
                    state = STATE_STOPPED;
                    if (completionListener != null) {
                        completionListener.onCompletion(handle);
                    }
                }
            }
        });
    }

    private void info(int what) {
        if (infoListener != null) {
            infoListener.onInfo(handle, what, 0);
        }
    }

    @Override
    public void pause() {
        if (state == STATE_STARTED) {
            playedBefore = getCurrentPosition();
            state = STATE_PAUSED;
        }
    }

    @Override
    public void stop() {
        stop(0);
    }

    @Override
    public void stop(int mode) {
        if (state == STATE_RELEASED) {
            throw new IllegalStateException("stop after release");
        }
        playedBefore = 0;
        firstFrameShown = false;
        state = STATE_STOPPED;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = STATE_RELEASED;
        display = null;
    }

    private void checkNotReleased() {
        if (state == STATE_RELEASED) {
            throw new IllegalStateException("player released");
        }
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public void setMute(boolean mute) {
        checkNotReleased();
        this.mute = mute;
    }

    @Override
    public void disableRender(boolean disable) {
        if (display != null) {
            if (disable) {
                display.pauseSurface();
            } else {
                display.resumeSurface();
            }
        }
    }

    @Override
    public void setPlayBackRate(float rate) {
        checkNotReleased();
    }

    @Override
    public int getCurrentPosition() {
        if (state == STATE_STARTED) {
            return playedBefore + (int) (SystemClock.elapsedRealtime() - startedAt);
        }
        return playedBefore;
    }

    /** No media is decoded, so no duration is known. */
    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void seekTo(final int position, boolean accurate) {
        checkNotReleased();
        playedBefore = position;
        startedAt = SystemClock.elapsedRealtime();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(handle);
                }
            }
        });
    }

    /** One stream only: nothing to switch between. */
    @Override
    public void setResolutionAdapt(boolean adapt, QHVCSwitchResolutionListener listener) {
    }

    /** Recording needs decoded frames, which the stand-in has none of. */
    @Override
    public int startRecorder(String rootPath, String fileName, RecordConfig config, OnRecordListener listener) {
        return -1;
    }

    @Override
    public int stopRecorder() {
        return -1;
    }

    @Override
    public boolean snapshot(String imagePath) {
        return false;
    }
}
