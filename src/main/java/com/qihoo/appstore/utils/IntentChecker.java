/*
 * Lets a caller ask whether an intent can be handled in a given context.
 */
package com.qihoo.appstore.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 意图判断的接口
 */
public interface IntentChecker{
    public boolean canHandle(Context ctx,Intent intent);
}
