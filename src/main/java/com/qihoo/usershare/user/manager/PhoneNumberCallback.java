/*
 * Receives each PhoneNumberBean with its index and the total count, and separately receives status
 * codes.
 */
package com.qihoo.usershare.user.manager;

import com.qihoo.usershare.user.bean.PhoneNumberBean;

public interface PhoneNumberCallback {
    void onResult(PhoneNumberBean bean, int index, int amount);

    void onStatus(int statusCode);
}
