/*
 * Acts as a dispatcher condition whose only effect is initializing PatchUtil with the application
 * context, which happens when a processor check sees valid-APK info. All three checks return 1
 * whatever the input, so the condition never changes how dispatch turns out.
 */
package com.qihoo.appstore.downloadshell.merge;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.ConditionDispatcher;
import com.qihoo.downloadservice.InfoProcessor;
import com.qihoo.utils.AppContextHolder;
import com.qihoo360.mobilesafe.util.PatchUtil;

import java.util.List;

public class PatchInitListener implements ConditionDispatcher.Condition2 {
    @Override
    public int checkByFlags(QHDownloadResInfo info, Boolean[] cleanAtFinally) {
        return 1;
    }

    @Override
    public int checkByProcessor(QHDownloadResInfo info, InfoProcessor process) {
        if (info.isValidApk()) {
            PatchUtil.init(AppContextHolder.getContext());
        }
        return 1;
    }

    @Override
    public int checkAllByFlags(List<QHDownloadResInfo> infos, Boolean[] cleanAtFinally) {
        return 1;
    }
}
