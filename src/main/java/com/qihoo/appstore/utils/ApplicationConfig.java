/*
 * Keeps app settings in one SharedPreferences file behind a lazily created singleton, with typed
 * getters and setters for push, update and other feature values. Callers go through getInstance();
 * the constructor reads the context from AppContextHolder, so that holder must already hold a
 * context before the first call. Device id and channel are worked out on first read and then
 * cached in the preferences. The client id is stored DES-encrypted and Base64-encoded, and string
 * lists are stored as separator-joined strings. The local timestamp and type live only in memory,
 * and the push-in-service flag is a lock file on disk rather than a preference.
 */
package com.qihoo.appstore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.storager.MultiprocessSharedPreferences;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.ChannelInfo;
import com.qihoo.utils.DeviceInfo;
import com.qihoo.utils.DesCrypt;
import com.qihoo.utils.Logger;
import com.qihoo.utils.Md5Utils;
import com.qihoo.utils.system.PackageStatsQuery;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Most public String constants are preference keys meant for the generic getString/setInt style
 * accessors below. Besides the separator, the only key constant this class reads or writes itself
 * is APPSTORE_AUTO_UPDATE.
 */
public class ApplicationConfig {

    private static final String TAG = "ApplicationConfig";

    /**
     * Volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-built instance.
     */
    private static volatile ApplicationConfig mInstance;

    public static final int I_VERSION = 2;

    public static final int TYPE_VERSION_2 = 2;   //返回统一数据格式 标志位

    public static final String PUSH_SETTING = "push_setting"; /* 推送设置 */
    public static final String EVENT_SETTING = "event_setting"; /* 活动设置 */

    //自动备份
    public static final String AUTO_BACKUP_LAST_PHOTO = "auto_backup_last_photo"; /* 上次数据库最新照片信息 */
    public static final String AUTO_BACKUP_PHOTO_ALBUMS = "auto_backup_photo_albums"; /*备份文件夹 */
    public static final String BACKUP_PHOTO_PC_PATH = "backup_photo_pc_path";//自动备份 pc保存路径信息
    public static final String BACKUP_PHOTO_PC_NAME = "backup_photo_pc_name";//自动备份 pc名字信息
    public static final String LINK_PC_VERSION = "link_pc_version"; /* 连接PC的版本号 */

    public static final String SHAKE_VOICE = "shake_voice"; /* 声音 */
    public static final String SHAKE_VIBRATE = "shake_vibrate"; /* 震动 */

    public static final String LAST_CHECK_UPDATE_TIME = "last_check_update_time"; /* 上次检查更新时间 */
    public static final String LAST_FETCHED_UPDATE_TIME_FROM_APPINST = "last_fetched_update_time_from_appinst"; /* 上次获取手机助手更新信息时间 */
    public static final String LAST_FETCHED_UPDATE_TIME = "last_fetched_update_time"; /* 上次获取更新信息时间 */
    public static final String LAST_FETCHED_UPDATE_TIME_IGNORE_RESULT = "last_fetched_update_time_ignore_result";
    public static final String UPDATE_TIME_PERIOD = "update_time_period";
    public static final String FIRST_REQUEST_SELF_UPDATE = "first_request_self_update";
    public static final String LAST_FETCHED_BAOHE_UPDATE_INFO_TIME = "last_fetched_baohe_update_info_time";
    public static final String BAOHE_UPDATE_CONFIG_INFO = "baohe_update_config_info";
    public static final String CURRENT_VERSION_BAOHE_FIRST_START_TIEM = "current_version_baohe_first_start_time";
    public static final String ENTERSHOW_UPDATE_TIP = "entershow_update_tip"; /* 是否在更新页面显示更新tip */
    public static final String IS_TEXTOUT_TIPS_WHEN_APPINSTED = "update_tips_when_appinsted"; /* Installed应用更新时是否显示提示信息 */
    public static final String IS_FIRST_CLEAN = "is_first_clean";
    public static final String CLEAN_NOTIFY_BEGIN = "clear_notify_begin";
    public static final String CLEAN_SIZE = "clean_size";
    public static final String CLEAN_TIME = "clean_time";
    public static final String CLEAN_SDK_UPDATE = "clear_sdk_update";
    public static final String CLEAN_UNINSTALL_APK = "notify_apk";
    public static final String NOTIFICATION_SHOW = "notification_show";
    public static final String NotificationOpsGuideStep = "notification_ops_guide_step";
    public static final String NOTIFICATION_ISENABLE_LAST_TIME = "notification_isenable_last_time";
    public static final String SHORTCUT_ISENABLE_LAST_TIME = "shortcut_isenable_last_time";
    public static final String START_RADICALROOT_FAILED_TIMES="START_RADICALROOT_FAILED_TIMES";
    public static final String IS_SUPPORT_SUPER_ROOT = "is_support_super_root";
    public static final String LAST_POP_SUPER_ROOT_TIME="last_pop_super_root_time";
    public static final String RECENT_NO_USE_TIME = "recent_no_use_time";
    public static final String IS_USE_RADICAL_ROOT = "is_use_radical_root";
    public final static String IS_USE_RADICAL_ROOT_IN_FOREGROUND_MESSAGE = "is_use_radical_root_foreground_message";
    public static final String ROOT_POP_INTERVAL="root_pop_interval";//权限弹窗重启 间隔次数
    public static final String ROOT_PERM_TOKEN = "root_perm_token";
    public static final String KEY_ROOT_CHECK_MINUTE="KEY_ROOT_CHECK_MINUTE";//权限弹窗，检查root提权 时间
    public static final String KEY_ROOT_RETRY_INTERVAL="KEY_ROOT_RETRY_INTERVAL";//权限弹窗，再次请求提权 时间间隔
    public static final String KEY_ROOT_RETRY_COUNT="KEY_ROOT_RETRY_COUNT";//权限弹窗，再次请求提权 时次数
    public static final String KEY_SPLASH_ENABLE = "key_splash_enable";

    public static final String CHANNEL_KEEP_ALIVE_TOGGLE = "channel_keep_alive_toggle";
    public static final String SHORTCUT_QUERY_TOGGLE = "shortcut_query_toggle";
    public static final String LAST_KEEP_ALIVE_TIME = "last_keep_alive_time";

    public static final String ROOT_SUPER_MODEL_OPEN = "root_super_model_open";
    public static final String ROOT_SUPER_MODEL_CLOSED = "root_super_model_closed";

    public static final String APPWATCHER_NOT_READ_COUNT = "appwatcher_not_read_count";
    public static final String MEMORY_CLEAR_NOTIFY = "momory_clear_notify";
    public static final String MEMORY_CLICK_TYPE = "memeory_click_type";
    public static final String MEMORY_SCAN_FREQ = "memeory_scan_freq";
    public static final String MEMORY_SCAN_NUM_LIMIT = "memory_scan_num_limit";
    public static final String MEMORY_SCAN_SIZE_LIMIT = "memory_scan_size_limit";
    public static final String MEMORY_SCAN_WND_TIME = "memory_scan_wnd_time";

    public static final  String LAST_NIGHT_CHECK_UPDATE = "last_night_check_update";//上次夜间升级
    public static final  String LAST_NIGHT_UPDATE = "last_night_update";//上次夜间更新服务升级
    public static final  String LAST_NEW_ONLINE_STAT_TIME = "last_new_online_stat_time";//上次联网统计结果

    public static final  String PREF_MAIN_SHORTCUT = "main_shortcut";//判断用户第一次使用
    public static final  String sign_notify_open = "sign_notify_open";//签到提醒

    public static final  String sign_notify_time_start = "sign_notify_time_start";//签到提醒时间段
    public static final  String sign_notify_time_len = "sign_notify_time_len";//签到提醒时间段

    public static final int PUSH_PC_VERSION2 = 2;   //返回统一数据格式 标志位

    public static final  String UPDATE_LEVEL = "update_level";//判断应用升级等级

    public static final  String CLEAN_SHOW_TYPE = "clean_type";//真机显示通知的类型
    public final static String CLEAR_NOTIFY = "clear_notify";

    public static final  String APPSTORE_START_TYPE = "appstore_start_type";//手机卫士启动方式

    public static final  String IS_CLEAN = "is_clean";   // 是否自动清理

    public static final  String CLEAR_NOTIFY_SHOW_COUNT = "clear_notify_show_count";//通知栏显示次数

    public static final  String APPSTORE_AUTO_UPDATE = "appstore_self_wifi_update";//手机助手自升级

    public final static String SIGNIN_NOTIFY = "signin_notify";//签到提醒

    public static final String APPSTORE_M2_RATIO = "appstore_m2_ratio";//添加今日推荐奖励 比例

    public static final  String OPEN_MOBILESAFE_FREE_WIFI = "open_mobilesafe_free_wifi";//第一次启动自动免费wifi服务

    public static final  String START_FREE_WIFI_TIME = "start_free_wifi_time";//用户上次一启动免费wifi服务的时间

    public static final String  WIFI_DISCOVERY_FEATURE = "wifi_discovery_feature";

    public static final  String ALLOW_UNINSTALL_PRE_APP = "allow_uninstall_pre_app";//是否允许卸载预制应用

    // push刷新配置
    public  static final String KEY_PUSH_REFRESH_INTERVAL = "push_refresh_interval";
    public  static final String KEY_PUSH_REFRESH_NUM =  "push_refresh_num";

    public static final String KEY_UNINSTALL_RETAIN_LOCAL_SUPPORT = "uninst_retain_local_support";//应用卸载保留功能
    public static final String AUTO_OPEN_NUM_KEY = "auto_open_num_key";
    public static final String REPLACE_DIALOG_LAST_INFO = "replace_dialog_last_info";
    public static final String REPLACE_APPSTORE_OK = "replace_appstore_ok";//是否替换手机助手

    public static final String NOTIFY_RESIDENT_DEFAULT = "notify_resident_default";//通知常驻

    /**
     * 分类游戏版本状态
     */
    public final static String KEY_CATEGORY_GAME_EDITION_STATUS = "KEY_CATEGORY_GAME_EDITION_STATUS";

    public final static String KEY_SECURITY_SDK_PKG_NAMES = "key_security_sdk_pkg_names";
    public final static String KEY_APPDETAIL_RELATE_TOPIC = "key_appdetail_relate_topic";
    //充电完成弹窗
    public static final String KEY_CHARGING_OUT_USB_SHOW="KEY_CHARGING_OUT_USB_SHOW";

    /* 通用配置 */
    public static final String LIST_TO_STRING_SEPARATOR = ";";

    /**
     * 锁屏广告是否开启
     */
    public static final boolean mLockScreenAdEnable = true;


    /**
     * Backing store for every persisted value here; it is assigned once in the constructor and
     * every accessor reads or edits it directly.
     */
    private SharedPreferences mPrefs = null;
    /**
     * Held only in memory: it is lost on process restart and is not written to mPrefs.
     */
    private String mLocalTimestamp;

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the lock, ensures that two racing threads create only one instance.
     */
    public static ApplicationConfig getInstance() {
        if (mInstance == null) {
            synchronized (ApplicationConfig.class) {
                if (mInstance == null) {
                    mInstance = new ApplicationConfig();
                }
            }
        }
        return mInstance;
    }


    /**
     * Memory-only value, 0 until setType is called, and not persisted across restarts.
     */
    private int mType;

    /**
     * Private so that getInstance is the only way to build the object; the preference file is
     * opened in MODE_PRIVATE.
     */
    private ApplicationConfig() {
        Context mContext = AppContextHolder.getContext();
        mPrefs = MultiprocessSharedPreferences.getSharedPreferences(mContext, "MINI360EMS", Context.MODE_PRIVATE);
    }

    /**
     * 获取上一次保存的版本号
     */
    public int getEmsVersionCode() {
        // Returns -1 when nothing has been saved yet, so callers can tell a first run apart from a
        // stored version code.
        return mPrefs.getInt("ems_version_code", -1);
    }

    /**
     * 保存当前版本号
     */
    public void saveEmsVersionCode() {
        // apply() updates the in-memory value at once but writes to disk asynchronously, so a
        // crash right after the call can lose the write.
        mPrefs.edit().putInt("ems_version_code", getVersionCode()).apply();
    }

    /**
     * A missing or empty stored id both lead to a fresh createDeviceId() result, which is saved.
     * Later calls return the stored id, so it stays the same even if the device properties it was
     * built from change.
     */
    public String getDeviceId() {
        String id = mPrefs.getString("ems_deviceID", null);
        if (TextUtils.isEmpty(id)) {
            id = createDeviceId();
            saveDeviceId(id);
        }
        return id;
    }

    private void saveDeviceId(String did) {
        mPrefs.edit().putString("ems_deviceID", did).apply();
    }

    /**
     * The value is cached the same way as the device id. If ChannelInfo returns an empty string,
     * that empty value is saved but still counts as missing, so the lookup is repeated on every
     * call.
     */
    public String getChannel() {
        String chl = mPrefs.getString("ems_channel", null);
        if (TextUtils.isEmpty(chl)) {
            chl = ChannelInfo.getChannel(AppContextHolder.getContext());
            saveChannel(chl);
        }
        return chl;
    }

    private void saveChannel(String chl) {
        mPrefs.edit().putString("ems_channel", chl).apply();
    }

    /**
     * Builds a colon-separated string from two DeviceInfo values, two system properties and
     * Build.MODEL, then returns its MD5 hash in upper case. The first DeviceInfo lookup is outside
     * any try, so an exception from it propagates. Each later lookup that throws is skipped
     * together with its colon; for example "X:P:R:Y:M" becomes "X:R:Y:M" when the processor lookup
     * fails. A property that is merely absent contributes "unknown" instead.
     */
    private String createDeviceId() {
        StringBuilder sbdid = new StringBuilder();
        sbdid.append(com.qihoo.productdatainfo.url.DeviceInfo.getValue(2));
        try {
            sbdid.append(":" + PackageStatsQuery.instance.getProperty("ro.product.processor", "unknown"));
        } catch (Exception e) {
        }
        try {
            sbdid.append(":" + PackageStatsQuery.instance.getProperty("ro.product.ram", "unknown"));
        } catch (Exception e) {
        }
        try {
            sbdid.append(":" + com.qihoo.productdatainfo.url.DeviceInfo.getValue(20));
        } catch (Exception e) {
        }
        sbdid.append(":" + android.os.Build.MODEL);

        Logger.d(TAG, "device id :"+sbdid.toString());

        return Md5Utils.md5(sbdid.toString()).toUpperCase();

    }

    /**
     * Both a missing value and the literal text "null" are turned into "", so callers never
     * receive null from this method.
     */
    public String getToID() {
        String toID = mPrefs.getString("ems_toid", null);

        if (toID == null || "null".equals(toID)) {
            toID = "";
        }

        Logger.d(TAG, "getToID.toId = " + toID);

        return toID;
    }

    public void setToID(String token) {
        Logger.d(TAG, "setToID.toId = " + token);

        mPrefs.edit().putString("ems_toid", token).apply();
    }

    /**
     * Defaults to "0" when no message id has been stored yet.
     */
    public String getLastMsgId() {
        return mPrefs.getString("ems_lastid_v2", "0");
    }

    public void setLastMsgId(String msgid) {
        mPrefs.edit().putString("ems_lastid_v2", msgid).apply();
    }

    /**
     * Returns whatever setLocalTimestamp last set in this process, or null if it was never set.
     */
    public String getLocalTimestamp() {
        return mLocalTimestamp;
    }

    public void setLocalTimestamp(String mLocalTimestamp) {
        this.mLocalTimestamp = mLocalTimestamp;
    }

    public String getVersionName() {
        return DeviceInfo.getVersionName();
    }

    public int getVersionCode() {
        return DeviceInfo.getVersionCode();
    }

    /**
     * Fixed value; it does not depend on any stored preference.
     */
    public String getAppId() {
        return "1";
    }

    /**
     * 获取合并的总量, 包含已经和未合并的
     */
    public long getSavedSizeAboutMerge() {
        // Running total that only addSavedSizeAboutMerge changes; it starts at 0.
        return mPrefs.getLong("SAVED_SIZE_ABOUT_MERGE", 0);
    }

    /**
     * Reads the current total and writes back the sum, for example 100 + 50 stores 150. A negative
     * size lowers the total.
     */
    public void addSavedSizeAboutMerge(long size) {
        long oldSize = getSavedSizeAboutMerge();
        mPrefs.edit().putLong("SAVED_SIZE_ABOUT_MERGE", oldSize + size).apply();
    }

    /**
     * The default of 2 is the same value as PUSH_PC_VERSION2 and TYPE_VERSION_2.
     */
    public int getPCVer() {
        int pcVer = mPrefs.getInt("local_cache_mid_pcver", 2);

        Logger.d(TAG, "getPCVer.pcVer = " + pcVer);

        return pcVer;
    }

    public void setPCVer(int pcVer) {
        Logger.d(TAG, "setPCVer.pcVer = " + pcVer);

        mPrefs.edit().putInt("local_cache_mid_pcver", pcVer).apply();
    }

    /**
     * Goes through the full decode and decrypt in getCid, so it returns true only when decryption
     * yields a non-empty string.
     */
    public boolean isBindedCid(){
        return !TextUtils.isEmpty(getCid());
    }

    /* push 业务 */
    public void setCid(String cid) {
        // The log line includes the process id, which lets the same cid be traced across
        // processes.
        Logger.d(TAG, "setCid.cid = " + cid + " " + Process.myPid());

        // A null cid is ignored and leaves any previously stored value in place.
        if (cid != null) {
            byte[] bytes = null;

            try {
                // getBytes() uses the platform default charset, matching the new String(bytes) in
                // getCid so the round trip gives back the same text.
                bytes = DesCrypt.encrypt(cid.getBytes(), DesCrypt.authKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If encryption failed, nothing is written and the old stored value stays.
            if (bytes != null) {
                // NO_WRAP keeps the encoded text on a single line with no line breaks.
                bytes = Base64.encode(bytes, Base64.NO_WRAP);
                if(bytes!=null) {
                    String cidString = new String(bytes);
                    mPrefs.edit().putString("local_cache_mids", cidString).apply();
                }
            }
        }
    }

    /**
     * Reverses setCid: the stored text is Base64-decoded and then DES-decrypted. Any decryption
     * failure gives null, the same result as when nothing is stored.
     */
    public String getCid() {
        String cid = null;

        String mids = mPrefs.getString("local_cache_mids", null);

        if (mids != null) {
            byte[] bytes = Base64.decode(mids, Base64.NO_WRAP);

            if (bytes != null) {
                try {
                    bytes = DesCrypt.decryptBytes(bytes, DesCrypt.authKey);
                } catch (Exception e) {
                    bytes = null;
                    e.printStackTrace();
                }

                if (bytes != null) {
                    cid = new String(bytes);
                }
            }
        }

        Logger.d(TAG, "getCid.cid = " + cid + " " + Process.myPid());

        return cid;
    }

    /**
     * After removal, getCid returns null and isBindedCid returns false.
     */
    public void removeCid() {
        Logger.d(TAG, "removeCid " + Process.myPid());
        mPrefs.edit().remove("local_cache_mids").apply();
    }

    /**
     * False until hasbindQid(true) has been stored.
     */
    public boolean isHasBindQid(){

        return
                mPrefs.getBoolean("has_bind_qid",false);
    }

    public void hasbindQid(boolean isHas){

        mPrefs.edit().putBoolean("has_bind_qid",isHas).apply();

    }

    /**
     * False until setBindToIdForAppGroup(true) has been stored.
     */
    public boolean isBindToIdForAppGroup(){

        return mPrefs.getBoolean("bind_toid_for_app_group", false);
    }

    public void setBindToIdForAppGroup(boolean isBind){

        mPrefs.edit().putBoolean("bind_toid_for_app_group",isBind).apply();

    }

    public void setPushKeepAliveTimeout(long time) {
        Logger.d(TAG, "setPushKeepAliveTimeout.time = " + time);

        mPrefs.edit().putLong("push_keepalive_timeout", time).apply();
    }

    /**
     * Returns defVal until a timeout has been stored, and logs both the result and the default.
     */
    public long getPushKeepAliveTimeout(long defVal) {
        long time = mPrefs.getLong("push_keepalive_timeout", defVal);

        Logger.d(TAG, "getPushKeepAliveTimeout.time = " + time + ", defValue = " + defVal);

        return time;
    }

    public void setPushKeepAliveTimeoutForUniCt(long time) {
        Logger.d(TAG, "setPushKeepAliveTimeoutForUniCt.time = " + time);

        mPrefs.edit().putLong("push_keepalive_timeout_uni_ct", time).apply();
    }

    /**
     * Uses its own key, so this timeout and the one from getPushKeepAliveTimeout are stored and
     * read independently.
     */
    public long getPushKeepAliveTimeoutForUniCt(long defVal) {
        long time = mPrefs.getLong("push_keepalive_timeout_uni_ct", defVal);

        Logger.d(TAG, "getPushKeepAliveTimeoutForUniCt.time = " + time + ", defValue = " + defVal);

        return time;
    }

    public void setPushConnectRetryCount(int count) {
        mPrefs.edit().putInt("push_connect_retry_count", count).apply();
    }

    /**
     * The caller supplies the fallback, so the default retry count lives with the caller rather
     * than in this class.
     */
    public int getPushConnectRetryCount(int defVal) {
        return mPrefs.getInt("push_connect_retry_count", defVal);
    }

    public void setPushConnectRetryWifiIntervalTime(long time) {
        mPrefs.edit().putLong("push_connect_retry_wifi_interval_time", time).apply();
    }

    /**
     * The Wi-Fi and mobile retry intervals use separate keys and fall back to the caller's defVal
     * until set.
     */
    public long getPushConnectRetryWifiIntervalTime(long defVal) {
        return mPrefs.getLong("push_connect_retry_wifi_interval_time", defVal);
    }

    public void setPushConnectRetryMobileIntervalTime(long time) {
        mPrefs.edit().putLong("push_connect_retry_mobile_interval_time", time).apply();
    }

    public long getPushConnectRetryMobileIntervalTime(long defVal) {
        return mPrefs.getLong("push_connect_retry_mobile_interval_time", defVal);
    }

    /**
     * Joins the items with the separator and no trailing separator, for example ["a","b","c"] with
     * ";" gives "a;b;c". A null or empty list gives "", and an item that itself contains the
     * separator is read back by stringToList as several items.
     */
    public String listToString(List<String> list, String separator) {
        StringBuffer sb = new StringBuffer();

        if ((list != null) && (!list.isEmpty())) {
            sb.append(list.get(0));

            for (int i = 1; i < list.size(); i++) {
                sb.append(separator).append(list.get(i));
            }
        }

        return sb.toString();
    }

    /**
     * String.split treats the separator as a regular expression and drops trailing empty strings,
     * so "a;b;" gives [a, b]. A null or empty input gives an empty mutable list, which means a
     * list holding one empty string does not survive the round trip.
     */
    public List<String> stringToList(String str, String separator) {
        List<String> list = new ArrayList<>();

        if (!TextUtils.isEmpty(str)) {
            String[] items = str.split(separator);

            for (String item : items) {
                list.add(item);
            }
        }

        return list;
    }

    /**
     * The list is stored as one joined string, not as a string set.
     */
    public void setPushMsgMd5s(List<String> value) {
        String str = listToString(value, LIST_TO_STRING_SEPARATOR);

        mPrefs.edit().putString("push_msg_md5s", str).apply();
    }

    /**
     * defVal is a joined string, not a list: it is split the same way as a stored value when the
     * key is absent.
     */
    public List<String> getPushMsgMd5s(String defVal) {
        String str = mPrefs.getString("push_msg_md5s", defVal);

        return stringToList(str, LIST_TO_STRING_SEPARATOR);
    }

    public void setWifiDiscoveryMids(List<String> value) {
        String str = listToString(value, LIST_TO_STRING_SEPARATOR);

        mPrefs.edit().putString("wifi_discovery_mids", str).apply();
    }

    /**
     * Same storage format as the push message list, but kept under its own key.
     */
    public List<String> getWifiDiscoveryMids(String defVal) {
        String str = mPrefs.getString("wifi_discovery_mids", defVal);

        return stringToList(str, LIST_TO_STRING_SEPARATOR);
    }

    public void setOpenWifiFind(boolean isOpen) {
        Logger.d(TAG, "setOpenWifiFind.isOpen = " + isOpen);

        mPrefs.edit().putBoolean("open_wifi_find", isOpen).apply();
    }

    /**
     * Returns def until setOpenWifiFind has stored a value, and logs the result.
     */
    public boolean isOpenWifiFind(boolean def) {
        boolean isOpen = mPrefs.getBoolean("open_wifi_find", def);

        Logger.d(TAG, "isOpenWifiFind.isOpen = " + isOpen);

        return isOpen;
    }

    /**
     * Generic accessors used with the key constants above; each setter commits through apply().
     */
    public String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public void setString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defVal) {
        return mPrefs.getInt(key, defVal);
    }

    public void setInt(String key, int val) {
        mPrefs.edit().putInt(key, val).apply();
    }

    public boolean getBoolean(String key, boolean defVal) {
        return mPrefs.getBoolean(key, defVal);
    }

    public void setBoolean(String key, boolean val) {
        mPrefs.edit().putBoolean(key, val).apply();
    }

    public long getLong(String key, long defVal) {
        return mPrefs.getLong(key, defVal);
    }

    public void setLong(String key, long val) {
        mPrefs.edit().putLong(key, val).apply();
    }

    /**
     * Reports whether the key exists, whatever type its value has.
     */
    public boolean contains(String key) {
        return mPrefs.contains(key);
    }

    /**
     * After removal, the typed getters return their caller's default for this key.
     */
    public void clearKey(String key) {
        mPrefs.edit().remove(key).apply();
    }

    /**
     * Memory-only value set through setType; it is not persisted.
     */
    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    /**
     * The flag is true when the lock file is absent, so a device that has never written the file
     * counts as enabled.
     */
    public static boolean isKeepPushInRTService(){
        File realTimeDir = new File(Environment.getDataDirectory(), "/data/com.qihoo.appstore/config/unrsh.lock");
        return !realTimeDir.exists();
    }

    /**
     * Enabling deletes the lock file, and disabling creates it along with any missing parent
     * directories. If creating the file throws IOException, the error is only printed and the flag
     * still reads as enabled.
     */
    public static void setKeepPushInRTService(boolean enable){
       File realTimeDir = new File(Environment.getDataDirectory(), "/data/com.qihoo.appstore/config/unrsh.lock");
        if(enable){
            if(realTimeDir.exists()){
                realTimeDir.delete();
            }
        }else {
            if(!realTimeDir.exists()){
                try {
                    if(!realTimeDir.getParentFile().exists()){
                        realTimeDir.getParentFile().mkdirs();
                    }
                    realTimeDir.createNewFile();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The parameter is stored as the self-update flag under APPSTORE_AUTO_UPDATE.
     */
    public void setAppstoreAutoUpdate(boolean wait) {
        mPrefs.edit().putBoolean(APPSTORE_AUTO_UPDATE,wait).apply();
    }

    /**
     * Defaults to true when nothing has been stored.
     */
    public boolean getAppstoreAutoUpdate() {
        return mPrefs.getBoolean(APPSTORE_AUTO_UPDATE, true);
    }

    /**
     * 是否可以使用水波纹效果
     * @return true 可以使用水波纹效果
     */
    public boolean isNavigateRippleable(){
        // RippleDrawable exists from API level 21 onward, so the ripple effect is allowed only
        // there.
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * 详情页，是否需要主线程隔帧加载
     */
    public boolean isLoadDataDelay() {
        // Below API level 21 the answer is true; from level 21 onward it is false.
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        }
        return false;
    }
}
