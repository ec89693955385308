/*
 * Answers a download-service confirmation by starting RootManager on a new thread, but only when
 * it is not already running and RootSettings allows root.
 */
package com.qihoo.appstore.downloadshell.manager;

import com.qihoo.appstore.downloadshell.compat.root.RootSettings;
import com.qihoo.appstore.rooter.RootManager;
import com.qihoo.downloadservice.DownloadServiceClient;
import com.qihoo.utils.AppContextHolder;

public class RootStarter
        implements DownloadServiceClient.Callback2
{
    @Override
    public void onConfirm()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                if ((!RootManager.getInstance().isRootRunning()) && (RootSettings.isRootAllowed()))
                    RootManager.getInstance().start(AppContextHolder.getContext(), true, null);
            }
        }).start();
    }
}
