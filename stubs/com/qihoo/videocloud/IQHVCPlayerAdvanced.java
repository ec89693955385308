/*
 * Stand-in for the 360 LiveCloud / QHVC video SDK (com.qihoo.livecloud.*, com.qihoo.videocloud.*),
 * which is not available here. Only the members the app calls; a plain player with no decoder.
 */
package com.qihoo.videocloud;

import com.qihoo.livecloud.play.RecordConfig;

import java.util.Map;

public interface IQHVCPlayerAdvanced extends IQHVCPlayer {
    void setDataSource(int playType, String[] urls, String[] jsonUrls, int index, String channelId, String sn,
                       Map<String, Object> options);

    void setOnPlayerNetStatsListener(OnPlayerNetStatsListener listener);

    void stop(int mode);

    void disableRender(boolean disable);

    void setPlayBackRate(float rate);

    void setResolutionAdapt(boolean adapt, QHVCSwitchResolutionListener listener);

    int startRecorder(String rootPath, String fileName, RecordConfig config, OnRecordListener listener);

    int stopRecorder();

    boolean snapshot(String imagePath);

    interface OnPlayerNetStatsListener {
        void onPlayerNetStats(int handle, long value1, long value2, long value3, long value4, long value5,
                              long value6, long value7, long value8, long value9);
    }

    interface QHVCSwitchResolutionListener {
        void onPrepare();

        void onStart();

        void onSuccess(int type, String msg);

        void onError(int type, String msg);
    }

    interface OnRecordListener {
        void onRecordSuccess();
    }
}
