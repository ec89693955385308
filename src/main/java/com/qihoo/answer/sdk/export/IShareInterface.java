package com.qihoo.answer.sdk.export;

import android.content.Context;
import android.os.Bundle;

/**
 * Host share. The bundle holds the page's share parameters as strings.
 */
public interface IShareInterface {
    void doShare(Context context, Bundle bundle, IShareResultInterface shareResultInterface);
}
