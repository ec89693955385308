package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.qihoo.downloadservice.DownloadServiceBinding;
import com.qihoo.downloadstat.DownloadStatParams;
import com.qihoo.downloadstat.DownloadStatReporter;
import com.qihoo.productdatainfo.url.UrlBuilder;

import qihoo.answer.MainActivity;
import standin.AccountService;
import standin.AntiHijackSigner;
import standin.CrashLogService;
import standin.FeedbackService;
import standin.FileService;
import standin.ShareService;
import standin.StandInServer;
import standin.StatService;
import standin.UpdateService;

/**
 * The start: does the host's part and no more. Robolectric creates AnswerApplication from the
 * manifest (main process), this launches MainActivity, points the app's hosts at the stand-in
 * server, drives the main looper for a few seconds of app time, starts each activity the app asks
 * for, prints it and saves a screenshot of it to target/screens/.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pointHostsAtStandIns(app);
        DownloadServiceBinding.bind();
        show(Robolectric.buildActivity(MainActivity.class).setup().get());
        for (int second = 0; second < 5; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    System.out.println("start: intent with no activity here: " + next);
                    continue;
                }
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                show(Robolectric.buildActivity(type, next).setup().get());
            }
        }
    }

    /** The app's servers are stand-ins on 127.0.0.1 (stubs/standin); its host settings point there. */
    private static void pointHostsAtStandIns(Application app) throws Exception {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        String host = StandInServer.baseUrl() + "/";
        UrlBuilder.setHosts(host);
        StatService.register();
        CrashLogService.register();
        FeedbackService.register();
        UpdateService.register();
        DownloadStatReporter.statHost = DownloadStatParams.resHost = FileService.register();
        AntiHijackSigner.installKey(app);
        AccountService.start();
        ShareService.start();
        System.out.println("start: stand-in servers at " + host);
    }

    private static void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("start: activity up: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
