/*
 * Works out which APK paths the app should use. When a "libjiagu.so" entry is found in the assets
 * root, it uses only the package code path; otherwise it asks ApkPathUtils for the paths. The
 * packing check stores its answer in ApplicationConfig under "isUseJiaGu", and once a value is
 * stored the asset scan is skipped. getApkPaths keeps its list in a static field and returns that
 * field after the first non-empty fill.
 */
package com.qihoo.jiagu;

import android.content.res.AssetManager;

import com.qihoo.appstore.utils.ApplicationConfig;
import com.qihoo.utils.Logger;
import com.qihoo.utils.ApkPathUtils;
import com.qihoo.utils.AppContextHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JiaguChecker {

    /**
     * Shared by every caller and returned as is, so all callers see the same list instance; it is
     * only written under the class lock in getApkPaths.
     */
    private static List<String> sApkPaths = new ArrayList<>();

    public static synchronized List<String> getApkPaths() {
        String s;
        // An empty result from the first fill is not remembered, so the lookup runs again on the
        // next call.
        if (!sApkPaths.isEmpty()) {
            return sApkPaths;
        }

        if (isJiaguPacked()) {
            s = AppContextHolder.getContext().getPackageCodePath();
            sApkPaths.add(s);
        } else {
            sApkPaths.addAll(ApkPathUtils.getApkPaths(AppContextHolder.getContext()));
        }

        return sApkPaths;
    }

    public static boolean isJiaguPacked() {
        if (!ApplicationConfig.getInstance().contains("isUseJiaGu")) {
            AssetManager assets = AppContextHolder.getContext().getAssets();
            try {
                String[] files = assets.list("");
                if (files == null) {
                    // A null listing counts as packed but stores nothing, so the next call scans
                    // again.
                    return true;
                }

                for (String fileName : files) {
                    Logger.log("RootCommandUtils", fileName);

                    // This is a substring test, so any root asset whose name contains the library
                    // name also matches.
                    if (fileName.contains("libjiagu.so")) {
                        Logger.log("RootCommandUtils", "isUseJiagu");
                        ApplicationConfig.getInstance().setBoolean("isUseJiaGu", true);
                        return true;
                    }
                }
                Logger.log("RootCommandUtils", "isNotUseJiagu");
                ApplicationConfig.getInstance().setBoolean("isUseJiaGu", false);
                return false;

            } catch (IOException e) {
                e.printStackTrace();
                // A failed listing is treated as packed without caching, so the next call retries
                // the scan.
                return true;
            }
        } else {
            return ApplicationConfig.getInstance().getBoolean("isUseJiaGu", true);
        }
    }
}
