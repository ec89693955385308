/*
 * Activity base that, when destroyed, asks the shared VolleyHttpClient to cancel all requests for
 * this activity.
 */
package com.qihoo.usershare.base;

import android.support.v4.app.FragmentActivity;

import com.android.volleypro.toolbox.VolleyHttpClient;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleyHttpClient.getInstance().cancelAll(this);
    }
}
