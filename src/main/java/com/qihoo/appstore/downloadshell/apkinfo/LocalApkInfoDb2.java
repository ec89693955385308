/*
 * Persists app records as a JSON array in a file in the app data directory, and reads that file
 * back onto records that already exist in memory. `init` sets the file path, copies the current
 * file into the log directory when log files are enabled, and deletes an older database file, so
 * it must run before the other methods, which all use that path. `loadAllFromCache` only updates
 * records already present in the caller's map. `saveToFile` replaces the whole file with the given
 * map.
 */
package com.qihoo.appstore.downloadshell.apkinfo;

import android.text.TextUtils;

import com.qihoo.productdatainfo.base.LocalApkInfo;
import com.qihoo.utils.Logger;
import com.qihoo.utils.StorageUtils;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalApkInfoDb2 {
    private String filePath;

    void init() {
        // Until this runs, `filePath` is null and `copyToBackup`, `loadAllFromCache` and
        // `saveToFile` have no file to work on.
        filePath = StorageUtils.getDataDir() + "/localApkInfo.json";
        if (Logger.isLogFileEnabled()) {
            copyToBackup();
        }
        // The old database file is deleted on every init, whether or not the JSON file exists.
        FileUtils.deleteFile(AppContextHolder.getContext().getDatabasePath("localApkInfo.db").getAbsolutePath());
    }

    private void copyToBackup() {
        final String destPath = Logger.getLogDir() + "/localApkInfo.json";
        FileUtils.copyFile(new File(filePath), new File(destPath));
    }

    public void loadAllFromCache(HashMap<String, LocalApkInfo> existingAppMap) {
        String json = FileUtils.readText(new File(filePath));
        Logger.debug("LocalApkInfoDb", "loadAllFromCache begin " + json);
        // An empty or missing file leaves the caller's map unchanged.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                final int size = array.length();
                for (int index = 0; index < size; index++) {
                    JSONObject object = array.optJSONObject(index);
                    if (object != null) {
                        String pnName = object.optString("packageName");
                        if (!TextUtils.isEmpty(pnName)) {
                            // Lookup uses the `packageName` exactly as stored in the JSON. Records
                            // for packages not already in the map are skipped, so loading never
                            // adds entries.
                            LocalApkInfo existingApp = existingAppMap.get(pnName);
                            if (existingApp != null) {
                                existingApp.readFromJson(object);
                                Logger.debug("LocalApkInfoDb", "loadAllFromCache " + existingApp.label + " " + existingApp.packageName + " " + index);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only printed. Records already applied stay applied, and the
                // method still returns normally.
                e.printStackTrace();
            }
        }
        Logger.debug("LocalApkInfoDb", "loadAllFromCache end ");
    }

    public void saveToFile(final Map<String, LocalApkInfo> apkInfoMap) {
        // The old file is deleted before the new text is built. Until `writeText` finishes, a
        // reader finds no file.
        FileUtils.deleteFile(filePath);

        Logger.debug("LocalApkInfoDbImp", "save2File " + apkInfoMap.size());
        JSONArray array = new JSONArray();

        for (Map.Entry<String, LocalApkInfo> entry : apkInfoMap.entrySet()) {
            // Null entries, keys or values trip the assertion and are left out of the written
            // array.
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                Logger.assertTrue(false);
            } else {
                JSONObject object = new JSONObject();
                LocalApkInfo.writeToJson(entry.getValue(), object);
                array.put(object);
            }
        }
        FileUtils.writeText(new File(filePath), array.toString());
    }
}
