/*
 * Stand-in for the 360 LiveCloud / QHVC video SDK (com.qihoo.livecloud.*, com.qihoo.videocloud.*),
 * which is not available here. Only the members the app calls; a plain player with no decoder.
 */
package com.qihoo.videocloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.videocloud.IQHVCPlayer;

/**
 * The view a QHVCPlayer renders into. The stand-in draws nothing; it keeps the render state.
 */
public class QHVCTextureView extends TextureView {
    private IQHVCPlayer player;
    private boolean rendering;
    private boolean surfacePaused;

    public QHVCTextureView(Context context) {
        super(context);
    }

    public QHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPlay() {
        rendering = true;
    }

    public void setPlayer(IQHVCPlayer player) {
        this.player = player;
    }

    public void stopRender() {
        rendering = false;
        player = null;
    }

    public void pauseSurface() {
        surfacePaused = true;
    }

    public void resumeSurface() {
        surfacePaused = false;
    }

    public void render_proc(int mode, int extra) {
        rendering = player != null;
    }
}
