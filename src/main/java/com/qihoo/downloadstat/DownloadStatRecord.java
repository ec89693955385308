/*
 * Persists pending download stat records as one JSON array in a single file under the data
 * directory, and rebuilds them into a map keyed by download id. toJson and fromJson convert one
 * record at a time. saveAll rewrites the whole file from a map, and loadAll merges the file's
 * records into a map the caller supplies.
 */
package com.qihoo.downloadstat;

import android.text.TextUtils;

import com.qihoo.utils.StorageUtils;
import com.qihoo.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStatRecord {
    /**
     * saveAll and loadAll share this one file, and each save replaces all of its content.
     */
    static String statFilePath = StorageUtils.getDataDir() + "/downloadStat.json";

    public long time;
    public String downloadId;
    public String beforeDownloadStatUrl;
    public String afterDownloadStatUrl;
    public long downloadProcessId;

    public JSONObject toJson(){
        JSONObject jSONObject = new JSONObject();

        try {
            jSONObject.put("downloadId", this.downloadId);
            jSONObject.put("beforeDownloadStatUrl", this.beforeDownloadStatUrl);
            jSONObject.put("afterDownloadStatUrl", this.afterDownloadStatUrl);
            jSONObject.put("downloadProcessId", this.downloadProcessId);
            jSONObject.put("time", this.time);
        }
        catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * Fills this record in place and returns it. downloadId is read with get, so a missing key
     * throws before any other field is set, while the two URLs use opt and may end up null. Any
     * JSONException is logged, and the fields it did not reach keep their prior values.
     */
    public DownloadStatRecord fromJson(JSONObject json) {
        try {
            this.downloadId = (String) json.get("downloadId");
            this.beforeDownloadStatUrl = (String) json.opt("beforeDownloadStatUrl");
            this.afterDownloadStatUrl = (String) json.opt("afterDownloadStatUrl");
            // Parsed numbers may come back as Integer, so read them as long explicitly
            this.downloadProcessId = json.getLong("downloadProcessId");
            this.time = json.getLong("time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Entries with a null key or a null value are skipped. The old file is deleted first, and a
     * new one is written only when at least one record remains, so saving an empty map leaves no
     * file.
     */
    public static void saveAll(HashMap<String,DownloadStatRecord> statRecords){
        JSONArray jsonArray = new JSONArray();
        for(java.util.Map.Entry<String,DownloadStatRecord> entry:statRecords.entrySet()){
            if(entry!=null&&entry.getKey()!=null&&entry.getValue()!=null){
                jsonArray.put(entry.getValue().toJson());
            }
        }
        FileUtils.deleteFile(statFilePath);
        if (jsonArray.length() > 0) {
            FileUtils.writeString(new File(statFilePath), jsonArray.toString());
        }
    }
    /**
     * Adds to the map instead of replacing it. A record whose id is already present overwrites it,
     * and a later duplicate in the file wins over an earlier one. A parse error stops the loop but
     * keeps the records already added.
     */
    public static void loadAll(HashMap<String,DownloadStatRecord> statRecords){
        if (FileUtils.isFileExist(statFilePath)) {
            String string = FileUtils.readString(new File(statFilePath));
            if (!TextUtils.isEmpty(string)) {
                try {
                    JSONArray jSONArray = new JSONArray(string);
                    if (jSONArray != null) {
                        for (int i = 0; i < jSONArray.length(); ++i) {
                            DownloadStatRecord downloadStatRecord = new DownloadStatRecord();
                            downloadStatRecord.fromJson(jSONArray.getJSONObject(i));
                            statRecords.put(downloadStatRecord.downloadId, downloadStatRecord);
                        }
                    }
                }
                catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
        }
    }
}
