/*
 * Static registry that wires the download components together; callers across this package read
 * its fields directly. init must run before any client is used, because DownloadServiceClient and
 * AppStoreServiceClient dereference these fields without null checks, and calling it again
 * replaces every client with a fresh instance.
 */
package com.qihoo.downloadservice;

public class Services {

    public static DownloadInfoStore taskManager;
    public static DownloadResultCallback infoStore;
    public static DownloadServiceDelegate tipDialogs;
    public static DownloadServiceClient2.DownloadStateListener statusListener;

    public static AppStoreServiceClient appStoreClient;
    public static DownloadServiceClient serviceClient;
    public static DownloadServiceClient2 downloadController;
    public static ConditionChecker checker;


    public static void init(DownloadInfoStore taskManager,
                            DownloadResultCallback infoStore,
                            DownloadServiceDelegate tipDialogs,
                            DownloadServiceClient2.DownloadStateListener statusListener,

                            DownloadServiceClient2.DownloadResultListener updateController,
                            InfoProcessor infoProcessor,
                            DownloadServiceClient2.DownloadIdCallback callback,
                            DownloadServiceClient.Listener dscResultCallback,
                            DownloadServiceClient.Callback2 dscConfirmCallback,
                            DownloadServiceClient2.DownloadAllowedChecker checker
    ) {

        Services.statusListener = statusListener;
        Services.taskManager = taskManager;
        Services.infoStore = infoStore;
        Services.tipDialogs = tipDialogs;

        appStoreClient = new AppStoreServiceClient();
        // The parameter named checker shadows this field, so the field is qualified; the passed
        // DownloadAllowedChecker goes to DownloadServiceClient2, while this slot gets a new
        // ConditionChecker with an empty list.
        Services.checker = new ConditionChecker();
        serviceClient = new DownloadServiceClient(dscResultCallback, dscConfirmCallback);
        downloadController = new DownloadServiceClient2(updateController, infoProcessor, callback, checker);
    }

}
