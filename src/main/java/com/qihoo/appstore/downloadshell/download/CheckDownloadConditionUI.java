package com.qihoo.appstore.downloadshell.download;

import android.widget.Toast;

import com.qihoo.appstore.downloadshell.DownloadResIds;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloaddb.DownloadConditionChecker;
import com.qihoo.downloadservice.DownloadServiceClient2;
import com.qihoo.downloadservice.Services;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;
import com.qihoo.utils.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * App-side answer to a pre-download check the service could not pass on its own, and the
 * per-priority download states of batch downloads. The answer goes back to the service through
 * DownloadServiceClient.notifyCheckCondition.
 */
public class CheckDownloadConditionUI implements DownloadServiceClient2.DownloadStateListener,
        DownloadConditionChecker.ConditionCallback {
    /**
     * Check indexes of DownloadConditionChecker.
     */
    private static final int CHECK_SPACE = 0;
    private static final int CHECK_NET = 1;

    private static final CheckDownloadConditionUI instance = new CheckDownloadConditionUI();

    public static CheckDownloadConditionUI getInstance() {
        return instance;
    }

    private final Map<Integer, Boolean> states = new HashMap<Integer, Boolean>();

    /**
     * A failed network check proceeds once some network is connected; a failed space check
     * cannot proceed.
     */
    @Override
    public boolean canProceed(QHDownloadResInfo info, int resultCode) {
        boolean ok = resultCode == CHECK_NET && NetworkUtils.isNetworkAvailable();
        Logger.debug("CheckDownloadConditionUI", "canProceed " + resultCode + " " + ok);
        if (!ok) {
            onRejected(info, resultCode);
        }
        Services.serviceClient.notifyCheckCondition(ok, info, resultCode);
        return ok;
    }

    @Override
    public void onRejected(QHDownloadResInfo info, int resultCode) {
        if (resultCode == CHECK_SPACE) {
            Toast.makeText(AppContextHolder.getContext(), DownloadResIds.StringRes.download_dlg_tip_no_disk,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean hasState(int reason) {
        return states.containsKey(reason);
    }

    @Override
    public void setState(int reason, boolean stopped) {
        states.put(reason, stopped);
    }

    /**
     * The network went away: the recorded states no longer hold.
     */
    public void refresh() {
        states.clear();
    }
}
