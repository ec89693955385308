/*
 * Stores a share command string in preferences under the key my_share_command_content.
 */
package com.qihoo.usershare.share;

import com.qihoo.usershare.user.manager.PreferenceManager;

public class ShareCommand {
    public static void saveShareCommand(String cmd) {
        PreferenceManager.putString("my_share_command_content", cmd);
    }
}
