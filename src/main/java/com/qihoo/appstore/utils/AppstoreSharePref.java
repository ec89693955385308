/*
 * Gives the app store one static entry point for its key/value settings, kept in the
 * "BaoHe_only_pref" shared-preferences file through SharedPrefsUtils. The typed boolean, String,
 * int and long getters and setters all funnel into putInner and getInner, which first run a
 * main-process check that only fires in debug builds. Dozens of named wrappers sit on top of them,
 * each fixing a key and a default. Large strings skip preferences: each goes to a file named after
 * its key in the app's files directory, guarded by a per-key lock object, and writes run on a
 * background executor. A few values use other stores, such as a separate preference file for the
 * mobile-data image flag and a static in-memory cache for the hongbao list title.
 */
package com.qihoo.appstore.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.productdatainfo.base.Constant;
import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.AppInfo;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.SharedPrefsUtils;
import com.qihoo.utils.thread.BackgroundExecutors;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppstoreSharePref {
    private static final String TAG = "AppstoreSharePref";
    /**
     * Name of the preference file behind every typed get/set helper, removeKey, clearKey and
     * containskey, so all keys declared here share one namespace.
     */
    private static final String BAOHE_ONLY_PREF = "BaoHe_only_pref";

    private static final String CAN_SHOW_PCRES_DIALOG = "CAN_SHOW_PCRES_DIALOG";
    private static final String APP_UPDATE_CACHE_TIME = "app_update_cache_time";
    private static final String IPackageManagerAvailableKey = "IPackageManagerAvailableKey";
    private static final String PROCESSED_FROM_SHENG_HUO_ZHU_SHOU = "PROCESSED_SHENG_HUO_ZHU_SHOU";
    
    public static final String PROCESSED_RECOMMEND_GAME = "processed_recommend_game_version";
    private static final String SHOW_CLEAR_INTRO = "SHOW_CLEAR_INTRO";
    private static final String PROCESSED_FROM_WX_CLEAR = "PROCESSED_WX_CLEAR";
    
    public static final String ENABLE_PUSH_NOTIFY = "ENABLE_PUSH_NOTIFY";

    private static final String TOTAL_MEM_KEY = "MEM_SIZE";
    public static final String SCAN_BG_FINISH_TIME = "scan_bg_finish_time";
    public static final String SCROLL_ENABLE = "scroll_enable";
    /**
     * In-memory copy of the hongbao list title, filled by getHongbaoTitle on first use and kept
     * for the rest of the process.
     */
    private static String strHongbaoTitle = null;

    //快捷方式
    public static final String CREATE_MAIN_SHORTCUT = "crate_main_shortcut";
    // 通知类型
    public static final String NOTICE_TYPE_SWITCH_11 = "notice_type_switch_11";

    public static final String KEY_MANAGE_RECOMMEND_APP_SWITCH = "manage_recommend_app_switch";
    public static final String KEY_MANAGE_RECOMMEND_APP_TITLE = "manage_recommend_app_title";
    public static final String KEY_MANAGE_RECOMMEND_APP_PNAME = "manage_recommend_app_pname";
    public static final String KEY_MANAGE_RECOMMEND_APP_LAST_SHOW_TIME = "manage_recommend_app_last_show_time";
    public static final String KEY_MANAGE_RECOMMEND_APP_LAST_REQUEST_TIME = "manage_recommend_app_last_request_time";
    public static final String KEY_MANAGE_RECOMMEND_APP_INDEX = "manage_recommend_app_index";
    public static final String KEY_MANAGE_RECOMMEND_APP_MSG_INDEX = "manage_recommend_app_msg_index";
    public static final String KEY_MANAGE_RECOMMEND_APP_TIP = "manage_recommend_app_tip";
    public static final String KEY_MANAGE_RECOMMEND_APP_BTN = "manage_recommend_app_btn";
    public static final String KEY_MANAGE_RECOMMEND_APP_URL = "manage_recommend_app_url";
    public static final String KEY_MANAGE_RECOMMEND_APP_BTN_CLICKED = "manage_recommend_app_btn_clicked";
    public static final String KEY_MANAGE_RECOMMEND_APP_ICON = "manage_recommend_app_icon";
    public static final String KEY_ENTERTAINMENT_OPEN_HUAJIAO_APP = "key_entertainment_open_huajiao";
    public static final String KEY_CLOUD_CONFIG_NOTIFICATION = "cloud_config_notification";
    public static final String KEY_THIRD_APP_WEB_URL = "third_app_web_url";
    public static final String KEY_CLOUD_CONFIG_NOTIFICATION_REFRESH_MEMORY_INTERVAL = "cloud_config_notification_refresh_memory_interval";
    public static final String KEY_ENTERTAINMENT_AD = "yule_ad";
    public static final String KEY_LAUNCHER_PMP_SHOWAD = "KEY_LAUNCHER_PMP_SHOWAD";

    public static final String KEY_CATEGORY_POS_STATUS = "category_pos_pos_status";
    public static final String KEY_PULL_REFRESH_ENABLE = "KEY_PULL_REFRESH_ENABLE";
    public static final String KEY_NEW_AUTO_INSTALL_NOTIFY = "KEY_NEW_AUTO_INSTALL_NOTIFY";

    public static final String KEY_HIDE_3_LEVEL_TAGS = "key_hide_3_level_tags";
    public static final String KEY_UNINSTALL_RETAIN_ENABLE = "uninst_retain_enable";
    public static final String KEY_UNINSTALLL_RETAIN_TIME = "uninst_retain_time";

    public static final String KEY_CONTENT_SHOW_STAT_CLOSE = "content_show_stat_close";
    public static final String KEY_WEBP_CLOSE = "key_webp_close";

    public static final String STABLE_NOTIFICATION_MEM_CLEAR_LAST_TIME = "notification_mem_clear_last_time";

    public static final String create_admin_shortut_cancel = "create_admin_shortut_cancel";

    public static final String create_admin_shortut_number = "create_admin_shortut_number";
    
    public static final String admin_shortut_current_count = "admin_shortut_current_count";
    
    public static final String admin_shortut_current_count_new = "admin_shortut_current_count_new";
    
    public static final String admin_shortut_current_last_time = "admin_shortut_current_last_time";

    public static final String sign_setting_enable = "sign_setting_enable";
    public static final String sign_setting_text = "sign_setting_text";
    public static final String sign_setting_text_color = "sign_setting_text_color";
    public static final String sign_setting_url = "sign_setting_url";
    
    public static final String KEY_CREATE_SHORTCUT_FROM_MANAGE_TIMES = "create_shortcut_from_manage_times";
    public static final String KEY_CREATE_SHORTCUT_FROM_MANAGE_LAST_TIME = "create_shortcut_from_manage_last_time";
    public static final String KEY_CREATE_SHORTCUT_FROM_MANAGE_HAS_CREATE_TIMES = "create_shortcut_from_manage_has_create_times";
    
    public static final String SHOW_CONFIRM_SMARTINSTALL_DIALOG_CANCEL_LAST_TIME = "show_confirm_smartinstall_dialog_cancel_last_time";
    public static final String SHOW_CONFIRM_SMARTINSTALL_DIALOG_CANCEL_COUNT = "show_confirm_smartinstall_dialog_cancel_count"; 
    public static final String SHOW_CONFIRM_SMARTINSTALL_DIALOG_CONFIRM_LAST_CLICKED = "show_confirm_smartinstall_dialog_confirm_last_clicked"; 

    public static final String LAST_SILENT_DOWNLOAD_UPDATE_INFO = "last_silent_download_update_info";
    
    public static final String SMART_UNISTALL_TIPS_GUIDE = "smart_uninstall_tips_guide";
    public static final String SHOWED_PUSH_STYLE7_PACKAGENAME = "SHOWED_PUSH_STYLE7_PACKAGENAME";
    public static final String SHOWED_PUSH_STYLE7_PACKAGENAME_TIME = "SHOWED_PUSH_STYLE7_PACKAGENAME_TIME";

    
    public static String KEY_USER_AGREEMENT_DIALOG_SHOW = "key_user_agreement_dialog_show";
    
    private static final String PREF_KEY_USER_EXP_PLAN = "pref_key_user_exp_plan";
    
    public static final String PREF_UPDATE_TIME_INTERVAL = "pref_update_time_interval";
    public static final int PREF_UPDATE_TIME_INTERVAL_DEFAULT_VALUE = 0;
    
    public static final String PREF_LAST_NOTIFY_CLICK_COUNT = "pref_last_notify_click_count";
    
    public static final String PREF_LAST_NOTIFY_TIME_FOR_STAT = "pref_last_notify_time_for_stat";
    
    public static final String PREF_LAST_NOTIFY_TIME = "pref_last_notify_time";
    
    public static final String PREF_LAST_NOTIFY_SHOW_COUNT = "pref_last_notify_show_count";

    public static final String UPDATE_STYLE6_CLICK_COUNT = "update_style6_click_count";
    public static final String UPDATE_STYLE6_SHOW_COUNT = "update_style6_show_count";
    
    public static final String UPDATE_STYLE8_CLICK_COUNT = "update_style8_click_count";
    public static final String UPDATE_STYLE8_SHOW_COUNT = "update_style8_show_count";

    private static String USER_GUIDE_SHOW_KEY_VERSION_CODE = "pref_key_user_guide_version_code";
    /**
     * Marker written by saveOpenUserGuide; hasOpenUserGuide is true only when the stored string
     * equals this exact text, so changing it makes the guide count as unseen again.
     */
    private static String USER_GUIDE_SHOW_VERSION_CODE = "300050055";
    
    public static final String SEARCH_PAGE_TABS = "search_page_tabs";

    public static final String FIRST_OPEN_ZHUSHOU_TIME = "first_open_zhushou_time";
    public static final String OPEN_ZHUSHOU_TIME = "open_zhushou_time";
    public static final String LAST_AUTO_SHOW_UPDATE_DIALOG = "last_auto_show_update_dialog";
    public static final String LAST_OPEN_ZHUSHOU_TIME = "open_zhushou_time";
    public static final String LAST_IGNORE_UPDATE_VER = "last_ignore_update_ver";

    //自更新
    public static final String SELF_UPDATE_LAST_VERSION= "SELF_UPDATE_LAST_VERSION";
    public static final String SELF_UPDATE_LAST_CHECK_TIME= "SELF_UPDATE_LAST_CHECK_TIME";
    
    public static final String FIRST_REQUEST_UPDATE_APP_DATA = "first_request_update_app_data";

    public static final String DOWNLOAD_START_ROOT_TIME = "DOWNLOAD_START_ROOT_TIME";
    public static final String FIRST_BATCH_DOWNLOAD_ROOT = "first_batch_download_root";

    public static final String MAIN_TOOLBAR_ENTRY_TYPE = "main_toolbar_entry_type";
    public static final String MAIN_TOOLBAR_ENTRY_URL = "main_toolbar_entry_url";
    public static final String MAIN_TOOLBAR_ENTRY_ICON = "main_toolbar_entry_icon";

    public static final String UPDATE_SELF_DOWNLOAD = "update_self_download";
    public static final String UPDATE_SELF_INSTALL = "update_self_install";

    public static final String DOWNLOAD_LIST_HEADER_URL = "download_list_header_url";
    public static final String DOWNLOAD_LIST_HEADER_TIPS = "download_list_header_tips";
    public static final String DOWNLOAD_LIST_HEADER_ENABLE = "download_list_header_enable";
    public static final String DOWNLOAD_LIST_HEADER_IS_CLICKED = "download_list_header_is_clicked";


    // 资源路径
    public static final String SHORT_CUT_NOTICE_IMG = "_notice_img"; 
    //公告内容
    public static final String SHORT_CUT_NOTICE_BRIEF = "_notice_brief";
    //通知类型
    public static final String SHORT_CUT_NOTICE_TYPE = "_notice_type";
    public static final String SHORT_CUT_PERMISSION_BRIEF = "short_cut_permission_brief";
    public static final String SHORT_CUT_PERMISSION_IMG = "short_cut_permission_img";
    public static final String SHORT_CUT_PERMISSION_ROM = "short_cut_permission_rom";

    public static final String UNINSTALL_SORT = "uninstall_sort";
    public static final String SIM_CARD_LOCATION = "sim_card_location";

    //小米弹窗配置
    public static final String xiaomi_ispop = "xiaomi_is_pop";
    public static final String xiaomi_poptxt = "xiaomi_pop_txt";
    public static final String xiaomi_popimg_url = "xiaomi_popimg_url";

    //应用安装无障碍以及黑名单模块列表配置
    public static final String accessibility_install_switch = "accessibility_install_switch";
    public static final String accessibility_install_blackmodlelist = "intel_install_black";

    public static final String SHORTCUT_PER_GUIDE_STYLE = "shortcut_permission_guide_style";

    public static final String force_create_admin_shortcut = "force_create_admin_shortcut";

    public static final String SCAN_RESULT_SMART_TIPS_GUIDE = "SCAN_RESULT_SMART_TIPS_GUIDE";

    public static final String SHOW_QUICK_DOWNLOADAPP_TIME_KEY = "SHOW_QUICK_DOWNLOADAPP_TIME_KEY";

    /**
     * Stores when the cloud-control data was last refreshed; the interval constant below is 24 *
     * 60 * 60 * 1000 = 86,400,000 ms, and the trailing L makes the final multiplication use long
     * arithmetic.
     */
    public static final String LAST_UPDATE_NEW_CLOUD_CONTROL = "LAST_UPDATE_NEW_CLOUD_CONTROL";
    //云控更新的时间间隔(一天)
    public static final long UPDATE_NEW_CLOUD_CONTROL_INTERVAL_TIME = 24 * 60 * 60 * 1000L;

    public static final String HONGBAO_LIST_TEXT = "hongbao_list_text";

    /**
     * 自动备份提醒
     */
    public static final String AUTO_BACKUP_PHOTO_FIRST_USE = "auto_backup_photo_first_use";

    public static final String WEBVIEW_ANTIHIJACK_REGEX = "webview_antihijack_regex";

    public static final String ROOT_AUTO_LAUNCH = "root_auto_launch";
    public static final String ROOT_AUTO_LAUNCH_TOAST_ENABLE = "root_auto_launch_toast_enable";
    public static final String SLIENT_UPDATE = "slient_update";
    public static final String SLIENT_UPDATE_ONLY_NIGHT = "silent_update_only_night";
    
    public static final String NET_USE_CONFIG_IS_SHOW_IMAGE = "isShowImage"; //是否在移动网络下显示图片 

    public static final String CHECKED_SUPPORT_WEBP = "checked_support_webp";

    public static final String INSTALLED_PLUGS_PKG_NAME = "installed_plugs_pkg_name";

    public static final String LIVE_SERVICE = "live_service";

    public static final String PHONE_CAPACITY = "phone_capacity";

    public static final String NIGHT_SILENT_INSTALL_APPS = "night_silent_install_apps";
    
    public static final String SUPPORT_GZIP_DOMAIN = "support_gzip_domain";
    
    public static final String SUPPORT_QQ_SHARE = "support_qq_share";
    
    public static final String CLEAN_STRING = "clane_string";
    //清理时间段
    public static final String CLEAN_DIALOG_SHOW_DURATION = "clean_dialog_show_duration";

    /**
     * Guards every access that goes through putInner, getInner, removeKey and clearKey. The
     * process name is compared with Constant.DEFAULT_PROCESSNAME only when Logger.isDebug() is
     * true, so a wrong-process call fails loudly in debug builds and goes unchecked in release
     * builds.
     */
    private static void enSureInMainProcess() {
        if (Logger.isDebug()) {
            String processName = AppInfo.getProcessName();
            if (!Constant.DEFAULT_PROCESSNAME.equals(processName)) {
                throw new RuntimeException("AppstoreSharePref not in main process!");
            }
        }
    }
    
    /**
     * Shared write path for all typed setters: checks the process, then hands the boxed value to
     * SharedPrefsUtils.putValue for the named file.
     */
    private static void putInner(String preferenceName, Context context, String key,
            Object value) {
        enSureInMainProcess();
        SharedPrefsUtils.putValue(preferenceName, context, key, value);
    }

    /**
     * Shared read path for all typed getters; the default goes in boxed, and callers cast the
     * returned Object back, so the default's type should match what was stored under key or the
     * cast throws ClassCastException.
     */
    private static Object getInner(String preferenceName, Context context, String key,
            Object value) {
        enSureInMainProcess();
        return SharedPrefsUtils.getValue(preferenceName, context, key, value);
    }
    
    /**
     * Drops key from the shared file after the process check; clearKey below follows the same path
     * but calls SharedPrefsUtils.clearKey instead.
     */
    public static void removeKey(String key) {
        enSureInMainProcess();
        SharedPrefsUtils.removeKey(AppContextHolder.getContext(), BAOHE_ONLY_PREF, key);
    }

    public static void setBooleanSetting(String key, boolean value) {
        putInner(BAOHE_ONLY_PREF, AppContextHolder.getContext(), key, Boolean.valueOf(value));
    }

    public static void clearKey(String key) {
        enSureInMainProcess();
        SharedPrefsUtils.clearKey(AppContextHolder.getContext(), BAOHE_ONLY_PREF, key);
    }
    
     
    public static boolean getBooleanSetting(String key, boolean value) {
        // The cast unboxes the Object from getInner, so a key stored earlier as a String or int
        // makes this throw rather than return the default.
        return (boolean) getInner(BAOHE_ONLY_PREF, AppContextHolder.getContext(), key, Boolean
                .valueOf(value));
    }

    public static void setStringSetting(String key, String value) {
        putInner(BAOHE_ONLY_PREF, AppContextHolder.getContext(), key, value);
    }

    public static String getStringSetting(String key, String value) {
        return (String) getInner(BAOHE_ONLY_PREF, AppContextHolder.getContext(), key, value);
    }

    public static void setIntSetting(String key, int value) {
        putInner(BAOHE_ONLY_PREF, AppContextHolder.getContext(), key, Integer.valueOf(value));
    }

    public static int getIntSetting(String key, int value) {
        // Like the boolean getter, the (int) cast on an Object works by casting to Integer and
        // unboxing, so the key must hold an Integer.
        return (int) getInner(BAOHE_ONLY_PREF, AppContextHolder.getContext(), key, Integer
                .valueOf(value));
    }

    public static long getLongSetting(String key, long value) {
        return (long) getInner(BAOHE_ONLY_PREF, AppContextHolder.getContext(), key, Long
                .valueOf(value));
    }

    public static void setLongSetting(String key, long value) {
        // The long is autoboxed to Long here, matching the Long default that getLongSetting
        // passes, so values written by this method read back without a cast error.
        putInner(BAOHE_ONLY_PREF, AppContextHolder.getContext(), key, value);
    }

    public static boolean canShowPCResDialog() {
        // Defaults to true, so the dialog may show until enableShowPCResDialog(false) has been
        // stored.
        return (boolean) getBooleanSetting(CAN_SHOW_PCRES_DIALOG, true);
    }

    public static void enableShowPCResDialog(boolean can) {
        setBooleanSetting(CAN_SHOW_PCRES_DIALOG, can);
    }

    public static void setAppUpdateCacheTime(long value) {
        setLongSetting(APP_UPDATE_CACHE_TIME, value);
    }

    public static long getAppUpdateCacheTime() {
        // Zero is returned when no cache time has been stored, which callers can treat as "never
        // cached".
        return getLongSetting(APP_UPDATE_CACHE_TIME, 0L);
    }

    public static void setPackageManagerAvailableKey(boolean flag) {
        setBooleanSetting(IPackageManagerAvailableKey, flag);
    }

    /**
     * Unlike most wrappers, the caller supplies the default, so an unset key returns whatever flag
     * is passed in.
     */
    public static boolean getPackageManagerAvailableKey(boolean flag) {
        return getBooleanSetting(IPackageManagerAvailableKey, flag);
    }

    // Long String Setting
    /**
     * 大字符串存放在 files 目录下以 key 命名的文件中，每个 key 使用一个锁对象。
     * 用{@link #getLongString} 和 {@link #setLongString} 读写。
     */
    private static Map<String, String> mLongStringLock = new HashMap<String, String>();

    /** The lock object for key's file, made once per key under the map's own lock. */
    private static String longStringLock(String key) {
        // Locking the map makes the look-up and the insert one step, so two threads asking for the
        // same new key get the same lock object. The map only grows: one entry stays for each
        // distinct key ever used.
        synchronized (mLongStringLock) {
            String lockObject = mLongStringLock.get(key);
            if (lockObject == null) {
                // new String gives a distinct object rather than the interned literal, so code
                // elsewhere that synchronizes on the same literal text does not share this lock.
                lockObject = new String(key);
                mLongStringLock.put(key, lockObject);
            }
            return lockObject;
        }
    }

    public static String getLongString(String key, String value) {
        // Reads run on the calling thread under the key's lock, so they never see a file that
        // setLongString is halfway through writing.
        synchronized (longStringLock(key)) {
            final File cacheFile = new File(AppContextHolder.getContext().getFilesDir(), key);
            if (cacheFile.exists()) {
                // The passed-in default is replaced only when the file exists; with no file the
                // caller's value is returned unchanged.
                value = FileUtils.readString(cacheFile, "UTF-8");
            }
        }

        return value;
    }

    public static void setLongString(final String key, final String value) {
        // The lock is fetched before queuing the task, so the runnable synchronizes on the same
        // object that getLongString uses for this key.
        final String lock = longStringLock(key);

        // The write runs later on the background executor, so a getLongString right after this
        // call may still return the previous file content or the default.
        BackgroundExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    final File cacheFile = new File(AppContextHolder.getContext().getFilesDir(), key);
                    FileUtils.writeString(cacheFile, value);
                }
            }
        });
    }

    /**
     * Synchronized on the class, so this and the other synchronized collect-sync methods do not
     * interleave with each other; the plain typed helpers they call are not covered by this lock.
     */
    public static synchronized int getCollectSyncStatus() {
        return getIntSetting("CollectSyncStatus", 0);
    }
    
    public static synchronized void setCollectSyncStatus(int val) {
        setIntSetting("CollectSyncStatus", val);
    }

    public static synchronized void setCollectSyncSuccess(boolean success) {
        setBooleanSetting("CollectSyncSuccess", success);
    }
    
    public static Boolean getUserExpPlan() {
        // Defaults to true, so the plan counts as joined until setUserExpPlan(false) is stored.
        return getBooleanSetting(PREF_KEY_USER_EXP_PLAN, true);
    }
    
    public static void setUserExpPlan(boolean value) {
        setBooleanSetting(PREF_KEY_USER_EXP_PLAN, value);
    }
    
    public static void saveOpenUserGuide() {
        setStringSetting(USER_GUIDE_SHOW_KEY_VERSION_CODE, USER_GUIDE_SHOW_VERSION_CODE);
    }
    
    public static boolean hasOpenUserGuide() {
        // An unset key reads as "", which never equals the marker, so the guide counts as not yet
        // shown until saveOpenUserGuide runs.
        return USER_GUIDE_SHOW_VERSION_CODE.equals(getStringSetting(USER_GUIDE_SHOW_KEY_VERSION_CODE, ""));
    }
    public static boolean containskey(String key) {
        // Checks only the shared BaoHe file and calls SharedPrefsUtils directly, without the
        // process check used by the other accessors.
        return SharedPrefsUtils.containsKey(AppContextHolder.getContext(), BAOHE_ONLY_PREF, key);
    }

    public static void enableTalkingData(boolean can) {
        setBooleanSetting("Open_Talking_Data", can);
    }
    
    public static void enableIRMonitor(boolean enable) {
        setBooleanSetting("OPEN_IRMONITOR", enable);
    }
    
    public synchronized static boolean isEnableIRMonitor() {
        // Defaults to true, so monitoring counts as enabled until enableIRMonitor(false) is
        // stored.
        return getBooleanSetting("OPEN_IRMONITOR", true);
    }
    
    public static final boolean isSlientInstallIn360OS() {
        return getBooleanSetting("slient_install_in_360os", true);
    }

    public static final void enableSlientInstallIn360OS(boolean enable) {
        setBooleanSetting("slient_install_in_360os", enable);
    }

    public static final boolean isSlientUpdateConfigEnable() {
        return getBooleanSetting(SLIENT_UPDATE, false);
    }

    public static final void setLocation(String value) {
        // Uses the same text as the SIM_CARD_LOCATION constant, so both reach one stored value;
        // getLocation returns "" when nothing was set.
        setStringSetting("sim_card_location", value);
    }
    
    public static final String getLocation() {
        return getStringSetting("sim_card_location", "");
    }  

    public static String getHongbaoTitle(String defText) {
        
        // Reads preferences only while the cache is null or empty. Once a non-empty title is
        // cached, later calls return it and ignore their defText, and
        // setStringSetting(HONGBAO_LIST_TEXT, ...) is not seen until the process restarts.
        // Example: first call with "A" and nothing stored caches "A"; a later call with "B" still
        // returns "A".
        if (TextUtils.isEmpty(strHongbaoTitle)) {
            strHongbaoTitle = getStringSetting(HONGBAO_LIST_TEXT, defText);
        }
        
        return strHongbaoTitle;
    }
    
    public static void setDownloadCoinTipShown(Context context) {
        // The context argument is not used; the flag is always written as true into the shared
        // file.
        AppstoreSharePref.setBooleanSetting("downloadCoinTipShown", true);
    }
    
    public static void setPluginUpdateInfo(String packageName, String updateInfoJsonStr) {
        // Keys are built per plugin as packageName + "_UPDATEINFO", so each package keeps its own
        // JSON string, and getPluginUpdateInfo returns "" for a package never stored.
        setStringSetting(packageName + "_UPDATEINFO", updateInfoJsonStr);
    }
    
    public static String getPluginUpdateInfo(String packageName) {
        return getStringSetting(packageName + "_UPDATEINFO","");
    }
    
    public static boolean getShowImgInDataNet() {
        // Reads from a separate "NetUseConfigSetting3" preference file instead of BAOHE_ONLY_PREF
        // and skips the process check; images on mobile data default to shown.
        return (boolean) SharedPrefsUtils.getValue("NetUseConfigSetting3", AppContextHolder.getContext(), NET_USE_CONFIG_IS_SHOW_IMAGE, true);
    }
    
    public static void setShowImgInDataNet(boolean value) {
        // Writes to the same separate file read by getShowImgInDataNet, so removeKey and clearKey
        // on the shared file do not affect this flag.
        SharedPrefsUtils.putValue("NetUseConfigSetting3", AppContextHolder.getContext(), NET_USE_CONFIG_IS_SHOW_IMAGE, value); //设置是否在移动网下显示图片
    } 

    public static boolean needShowThemeTip() {
        return getBooleanSetting(SLIDE_BAR_SHOW_THEME_TIP, true);
    }
    
    public static void setNeedShowThemeTip(boolean show) {
        setBooleanSetting(SLIDE_BAR_SHOW_THEME_TIP, show);
    }   
    public static boolean processedFromLifeAssistant() {
        return (boolean) getBooleanSetting(PROCESSED_FROM_SHENG_HUO_ZHU_SHOU, false);
    }

    public static void setProcessedFromLifeAssistant(boolean processed) {
        setBooleanSetting(PROCESSED_FROM_SHENG_HUO_ZHU_SHOU, processed);
    }
    
    /**
     * Declared below the methods that read it; Java allows this because static fields can be
     * referenced from method bodies anywhere in the class.
     */
    public static final String SLIDE_BAR_SHOW_THEME_TIP = "needShowThemeTip";
    
    public static final String HIDE_BOOK_DELETION_NOTIFICATION = "HIDE_BOOK_DELETION_NOTIFICATION";
    public static void setHideBookDeletionNotification(boolean hide) {
        setBooleanSetting(HIDE_BOOK_DELETION_NOTIFICATION, hide);
    }
    public static boolean getHideBookDeletionNotification() {
        return getBooleanSetting(HIDE_BOOK_DELETION_NOTIFICATION, false);
    }
    
    public static void setSelfUpdateLastVersion() {
        // Stores the string from DeviceInfo.getInfo(6), which getSelfUpdateLastVersion later
        // returns; clearSelfUpdateTag overwrites it with "".
        setStringSetting(SELF_UPDATE_LAST_VERSION, DeviceInfo.getInfo(6));
    }
    
    public static void clearSelfUpdateTag() {
        // Resets both self-update markers together: the version becomes "" and the check time
        // becomes 0, the same values the getters return when nothing is stored.
        setStringSetting(SELF_UPDATE_LAST_VERSION, "");
        setLongSetting(SELF_UPDATE_LAST_CHECK_TIME, 0);
    }
    
    public static String getSelfUpdateLastVersion() {
        return getStringSetting(SELF_UPDATE_LAST_VERSION, "");
    }
    
    public static void setSelfUpdateCheckTime(long checkTime) {
        setLongSetting(SELF_UPDATE_LAST_CHECK_TIME, checkTime);
    }
    
    public static String getSelfUpdateCheckTime() {
        // Returns the stored long as text, so an unset or cleared time comes back as "0" rather
        // than a number.
        return String.valueOf(getLongSetting(SELF_UPDATE_LAST_CHECK_TIME, 0));
    }
    
    public static boolean processedFromWxClear() {
        return (boolean) getBooleanSetting(PROCESSED_FROM_WX_CLEAR, false);
    }

    public static void setProcessedFromWxClear(boolean processed) {
        setBooleanSetting(PROCESSED_FROM_WX_CLEAR, processed);
    }
    
    public static boolean showWxClearIntro() {
        return (boolean) getBooleanSetting(SHOW_CLEAR_INTRO, false);
    }

    public static void setWxClearIntro(boolean processed) {
        setBooleanSetting(SHOW_CLEAR_INTRO, processed);
    }

    public static boolean isCanShowType11NotifyBar() {
        return getBooleanSetting(NOTICE_TYPE_SWITCH_11, false);
    }
    
    public static final String SO_LOAD_PREFIX = "so_load_";
    public static boolean getSoLoadSetting(String soName) {
        // One flag per native library name: for "foo" the key is "so_load_foo", which stays false
        // until setSoloadSetting stores true.
        return getBooleanSetting(SO_LOAD_PREFIX + soName, false);
    }
    public static void setSoloadSetting(String soName, boolean open) {
        setBooleanSetting(SO_LOAD_PREFIX + soName, open);        
    }
    
    public static int getVpnConnectTimes() {
        return getIntSetting("vpn_connect_times", 0);
    }
    
    public static void increaseVpnConnectTimes() {
        // Reads then writes the count, so an unset key goes 0 to 1 and a stored 3 becomes 4. The
        // two steps are not under a shared lock.
        setIntSetting("vpn_connect_times", getVpnConnectTimes()+1);
    }

    public static boolean getRootAutoLaunch() {
        // Auto launch and its toast both default to true, so they are on until false is stored
        // through the matching setter.
        return getBooleanSetting(ROOT_AUTO_LAUNCH, true);
    }
    public static void setRootAutoLaunch(boolean bRootAutoLaunch) {
        setBooleanSetting(ROOT_AUTO_LAUNCH, bRootAutoLaunch);
    }
    public static boolean getAutoLaunchToastEnable() {
        return getBooleanSetting(ROOT_AUTO_LAUNCH_TOAST_ENABLE, true);
    }
    public static void setAutoLaunchToastEnable(boolean bOpen) {
        setBooleanSetting(ROOT_AUTO_LAUNCH_TOAST_ENABLE, bOpen);
    }
    public static boolean getScrollEnable(){
        // Scrolling defaults to enabled when SCROLL_ENABLE has never been written.
        return getBooleanSetting(SCROLL_ENABLE, true);
    }
    public static void setScrollEnable(boolean scrollEnable){
        setBooleanSetting(SCROLL_ENABLE,scrollEnable);
    }
}
