/*
 * Opens the share dialog at once, filled from the intent's "KEY_SHARE_URL", "KEY_SHARE_TITLE",
 * "KEY_SHARE_DESCRIPTION" and "KEY_SHARE_BIGIMAGEURL" extras.
 */
package com.qihoo.usershare.share;

import android.os.Bundle;

import com.qihoo.usershare.base.BaseFragmentActivity;

public class ShareProxyActivity extends BaseFragmentActivity {
    private ShareDialog shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareHelper = new ShareDialog(this);

        String shareUrl = getIntent().getExtras().getString("KEY_SHARE_URL");
        String title = getIntent().getExtras().getString("KEY_SHARE_TITLE");
        String desc = getIntent().getExtras().getString("KEY_SHARE_DESCRIPTION");

        String bgImageUrl = getIntent().getExtras().getString("KEY_SHARE_BIGIMAGEURL");

        // Passes the fixed "-1" and "" values with the four extras.
        shareHelper.setShareContent("-1", shareUrl, title, desc, bgImageUrl, "");
        shareHelper.show(true);
    }

}
