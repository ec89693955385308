package qihoo.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.p2p.P2pEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** AnswerApplication's init in the daemon and download processes, where their process name is set. */
@RunWith(RobolectricTestRunner.class)
public class ProcessInitTest {

    private static Application startIn(String processName) {
        Application main = RuntimeEnvironment.getApplication();
        while (shadowOf(main).getNextStartedService() != null) {
            // the main process's own start-up
        }
        ShadowApplication.setProcessName(processName);
        AnswerApplication app = new AnswerApplication();
        app.attachBaseContext(main.getBaseContext());
        app.onCreate();
        return main;
    }

    @Test
    public void daemonProcessLaunchesCoreService() {
        Application main = startIn("com.qihoo.daemon");
        Intent started = shadowOf(main).getNextStartedService();
        assertNotNull(started);
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void downloadProcessStartsTheDownloadEngine() throws Exception {
        assertNull(P2pEngine.engine);
        Application main = startIn("com.huajiao.million:download");
        for (int i = 0; i < 400 && P2pEngine.engine == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(P2pEngine.engine);
        assertNull(shadowOf(main).getNextStartedService());
    }
}
