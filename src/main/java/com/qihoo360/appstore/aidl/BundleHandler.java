package com.qihoo360.appstore.aidl;

import android.os.Bundle;

/**
 * Answers an id-keyed call; DelegateWrapper hands plugin calls to one, and WrapperDispatcher passes
 * them on to the handlers registered for the id.
 */
public interface BundleHandler {
    Bundle handle(int id, String method, Bundle args);
}
