package com.qihoo.downloadservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric binds no service by itself: this creates the app's DownloadService and hands its
 * binder to every bindService, as the system would for the ":download" process.
 */
public final class DownloadServiceBinding {
    private DownloadServiceBinding() {
    }

    public static void bind() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.setupService(DownloadService.class);
        Intent intent = new Intent(app, DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(intent));
    }
}
