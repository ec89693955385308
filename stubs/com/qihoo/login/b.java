/*
 * Stand-in for the 360 account SDK (com.qihoo.login): its login entry. No 360 account exists on
 * this device, so a login reports no user to the listener at once.
 */
package com.qihoo.login;

import android.app.Activity;
import android.content.Intent;

public class b {

    public b(Activity activity) {
    }

    /** Starts a login; the stand-in has no account to offer and reports none. */
    public void a(int requestCode, a listener) {
        if (listener != null) {
            listener.a((QihooUser) null);
        }
    }

    /** The activity result of a login; the stand-in started none, so there is nothing to handle. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
