package qihoo.answer.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.crash.CrashReporter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

import standin.CrashLogService;

/**
 * A crash in the running app: the handler AnswerApplication installed writes the crash log, and
 * the upload sends it to the crash log server, after which the local log is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashIsWrittenToTheLogAndUploaded() throws Exception {
        UrlBuilder.setHosts(CrashLogService.register());
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("quiz crash");
            }
        });
        crashing.start();
        crashing.join();

        String lastCrash = FileUtils.readString(new File(CrashHandler.getLastCrashPath()));
        assertTrue(lastCrash.startsWith(IllegalStateException.class.getName()));
        assertTrue(lastCrash.contains("quiz crash"));
        File crashLog = new File(CrashHandler.getCrash1LogPath());
        assertTrue(crashLog.exists());

        CrashReporter.getInstance().upload();
        for (int i = 0; i < 300 && crashLog.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        List<JSONArray> received = CrashLogService.received();
        assertEquals(1, received.size());
        assertEquals("quiz crash", received.get(0).getJSONObject(0).getString("message"));
        assertFalse(crashLog.exists());
    }
}
