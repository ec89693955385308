package com.qihoo.pendingid;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Ids of download tasks whose file the server answered 404 for. The download process records
 * them and the task database, in the main process, drops those tasks on its next load; the list
 * is kept in a file so both processes see it.
 */
public class PendingIdStore {
    private static final String FILE_NAME = "pendingIds.json";

    private static File file() {
        return new File(AppContextHolder.getContext().getFilesDir(), FILE_NAME);
    }

    public static synchronized List<String> getAll() {
        List<String> ids = new ArrayList<String>();
        File file = file();
        if (file.exists()) {
            try {
                JSONArray array = new JSONArray(FileUtils.readString(file));
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getString(i));
                }
            } catch (JSONException e) {
                Logger.error("PendingIdStore", "getAll " + e.toString());
            }
        }
        return ids;
    }

    public static synchronized void save(List<String> ids) {
        FileUtils.writeString(file(), new JSONArray(ids).toString());
    }

    public static synchronized void record(QHDownloadResInfo info, int statusCode) {
        Logger.debug("PendingIdStore", "record " + info.taskId + " " + statusCode);
        List<String> ids = getAll();
        if (!ids.contains(info.taskId)) {
            ids.add(info.taskId);
            save(ids);
        }
    }
}
