package qihoo.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qihoo.answer.sdk.lightsky.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the entry screen opens the quiz page through the answer SDK and finishes once the
 * page reports its launch.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensQuizPageAndFinishesWhenPageLaunches() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent quiz = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), quiz.getComponent().getClassName());
        assertTrue(quiz.getStringExtra("url").startsWith("https://quiz.example/million"));
        assertFalse(main.isFinishing());

        Robolectric.buildActivity(WebViewActivity.class, quiz).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
