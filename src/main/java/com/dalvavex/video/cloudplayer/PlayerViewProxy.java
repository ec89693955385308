/*
 * Wraps a QHVCPlayer bound to a QHVCTextureView and relays its events to one IPlayerCallback. A
 * start call builds an options map (merging any pending settings), creates the player and attaches
 * it to the view if needed, sets the data source, then registers the single inner listener object
 * and calls prepareAsync; when preparation completes the listener starts playback itself. The
 * player is reused across starts until stopPlay releases it and sets the field to null, after
 * which the next start builds a fresh one. A screen wake lock is taken on start and resume and
 * released on pause and stop, and settings made while no usable player exists wait in preOptions
 * until the next start.
 */
package com.dalvavex.video.cloudplayer;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.util.HashMap;
import java.util.Map;

public class PlayerViewProxy {

    private static final String TAG = "PlayerViewProxy";

    /**
     * Created by screenOn and set back to null by screenOff, so a non-null value means a lock has
     * been requested and not yet released.
     */
    private PowerManager.WakeLock wakeLock;
    private Context                   context;
    private PlayerViewCallback mPlayerViewCallback;
    /**
     * Created in checkAndBuildOptions and set to null by stopPlay; the public methods check it for
     * null and then do nothing or return a default.
     */
    private IQHVCPlayerAdvanced mLiveCloudPlayer;
    private IPlayerCallback       mIPlayerCallback;

    /**
     * Set when info code 2011 arrives and cleared only when stopPlay releases the player.
     */
    private boolean hasPlayedFirstFrame;
    private LiveCloudConfig myConfig;
    private QHVCTextureView videoView;
    /**
     * Settings asked for while no player could take them, such as a mute flag; merged into the
     * next start's options and then cleared.
     */
    private Map<String, Object> preOptions = new HashMap<String, Object>();

    public PlayerViewProxy(Context context, QHVCTextureView videoView) {
        this.context = context;
        this.videoView = videoView;
        // One listener instance receives every player event, across every start.
        mPlayerViewCallback = new PlayerViewCallback();
    }

    public void setLiveCloudCallback(IPlayerCallback mIPlayerCallback) {
        this.mIPlayerCallback = mIPlayerCallback;
    }

    /**
     * Uses source type 0 and its own fixed tag, unlike the on-demand starts that pass 1; a null or
     * empty url does nothing.
     */
    public void startPlayForLive(String url, int position) {
        if (!TextUtils.isEmpty(url)) {
            // Must run before setDataSource, because it creates the player when none exists.
            Map<String, Object> opt = checkAndBuildOptions(position);
            try {
                mLiveCloudPlayer.setDataSource(0, url, "live_xinxiliutv", "", opt);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            startPlay();
        }
    }

    public void startPlay(String mUrl, int position) {
        if (!TextUtils.isEmpty(mUrl)) {
            Map<String, Object> opt = checkAndBuildOptions(position);
            try {
                mLiveCloudPlayer.setDataSource(1, mUrl, "qvod_xinxiliu_tv_q2", "", opt);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            startPlay();
        }
    }

    /**
     * Returns early when mJsonUrl is null or empty, while mUrls is passed on unchecked.
     */
    public void startPlay(String[] mUrls, String[] mJsonUrl, int position) {
        if (mJsonUrl != null && mJsonUrl.length != 0) {
            Map<String, Object> opt = checkAndBuildOptions(position);
            try {
                mLiveCloudPlayer.setDataSource(1, mUrls, mJsonUrl, 0, "qvod_xinxiliu_tv_q2", "", opt);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Adaptive switching is turned on only when more than one json url is given: three
            // entries give true, one gives false.
            setResolutionAdapt(mJsonUrl.length > 1);
            startPlay();
        }
    }

    /**
     * Pending settings go in first, so the fixed keys below override any entry with the same name;
     * e.g. after setMute(true) with no player, a start at position 5000 yields mute=true,
     * decodeMode=10, renderMode=0, position=5000, positionAccurate=true.
     */
    private Map<String, Object> checkAndBuildOptions(int position) {
        Map<String, Object> opt = new HashMap<String, Object>();
        if (preOptions != null && preOptions.size() > 0) {
            opt.putAll(preOptions);
            preOptions.clear();
        }
        opt.put("decodeMode", 10);
        opt.put("renderMode", 0);
        opt.put("position", position);
        opt.put("positionAccurate", true);
        // The view is switched on, linked to the new player and set as its display only on
        // creation; later starts reuse the same player and wiring.
        if (mLiveCloudPlayer == null) {
            mLiveCloudPlayer = new QHVCPlayer(context);
            videoView.onPlay();
            videoView.setPlayer(mLiveCloudPlayer);
            mLiveCloudPlayer.setDisplay(videoView);
        }
        return opt;
    }

    /**
     * Listeners are attached after setDataSource and before prepareAsync so they are in place when
     * preparation begins; the wake lock is taken last.
     */
    private void startPlay() {
        mLiveCloudPlayer.setOnPreparedListener(mPlayerViewCallback);
        mLiveCloudPlayer.setOnInfoListener(mPlayerViewCallback);
        mLiveCloudPlayer.setOnBufferingEventListener(mPlayerViewCallback);
        mLiveCloudPlayer.setOnErrorListener(mPlayerViewCallback);
        mLiveCloudPlayer.setOnSeekCompleteListener(mPlayerViewCallback);
        mLiveCloudPlayer.setOnCompletionListener(mPlayerViewCallback);
        mLiveCloudPlayer.setOnPlayerNetStatsListener(mPlayerViewCallback);
        mLiveCloudPlayer.setOnProgressChangeListener(mPlayerViewCallback);
        mLiveCloudPlayer.setOnBufferingUpdateListener(mPlayerViewCallback);
        mLiveCloudPlayer.setOnVideoSizeChangedListener(mPlayerViewCallback);
        mLiveCloudPlayer.prepareAsync();
        screenOn();
    }

    /**
     * Forwards each resolution-switch stage to the current callback, read when the stage fires, so
     * a callback set later still receives it; does nothing before a player exists.
     */
    public void setResolutionAdapt(final boolean adapt) {
        if (mLiveCloudPlayer != null) {
            mLiveCloudPlayer.setResolutionAdapt(adapt, new IQHVCPlayerAdvanced.QHVCSwitchResolutionListener() {
                @Override
                public void onPrepare() {
                    if (mIPlayerCallback != null) {
                        mIPlayerCallback.adaptOnPrepare();
                    }
                }

                @Override
                public void onStart() {
                    if (mIPlayerCallback != null) {
                        mIPlayerCallback.adaptOnStart();
                    }
                }

                @Override
                public void onSuccess(int type, String msg) {
                    if (mIPlayerCallback != null) {
                        mIPlayerCallback.adaptOnSuccess(type, msg);
                    }
                }

                @Override
                public void onError(int type, String msg) {
                    if (mIPlayerCallback != null) {
                        mIPlayerCallback.adaptOnError(type, msg);
                    }
                }
            });
        }
    }

    /**
     * Stops rendering first, then stops and releases the player, ignoring an IllegalStateException
     * from stop so release still runs; pending options are discarded and the wake lock released,
     * so the next start creates a new player with only its fixed options.
     */
    public void stopPlay() {
        if (videoView != null) {
            videoView.stopRender();
        }
        if (mLiveCloudPlayer != null) {
            try {
                mLiveCloudPlayer.stop(0);
            } catch (IllegalStateException e) {
            }
            mLiveCloudPlayer.release();
            mLiveCloudPlayer = null;
            hasPlayedFirstFrame = false;
        }
        preOptions.clear();
        if (myConfig != null) {
            Stats.userStop(myConfig.getSid());
            myConfig = null;
        }
        screenOff();
    }

    /**
     * Unlike stopPlay, this keeps the player, surface and wake lock, and acts only when the player
     * is currently playing.
     */
    public void stopLive() {
        if (mLiveCloudPlayer != null && mLiveCloudPlayer.isPlaying()) {
            mLiveCloudPlayer.stop();
        }
    }

    /**
     * Acts only on a paused player: the surface is resumed before playback restarts, and the wake
     * lock is taken again.
     */
    public void resume() {
        if (mLiveCloudPlayer != null && mLiveCloudPlayer.isPaused()) {
            if (videoView != null) {
                videoView.resumeSurface();
            }
            mLiveCloudPlayer.start();
            screenOn();
        }
    }

    /**
     * Only a playing player is paused; the surface pause and wake-lock release follow so the
     * screen may sleep.
     */
    public void pause() {
        if (isPlaying()) {
            mLiveCloudPlayer.pause();
            if (videoView != null) {
                videoView.pauseSurface();
            }
            screenOff();
        }
    }

    public boolean isMute() {
        // Also reports true for a mute flag still waiting in preOptions, matching what the next
        // start will apply.
        return (mLiveCloudPlayer != null && mLiveCloudPlayer.isMute()) || Boolean.TRUE.equals(preOptions.get("mute"));
    }

    /**
     * When the player rejects the call with IllegalStateException, or no player exists yet, the
     * value is stored for the next start's options instead.
     */
    public void setMute(boolean isMute) {
        if (mLiveCloudPlayer != null) {
            try {
                mLiveCloudPlayer.setMute(isMute);
            } catch (IllegalStateException e) {
                preOptions.put("mute", isMute);
            }
        } else {
            preOptions.put("mute", isMute);
        }
    }

    /**
     * An IllegalStateException here is ignored and, unlike mute, the request is not kept for
     * later.
     */
    public void setInBackground(boolean isInback) {
        if (mLiveCloudPlayer != null) {
            try {
                mLiveCloudPlayer.disableRender(isInback);
            } catch (IllegalStateException e) {
            }
        }
    }

    public void pauseSurface() {
        if (videoView != null) {
            videoView.pauseSurface();
        }
    }

    public void resumeSurface() {
        if (videoView != null) {
            videoView.resumeSurface();
        }
    }

    public void setPlayRate(float playSpeedRatio) {
        if (mLiveCloudPlayer != null) {
            try {
                mLiveCloudPlayer.setPlayBackRate(playSpeedRatio);
            } catch (IllegalStateException e) {

            }
        }
    }

    public boolean isPlaying() {
        return mLiveCloudPlayer != null && mLiveCloudPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mLiveCloudPlayer != null && mLiveCloudPlayer.isPaused();
    }

    public int getCurrentPosition() {
        return mLiveCloudPlayer != null ? mLiveCloudPlayer.getCurrentPosition() : 0;
    }

    /**
     * Accurate seeking is used only when the duration is below 30000: a duration of 20000 gives an
     * accurate seek, 60000 a non-accurate one; IllegalStateException is ignored.
     */
    public void seekTo(int pos) {
        if (mLiveCloudPlayer != null) {
            boolean isAccurate = mLiveCloudPlayer.getDuration() < 30 * 1000;
            try {
                mLiveCloudPlayer.seekTo(pos, isAccurate);
            } catch (IllegalStateException e) {
            }
        }
    }

    public int getDuration() {
        return mLiveCloudPlayer != null ? mLiveCloudPlayer.getDuration() : 0;
    }

    /**
     * Registered for every player event in startPlay; each handler forwards to mIPlayerCallback
     * when one is set and drops the event otherwise.
     */
    private class PlayerViewCallback implements IQHVCPlayer.OnBufferingEventListener,
            IQHVCPlayer.OnBufferingUpdateListener, IQHVCPlayer.OnCompletionListener, IQHVCPlayer.OnErrorListener,
            IQHVCPlayer.OnInfoListener, IQHVCPlayer.OnPreparedListener, IQHVCPlayer.OnSeekCompleteListener,
            IQHVCPlayer.OnVideoSizeChangedListener, IQHVCPlayer.onProgressChangeListener,
            IQHVCPlayerAdvanced.OnPlayerNetStatsListener {
        /**
         * Notifies the callback first, then starts playback, so prepareAsync leads straight to
         * playing without the caller calling start.
         */
        @Override
        public void onPrepared() {
            if (mIPlayerCallback != null) {
                mIPlayerCallback.onPrepared();
            }
            if (mLiveCloudPlayer != null) {
                mLiveCloudPlayer.start();
            }
        }

        @Override
        public void onVideoSizeChanged(int handle, int width, int height) {
            if (mIPlayerCallback != null) {
                mIPlayerCallback.onSizeChanged(width, height);
            }
        }

        /**
         * Only the info codes below are acted on; 2012 and any code not listed are dropped.
         */
        @Override
        public void onInfo(int handle, int infoCode, int extra) {
            if (infoCode == 2001) {
                if (mIPlayerCallback != null) {
                    mIPlayerCallback.onStart();
                }
            } else if (infoCode == 2012) {
                // ignored
            } else if (infoCode == 2009) {
                // Calls render_proc(1, 0) on the view only while the player is not paused.
                if (videoView != null && mLiveCloudPlayer != null
                        && !mLiveCloudPlayer.isPaused()) {
                    videoView.render_proc(1, 0);
                }
            } else if (infoCode == 2013) {
                if (videoView != null) {
                    videoView.pauseSurface();
                }
            } else if (infoCode == 2011) {
                // Set before notifying, so hasPlayedFirstFrame() already returns true inside
                // onFirstFrame.
                hasPlayedFirstFrame = true;
                if (mIPlayerCallback != null) {
                    mIPlayerCallback.onFirstFrame();
                }
            } else if (infoCode == 2008) {
                if (mIPlayerCallback != null) {
                    mIPlayerCallback.onPlayerClose();
                }
            } else if (infoCode == 2000) {
                if (mIPlayerCallback != null) {
                    mIPlayerCallback.onOpenSuccess();
                }
            }
        }

        @Override
        public void onBufferingStart(int handle) {
            if (mIPlayerCallback != null) {
                mIPlayerCallback.onBufferingStart();
            }
        }

        /**
         * Buffering progress is not forwarded.
         */
        @Override
        public void onBufferingProgress(int handle, int progress) {

        }


        @Override
        public void onBufferingStop(int handle) {
            if (mIPlayerCallback != null) {
                mIPlayerCallback.onBufferingEnd();
            }
        }

        /**
         * Passes the code and extra to the callback and always returns false.
         */
        @Override
        public boolean onError(int handle, int errorCode, int extra) {
            if (mIPlayerCallback != null) {
                mIPlayerCallback.onError(errorCode, extra);
            }
            return false;
        }

        @Override
        public void onSeekComplete(int handle) {
            if (mIPlayerCallback != null) {
                mIPlayerCallback.onSeekComplete();
            }
        }

        @Override
        public void onCompletion(int handle) {
            if (mIPlayerCallback != null) {
                mIPlayerCallback.onCompletion();
            }
        }

        @Override
        public void onPlayerNetStats(int handle, long value1, long value2, long value3, long value4, long value5, long value6, long value7, long value8, long value9) {
        }

        @Override
        public void onProgressChange(int handle, int elapsed, int total) {
            if (mIPlayerCallback != null) {
                mIPlayerCallback.onProgressChange(elapsed, total);
            }
        }

        /**
         * The percent value goes to onCacheDuration unchanged.
         */
        @Override
        public void onBufferingUpdate(int handle, int percent) {
            if (mIPlayerCallback != null) {
                mIPlayerCallback.onCacheDuration(percent);
            }
        }
    }

    /**
     * Creates and acquires a screen-bright lock only when none is held, so repeated calls from
     * start and resume don't stack locks; a failed acquire is swallowed and the lock object is
     * still kept.
     */
    public void screenOn() {
        if (wakeLock == null && context != null) {
            PowerManager pm = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE,
                    PlayerViewProxy.class.getName());
            if (wakeLock != null) {
                try {
                    wakeLock.acquire();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Releases and forgets the lock, so the next screenOn builds a new one; a release failure is
     * swallowed.
     */
    public void screenOff() {
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
            }
            wakeLock = null;
        }
    }

    public void setLayoutParams(RelativeLayout.LayoutParams params) {
        if (videoView != null && params != null) {
            videoView.setLayoutParams(params);
        }
    }

    /**
     * Returns -1 without a player; otherwise returns the player's result and relays a successful
     * recording to the callback.
     */
    public int startRecord(String rootPath, String recordFileName, RecordConfig recordConfig) {
        return mLiveCloudPlayer != null ? mLiveCloudPlayer.startRecorder(rootPath, recordFileName, recordConfig, new IQHVCPlayerAdvanced.OnRecordListener() {
            @Override
            public void onRecordSuccess() {
                if (mIPlayerCallback != null) {
                    mIPlayerCallback.onRecordSuccess();
                }
            }
        }) : -1;
    }

    public int stopRecord() {
        return mLiveCloudPlayer != null ? mLiveCloudPlayer.stopRecorder() : -1;
    }

    /**
     * False when no player exists, otherwise the player's snapshot result.
     */
    public boolean snapshot(String imgPath) {
        return this.mLiveCloudPlayer != null && mLiveCloudPlayer.snapshot(imgPath);
    }

    public boolean hasPlayedFirstFrame() {
        return hasPlayedFirstFrame;
    }
}
