/*
 * Detects when the app installed after a download differs from the downloaded file, and reports
 * each such case. recordInstall stores a record per package name with the expected file md5 and
 * the install start time. checkInstallResult, or later purgeStaleRecords, finds the matching
 * installed package; if it was updated within five hours after the recorded start, the md5 of its
 * APK is compared with the recorded one and a stat is uploaded on mismatch. Records live in a
 * ConcurrentHashMap that loadCache lazily loads from a serialized cache file and that is written
 * back after changes. All three entry points do their work on
 * DownloadShellInitializer.pluginRegistry.executor.
 */
package com.qihoo.appstore.downloadshell.install.stat;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.volleypro.toolbox.NoNeedResponseRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.appstore.downloadshell.DownloadShellInitializer;
import com.qihoo.appstore.downloadshell.download.DownloadSuccessAction;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.pdown.uitls.Encoder;
import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.Md5Utils;
import com.qihoo.utils.NumberParser;
import com.qihoo.utils.TimeUtils;
import com.qihoo.utils.crash.CrashReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 安装劫持统计：记录发起安装的包信息，安装完成后比对实际安装包的文件 md5，不一致时上报
 */

public class InstallHijackStat {


    /**
     * Computed when the singleton is created, so AppContextHolder must already hold a context when
     * getInstance is first reached.
     */
    private final String cachePath = AppContextHolder.getContext().getCacheDir().getAbsolutePath()+"/installHijackStat";
    /**
     * Keyed by resPackageName and null until loadCache runs; each executor task calls loadCache
     * before touching it.
     */
    private ConcurrentHashMap<String,InstallHijackStatItem> items;
    private boolean loaded = false;
    private static final InstallHijackStat instance = new InstallHijackStat();

    public static InstallHijackStat getInstance() {
        return instance;
    }

    /**
     * Loads only once. loaded is set before reading, so a missing or unreadable file still leaves
     * an empty map and the load is not retried.
     */
    private void loadCache(){
        Logger.debug("");
        if (!loaded){
            loaded = true;
            long tBegin = TimeUtils.currentTimeMillis();
            items =loadItemsFromFile();

            Logger.debug("InstallHijackStat","loadFileMd5Cache "+ (TimeUtils.currentTimeMillis() - tBegin)+" "+items.size());
        }
    }


    public void purgeStaleRecords(){
        DownloadShellInitializer.pluginRegistry.executor.execute(new Runnable() {
            @Override
            public void run() {
                loadCache();
                int re = removeExpired();
                if (re > 0){
                    saveItemsToFile();
                }
            }
        });
    }

    /**
     * Returns how many records were removed; a count above zero makes purgeStaleRecords rewrite
     * the file.
     */
    private int removeExpired(){
        Iterator<Map.Entry<String,InstallHijackStatItem>> it = null;
        try{
            it = items.entrySet().iterator();

        }catch (Exception e){
            CrashReporter.getInstance().report(e);
        }
        int rCount = 0;
        while (it !=null && it.hasNext()){
            Map.Entry<String,InstallHijackStatItem> ne = it.next();
            // Entries with a null key or value are skipped and stay in the map.
            if (ne ==null || ne.getKey() == null || ne.getValue() == null){
                continue;
            }
            InstallHijackStatItem si = ne.getValue();

            // checkHijack runs first and may upload a stat and remove the record itself. Only
            // records it leaves behind are aged out here, once older than 15 days. Removals of
            // either kind are counted.
            if (checkHijack(ne.getValue(),true )){
                ++rCount;
            }else if ((TimeUtils.currentTimeMillis()-si.lastStartInstallTime) >TIME_MAX_KEEP){

                items.remove(ne.getKey());
                ++rCount;
            }
        }
        return rCount ;
    }

    /**
     * Takes curPage and prePage from the install log info when it is present, otherwise uses empty
     * strings. versionCode is parsed from the string by NumberParser before the record is stored.
     */
    public void recordInstall(QHDownloadResInfo ri){
        String curPage = "";
        String prePage = "";
        JSONObject logInfo = ri.getInstallLogInfo();
        if (logInfo != null){
            curPage = logInfo.optString("curPage");
            prePage = logInfo.optString("prePage");
        }
        saveInstallRecord(ri.serverId,ri.resId,NumberParser.parseInt(ri.versionCode),ri.signMd5,ri.md5,curPage,prePage);
    }

    /**
     * 15 days in milliseconds: 15 * 24 * 60 * 60 * 1000 = 1,296,000,000, which still fits in an
     * int before it is widened to long.
     */
    final private static long TIME_MAX_KEEP = 15 *24 * 60 * 60* 1000;//15 day
    private void saveInstallRecord(final String serverId, final String resPackageName, final int versionCode, final String signMd5, final String fileMd5, final String curPage, final String prePage){
        // A record without a package name cannot be keyed, so nothing is stored.
        if (TextUtils.isEmpty(resPackageName)){
            return;
        }

        // When the record is for this app's own package and DownloadSuccessAction.successObserver
        // is registered, the observer is unregistered. This runs on the caller's thread, before
        // the record is queued.
        if (AppContextHolder.getContext().getPackageName().equalsIgnoreCase(resPackageName) && DownloadSuccessAction.successObserver.registered){
            DownloadSuccessAction.successObserver.unregister();
        }


        DownloadShellInitializer.pluginRegistry.executor.execute(new Runnable() {
            @Override
            public void run() {
                loadCache();
                // A new record replaces any earlier one for the same package, so the start time
                // reflects the latest install attempt.
                InstallHijackStatItem si = new InstallHijackStatItem();
                si.serverId = serverId;
                si.resPackageName = resPackageName;
                si.versionCode = versionCode;
                si.signMd5 = signMd5;
                si.fileMd5 = fileMd5;
                si.serverId = serverId;
                si.lastStartInstallTime = TimeUtils.currentTimeMillis();
                si.formattedLastStartInstallTime = TimeUtils.currentTimeString();

                si.curPage = curPage;
                si.prePage = prePage;

                if (!TextUtils.isEmpty(resPackageName)){
                    // pkgParts holds the dot-separated segments that findSimilarItem compares.
                    si.pkgParts = Arrays.asList(resPackageName.split("\\."));
                }

                items.put(resPackageName,si);

                saveItemsToFile();
            }
        });
    }

    /**
     * Called with the installed package name. The exact record is checked first. If there is none,
     * or its check does not apply, the most similar record is checked against the installed
     * package instead. The file is rewritten only when a record was consumed.
     */
    public void checkInstallResult(final String packageName){
        DownloadShellInitializer.pluginRegistry.executor.execute(new Runnable() {
            @Override
            public void run() {
                loadCache();

                boolean modified = false;
                InstallHijackStatItem si = items.get(packageName);
                if (si != null && checkHijack(si,false)){
                    modified = true;
                }else{
                    si = findSimilarItem(packageName);
                    // Here the installed package's PackageInfo is inspected, while the record
                    // removed is the one keyed by its own resPackageName.
                    if (si != null && checkHijack(si,packageName,false)){
                        modified = true;
                    }
                }
                if (modified){
                    saveItemsToFile();
                }


            }
        });
    }

    /**
     * Returns the first record, in map iteration order, whose segments overlap the installed name
     * enough; names with fewer than three segments are never matched. Each installed segment found
     * in a record adds 1 / pkgParts.size(), and the record is returned as soon as the score passes
     * 0.6. Example: installed com.foo.bar.hd against com.foo.bar scores 0.33 after com and 0.67
     * after foo, which is a match; two shared segments against a four-segment record give 0.5,
     * which is not.
     */
    private InstallHijackStatItem findSimilarItem(String installedPackage){
        if (TextUtils.isEmpty(installedPackage)){
            return null;
        }
        String[] parts = installedPackage.split("\\.");
        if (parts.length < 3){
            return null;
        }

        Iterator<Map.Entry<String,InstallHijackStatItem>> it = null;
        try{
            it = items.entrySet().iterator();

        }catch (Exception e){
        }
        while (it !=null && it.hasNext()){
            Map.Entry<String,InstallHijackStatItem> ne = it.next();
            if (ne ==null || ne.getValue() == null ){
                continue;
            }
            InstallHijackStatItem si = ne.getValue();
            if (si.pkgParts == null){
                continue;
            }

            float score = 0;
            for (String p : parts){
                if (si.pkgParts.contains(p)){
                    score += 1.0f / si.pkgParts.size();
                }
                if (score > 0.6f){
                    Logger.debug("InstallHijackStat", "installed pkgName = "+installedPackage+" downloadPackageName = "+si.resPackageName+" score= "+score);
                    return si;
                }
            }

        }
        return null;

    }


    /**
     * Checks a record against the package it was recorded for.
     */
    private boolean checkHijack(InstallHijackStatItem si,boolean startProc){
        return checkHijack(si,si.resPackageName,startProc);
    }

    /**
     * Acts only when downloadedPkg is installed and its lastUpdateTime falls strictly between the
     * recorded start and five hours (18,000,000 ms) later. Inside that window the record is
     * removed and true is returned whether or not the md5 differs; a stat is uploaded only when
     * both md5 values are non-empty and differ, ignoring case. Example: a start at T and an update
     * at T + 10 minutes give a delta of 600,000, inside the window. An update before T, or more
     * than five hours after it, leaves the record in place and returns false.
     */
    private boolean checkHijack(InstallHijackStatItem si,String downloadedPkg,boolean startProc){
        if (TextUtils.isEmpty(si.resPackageName) || TextUtils.isEmpty(downloadedPkg)){
            return false;
        }

        boolean rc = false;
        PackageInfo pi = ApkUtils2.getPackageInfo(AppContextHolder.getContext(),downloadedPkg);
        if (pi != null){
            long instTime = pi.lastUpdateTime;
            long delta = instTime - si.lastStartInstallTime;
            if (delta > 0 && delta < 5 * 60 * 60 * 1000){
                String instPath = null;
                if (pi.applicationInfo != null) {
                    if (pi.applicationInfo.sourceDir != null) {
                        if (!TextUtils.isEmpty(pi.applicationInfo.sourceDir)) {
                            instPath = pi.applicationInfo.sourceDir;
                        }
                    }
                }

                if (!TextUtils.isEmpty(instPath)) {
                    String instFileMd5 = Md5Utils.getFileMd5(instPath);
                    if (!TextUtils.isEmpty(instFileMd5) && !TextUtils.isEmpty(si.fileMd5) && !instFileMd5.equalsIgnoreCase(si.fileMd5)){
                        String apkSignMd5 =ApkUtils2.getSignatureMd5(instPath);
                        uploadStat(si.signMd5,si.fileMd5,apkSignMd5,instFileMd5,si.lastStartInstallTime,instTime,startProc?1:0,si.curPage,si.prePage,si.resPackageName,downloadedPkg);
                    }
                }

                // Removal uses the record's own key, which can differ from downloadedPkg after a
                // similarity match.
                items.remove(si.resPackageName);
                rc = true;
            }
        }
        return rc;
    }

    /**
     * Never returns null. A missing file gives an empty map, and any read or cast failure deletes
     * the file and also gives an empty map.
     */
    private ConcurrentHashMap<String,InstallHijackStatItem> loadItemsFromFile(){

        ObjectInputStream ois = null;
        FileInputStream fis = null;
        ConcurrentHashMap<String,InstallHijackStatItem> cachedItems = null;
        try {
            File file = new File(cachePath);
            if (file.exists()) {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                cachedItems = (ConcurrentHashMap<String, InstallHijackStatItem>) ois.readObject();
            }
        } catch (Exception e) {
            FileUtils.deleteFile(cachePath);
        } finally {
            // Closing the ObjectInputStream also closes fis; fis is closed directly only when the
            // ObjectInputStream could not be created.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (cachedItems != null) {
            return cachedItems;
        }

        return new ConcurrentHashMap<String, InstallHijackStatItem>();
    }


    /**
     * Rewrites the whole map. Opening the FileOutputStream creates or truncates the file first. An
     * empty map deletes the file instead of writing it, and a write failure also deletes it, so no
     * partial file is left for loadItemsFromFile.
     */
    private void saveItemsToFile(){
        ObjectOutputStream oos = null;
        try {
            File file = new File(cachePath);
            oos = new ObjectOutputStream(new FileOutputStream(file));
            if (items.size() == 0){
                FileUtils.deleteFile(cachePath);
            }else {
                oos.writeObject(items);
            }
        } catch (Exception e) {
            FileUtils.deleteFile(cachePath);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.debug("InstallHijackStat", "save2ConfigFile() " + items.size());
    }

    /**
     * Appends the record fields to the common parameters to form one query string, and maps
     * startProc to isStartProc 1 or 0. The whole string is encoded with Encoder and sent as para1
     * to c.html on UrlBuilder.statsHost. The request is queued on Volley and no response is
     * awaited.
     */
    private void uploadStat(String sgnatureMd5, String fileMd5,String resultSignatureMd5,String resultFileMd5,long beginITime,long succITime,int startProc,String curPage,String prePage,String resPackage,String curPackage){
        String baseUrl = buildCommonParams();

        String introString = "&installResult=%s&fileMd5=%s&resultFileMd5=%s&sgnatureMd5=%s&resultSignatureMd5=%s&beginITime=%s&succITime=%s&isStartProc=%d&curPage=%s&prePage=%s&pkg=%s&installPkg=%s";
        introString = String.format(introString,"700",fileMd5,resultFileMd5,sgnatureMd5,resultSignatureMd5,beginITime,succITime,startProc,curPage,prePage,resPackage,curPackage);

        baseUrl = baseUrl + introString;
        baseUrl = UrlBuilder.statsHost + "c.html?para1=" + Encoder.encode(baseUrl.getBytes());
        NoNeedResponseRequest request = new NoNeedResponseRequest(baseUrl);
        request.setTag("sendDownloadLogStat");
        VolleyHttpClient.getInstance().addToQueue(request);
        Logger.debug("InstallHijackStat", "uploadStatInfo = " + baseUrl + " pkg = " + resPackage + " installPkg = " + curPackage);
    }

    /**
     * Each parameter is prefixed with &, so the string that uploadStat encodes starts with &mid=.
     */
    private static String buildCommonParams(){
        StringBuilder sb = new StringBuilder();
        String mid= DeviceInfo.getParam(3);
        String myVersion= DeviceInfo.getParam(5);
        String myChannel= DeviceInfo.getParam(8);
        sb.append("&mid=").append(mid);
        sb.append("&MyVersion=").append(myVersion);
        sb.append("&Channel=").append(myChannel);
        sb.append("&AndroidModel=").append(Build.MODEL);
        sb.append("&os=").append(Build.VERSION.SDK_INT);
        return sb.toString();
    }


}
