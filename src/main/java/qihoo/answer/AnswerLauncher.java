/*
 * Opens the answer page through AnswerSDK. When a user is logged in, it passes that user's
 * credentials. Otherwise it logs the SDK account out and opens the page without login info. A
 * short toast appears when the SDK reports failure.
 */
package qihoo.answer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.answer.sdk.AnswerSDK;
import com.qihoo.usershare.login.UserLoginInfo;
import com.qihoo.usershare.login.UserLoginManager;

public class AnswerLauncher {

    public static void openAnswer(Context context, String url) {
        UserLoginInfo userInfo = UserLoginManager.getInstance().getLoginInfo();
        url = resolveUrl(url);
        Bundle launchExtra = new Bundle();
        launchExtra.putBoolean("KEY_LAUNCH_NOTIFY", true);
        // Both the login state and a non-null login info object are required; otherwise the
        // anonymous path runs.
        if (UserLoginManager.getInstance().isLoggedIn() && userInfo != null) {
            boolean status = AnswerSDK.openAnswerWithLoginInfo(context, url, userInfo.uid, userInfo.token, userInfo.userId,
                    userInfo.displayName, userInfo.avatar, launchExtra);
            if (!status) {
                Toast.makeText(context, "打开失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The SDK account is logged out before the anonymous open, so the page does not open
            // under a previous account.
            AnswerSDK.logoutHuajiaoAccount(context, url);
            boolean status = AnswerSDK.openAnswer(context, url, launchExtra);
            if (!status) {
                Toast.makeText(context, "打开失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static String resolveUrl(String url) {
        // A null or empty URL falls back to the default answer page URL.
        if (TextUtils.isEmpty(url)) {
            url = "https://quiz.example/million";
        }
        return url;
    }

}
