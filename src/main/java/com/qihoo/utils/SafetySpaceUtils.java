/*
 * Decides whether a package counts as hidden or quarantined by combining calls made through
 * reflection, a content-provider list, and package data for a second user. isPackageSafe is the
 * entry point: after the RomChecker gate it asks isSafePackage, then isPkgInSandbox. isSafePackage
 * tries isInSafeSpace first and otherwise falls back to getSafetyPackageInfo plus a local
 * PackageManager check. isPkgInSandbox reads the sandbox package list once through
 * getPkgsInSandbox. Reflective handles, the sandbox list, the found user id and per-package
 * verdicts are kept in static fields, so most lookups run once per process; clearCache drops a
 * single verdict.
 */
package com.qihoo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.utils.reflect.AppContextProvider;
import com.qihoo.utils.reflect.PackageStatsQuery;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SafetySpaceUtils {

    /**
     * Tag for debug logging; the same String object is also the lock for the lazy sandbox setup in
     * initSandbox and isPkgInSandbox.
     */
    private static String logTag = "SafetyFieldUtils";

    public static int MODE_0 = 0;
    public static int MODE_1 = 1;
    public static int MODE_2 = 2;
    public static int MODE_3 = 3;
    public static int MODE_4 = 4;

    private static Method reservedMethod = null;
    private static String mobileSafePackage = "com.qihoo360.mobilesafe";
    
    /**
     * Drops one package's cached verdict so the next isSafePackage call recomputes it; an empty
     * name, or a cache not yet created, makes this a no-op.
     */
    public static void clearCache(Context context, String pkgName) {
        if(!TextUtils.isEmpty(pkgName) && safeCache != null) {
            safeCache.remove(pkgName);
        }
    }

    /**
     * Per-package verdicts of isSafePackage. It stays null until the first call with isFromCache
     * true; once created, every later call reads and writes it, whatever isFromCache says.
     */
    private static HashMap<String, Boolean> safeCache;
    private static boolean isSafePackage(Context context, String pkgName, boolean isFromCache) {

        if(isFromCache && safeCache == null) {
            safeCache = new HashMap<String, Boolean>();
        }

        boolean isSafe = false;
        // A cached verdict wins; otherwise the result is computed and, if the cache exists,
        // stored.
        if(safeCache != null && safeCache.containsKey(pkgName)) {
            isSafe = safeCache.get(pkgName);
        }else{
        	//here use safety space api
        	boolean getFlag = false;
        	boolean retFlag = false;
        	try {
        		// The reflective call throws when its classes or methods are absent, which sends
        		// control to the fallback below instead of storing a result.
        		retFlag = isInSafeSpace(pkgName);
        		getFlag = true;
			} catch (Exception e) {
			}
        	if(getFlag){//if the safety space api returned a result
        		isSafe = retFlag;
        		if(safeCache != null) {
	                safeCache.put(pkgName, isSafe);
	            }
        	}else{
        		
        		// Fallback: true when isInRiskList lists the package and getSafetyPackageInfo
        		// finds it for the user id from getSafetyUserId.
        		boolean inRiskList = getSafetyPackageInfo(context, pkgName) != null;
        		
        		// An installed, enabled copy in this app's own user overrides the fallback. For
        		// example, a package that is risk-listed but also enabled here yields false, and
        		// is cached as false; one missing here (NameNotFoundException) yields the
        		// risk-list result.
        		PackageManager pkgMgr = context.getPackageManager();
                boolean enabled = false;
                try {
                    PackageInfo pkgInfo = pkgMgr.getPackageInfo(pkgName, 0);
                    enabled = pkgInfo != null && pkgInfo.applicationInfo.enabled;
                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                    enabled = false;
                }

                if(enabled) {
                    if(safeCache != null) {
                        safeCache.put(pkgName, false);
                    }
                } else {
                    if(safeCache != null) {
                        safeCache.put(pkgName, inRiskList);
                    }
                    isSafe = inRiskList;
                }
        	}
        }
        return isSafe;
    }

    public static boolean isPackageSafe(String pkgName, boolean isFromCache) {
        // Returns false unless RomChecker's check passes; otherwise either check can make it true,
        // and isPkgInSandbox runs only when isSafePackage says false.
        return !RomChecker.is360Rom()
                ? false
                : (isSafePackage(AppContextHolder.getContext(), pkgName, isFromCache) || isPkgInSandbox(pkgName));
    }

    private static Method getPackagesForNsMethod;
    private static Object sandboxManager;
    private static Object nsVirus;
    /**
     * Double-checked lazy setup of the reflective sandbox handles, guarded only by sandboxManager.
     * If getDefault yields null, the setup is tried again on the next call; once sandboxManager is
     * set, a failure to find getPackagesForNs or NS_VIRUS is not retried, and those fields stay
     * null.
     */
    private static void initSandbox() {
        if (sandboxManager == null) {
            synchronized (logTag) {
                if (sandboxManager == null) {
                    try {
                        sandboxManager = AppContextProvider.invokeStatic("com.qiku.android.sandbox.SandboxManager", "getDefault", null, new Object[0]);
                        if (sandboxManager != null) {
                            getPackagesForNsMethod = AppContextProvider.findMethod(sandboxManager.getClass(), "getPackagesForNs", new Class[]{int.class});
                            nsVirus = AppContextProvider.getStaticField("com.qiku.android.sandbox.SandboxManager", "NS_VIRUS");
                        }
                    } catch (Throwable e) {
                        if(Logger.isDebug()) {
                            Logger.error(logTag, "initSandbox", e);
                        }
                    }
                    if(Logger.isDebug()) {
                        Logger.debug(logTag, "initSandbox.sSandboxManager = " + sandboxManager
                                + ", sGetPackagesForNs = " + getPackagesForNsMethod
                                + ", NS_VIRUS = " + nsVirus);
                    }
                }
            }
        }
    }
    private static List<String> sandboxPackages;
    private static boolean isPkgInSandbox(String pkgName) {
        boolean isInSandbox = false;
        // The list is fetched once and then reused as a snapshot; it is refetched only while the
        // stored value is still null.
        if(sandboxPackages == null) {
            synchronized (logTag) {
                if(sandboxPackages == null) {
                    sandboxPackages = ListUtils.toList(getPkgsInSandbox());
                }
            }
        }
        if(sandboxPackages != null) {
            isInSandbox = sandboxPackages.contains(pkgName);
        }
        if(Logger.isDebug()) {
            Logger.debug(logTag, "isPkgInSandbox.result = " + isInSandbox
                    + ", pkgName = " + pkgName
                    + ", sInSandboxPkgs = " + sandboxPackages);
        }
        return isInSandbox;
    }

    /**
     * Returns the packages the sandbox manager lists for NS_VIRUS, or null when any reflective
     * piece is missing or the call throws, so callers must handle null.
     */
    public static String[] getPkgsInSandbox() {
        String[] result = null;
        initSandbox();
        if (sandboxManager == null || getPackagesForNsMethod == null || nsVirus == null) {
            //nothing to do here, just return null
        } else {
            try {
                result = (String[]) getPackagesForNsMethod.invoke(sandboxManager, nsVirus);
            } catch (Throwable e) {
                if(Logger.isDebug()) {
                    Logger.error(logTag, "getPkgsInSandbox", e);
                }
            }
        }
        if(Logger.isDebug()) {
            Logger.debug(logTag, "getPkgsInSandbox.result = " + Arrays.toString(result)
                    + ", sSandboxManager = " + sandboxManager
                    + ", sGetPackagesForNs = " + getPackagesForNsMethod
                    + ", NS_VIRUS = " + nsVirus);
        }
        return result;
    }
    
    private static String riskInsightProviderUri = "content://com.qiku.riskinsight.provider.ExternalProvider";
    /**
     * Once set true, isInRiskList skips the provider and answers with isInSafeSpace only; nothing
     * in this class resets it.
     */
    static boolean riskProviderFailed = false;
    /**
     * True when pkgName appears in the pkg_name column of the provider's rows with level_id 1; a
     * null context gives false.
     */
    public static boolean isInRiskList(Context context, String pkgName) {
    	boolean ret = false;
        if (context != null) {
            if (riskProviderFailed) {
                try {
                    ret = isInSafeSpace(pkgName);
                } catch (Exception e) {
                }
            } else {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(Uri.parse("content://com.qiku.riskinsight/app"), null, "level_id = ?", new String[]{"1"}, null);
                    if (cursor != null) {
                        // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is
                        // skipped and the result is false.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String name = cursor.getString(cursor.getColumnIndex("pkg_name"));
                            if (pkgName.equals(name)) {
                                // Returning here still runs the finally block, so the cursor is
                                // closed on every path.
                                return true;
                            }
                            cursor.moveToNext();
                        }
                        return false;
                    } else {//otherwise, query nothing from riskInfoInsight
                        // A null cursor means the provider gave nothing. The flag makes all later
                        // calls skip the provider, and this call answers through isInSafeSpace,
                        // keeping false if that throws.
                        riskProviderFailed = true;
                        
                        try {
                            boolean retFlag = isInSafeSpace(pkgName);
                            ret = retFlag;
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {// other exception
                    // Any exception in the query or the scan, including a null pkgName reaching
                    // equals, is handled the same way as a null cursor.
                    riskProviderFailed = true;
                    
                    try {
                        boolean retFlag = isInSafeSpace(pkgName);
                        ret = retFlag;
                    } catch (Exception e1) {
                    }
                } finally { // close cursor
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * Calls ApsManager.getDefault().isPackageInSafeSpace(packageName) by reflection. A null or
     * empty name returns false without reflection; any reflective failure is thrown, and each
     * caller in this class catches it.
     */
    public static boolean isInSafeSpace(String packageName) throws Exception{
    	boolean ret = false;
    	
    	if(!TextUtils.isEmpty(packageName)){
			Class<?> clazz = Class.forName("com.qiku.android.content.aps.ApsManager");
			Method method = clazz.getMethod("getDefault");
			Object apsMgr = method.invoke(null);
			method = apsMgr.getClass().getMethod("isPackageInSafeSpace", new Class[]{String.class});  
			boolean flag = (Boolean) method.invoke(apsMgr, packageName);
			ret = flag;
    	}
    	
    	return ret;
    }
    
    /**
     * Calls UserManager.getUsers by reflection; any failure yields null, which getSafetyUserId
     * treats as no user list.
     */
    private static Object getUsers(UserManager userManager) {
        Object result = null;
        try {
            result = userManager.getClass().getMethod("getUsers").invoke(userManager);
        } catch (Exception e) {
        	
        }
        return result;
    }
    
    private static Method getPackageInfoMethod = null;
    private static Object packageManagerService = null;
    /**
     * Looks the package up for the user id from getSafetyUserId, but only when isInRiskList lists
     * it. A null name or context, an unlisted package, or a failing call gives null.
     */
    public static PackageInfo getSafetyPackageInfo(Context context, String pkgName) {
	    PackageInfo pkgInfo = null;
	    if (pkgName != null && context != null && isInRiskList(context, pkgName)) {
	        // The service and method are set up once; the guard is getPackageInfoMethod, so while
	        // it stays null the setup runs again on each call.
	        if(getPackageInfoMethod == null) { //init
	        	PackageStatsQuery.ServiceLookup lookUp = null;
	            packageManagerService = AppContextProvider.getService("android.content.pm.IPackageManager$Stub", 
	        				lookUp.getService("package"));
	        	try {
	                getPackageInfoMethod = packageManagerService.getClass().getMethod("getPackageInfo", new Class[]{String.class, int.class, int.class});
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
	        }
	        if(getPackageInfoMethod != null && packageManagerService != null) {
	            try {
	            
	                // getSafetyUserId returns -1 when no matching user was found, and that value
	                // is passed on unchanged.
	                int uid =  getSafetyUserId(context);
	                pkgInfo = (PackageInfo)getPackageInfoMethod.invoke(packageManagerService, pkgName, 
							0, uid);
	            } catch (Exception e) {
	            	e.printStackTrace();
	            	pkgInfo = null;
	            }
	        }
	    }
	    return pkgInfo;
	}
    
    /**
     * Cached result of getSafetyUserId. It stays null, so the lookup repeats, while UserManager or
     * its user list cannot be obtained.
     */
    private static Integer cachedSafetyUserId = null;
    /**
     * Finds the user whose name field is safety_space and converts its serialNumber to a user id
     * with UserManager.getUserHandle. For example, a list with no such user leaves -1, which is
     * cached, so later calls return -1 without querying again.
     */
    public static int getSafetyUserId(Context context) {
        int result = -1;
        
        if (cachedSafetyUserId != null) {
            result = cachedSafetyUserId.intValue();
            return result;
        }
        
        UserManager userManager = null;
        Object allUserInfos = null;
        try {
            userManager = (UserManager) context.getSystemService("user");
            allUserInfos = getUsers(userManager);
        } catch (Exception e) {
            if(Logger.isDebug()) {
                Log.e(logTag, "getSafetyUserId error", e);
            }
        }
        if (userManager != null && allUserInfos != null) {
            // The getUsers result is treated as a List; null entries and users without a name are
            // skipped.
            for (Object user : (List<?>)allUserInfos) {
            	
            	if(user == null){
                    continue;
            	}
            	
                String nameStr = (String)AppContextProvider.getField(user, "name");
                
                if(nameStr == null){
                	continue;
                }
                
                // 判断是否为保密空间
                //得出key名字
                if ("safety_space".equals(nameStr)) {
                	//由key名字推出一个值，通过这个值得到userId
                    int serialNumber = AppContextProvider.getIntField(user, "serialNumber");
                    // A reflective failure here gives -1, which is still cached below.
                    try {
                        result = (Integer) userManager.getClass().getMethod("getUserHandle", new Class[]{int.class})
                        		.invoke(userManager, serialNumber);
                    } catch (Exception e) {
                        if(Logger.isDebug()) {
                            Log.e(logTag, "getSafetyUserId error", e);
                        }
                        result = -1;
                    }
                    // Only the first matching user is used.
                    break;
                }
            }
            cachedSafetyUserId = new Integer(result);
        }
        return result;
    }
}
