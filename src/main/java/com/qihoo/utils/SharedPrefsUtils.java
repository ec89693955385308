/*
 * Typed helpers for reading, writing and removing SharedPreferences values. Each opens its file
 * through PrefsStorage in MODE_PRIVATE after resolveFileName maps the name. putValueInFile and
 * getValueInFile choose the typed editor call or getter from the runtime class of the value or
 * default, and the typed and default-context overloads all delegate to them. Overloads without a
 * file use share_data, which resolves to the per-package default name. Writes use apply, so a
 * change is visible in memory at once while the disk write happens in the background.
 */
package com.qihoo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.storager.PrefsStorage;
import com.qihoo.utils.crash.CrashReporter;

import java.util.Map;
import java.util.Set;

public class SharedPrefsUtils {
    public static void putValue(String key, Object value) {
        putValueForContext(AppContextHolder.getContext(), key, value);
    }
    
    public static void putValue(String file, Context c, String key, Object value) { putValueInFile(file, c, key, value); }

    public static void putValueForContext(Context c, String key, Object value) {
        putValueInFile("share_data", c, key, value);
    }

    /**
     * Supports String, Integer, Boolean, Float, Long, and a Set that must hold Strings (the cast
     * is unchecked). A null value removes the key; any other type leaves the edit empty, so
     * nothing is stored.
     */
    public static void putValueInFile(String file, Context c, String key, Object value) {      
        SharedPreferences prefs = PrefsStorage.getSharedPreferences(c, resolveFileName(file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof String) {
            editor.putString(key, (String)value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer)value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float)value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long)value);
        } else if (value instanceof Set<?>) {
            editor.putStringSet(key, (Set<String>)value);
        } else if (value == null) {
            editor.remove(key);
        }
        editor.apply();
    }
    
    public static Object getValue(String key, Object defValue) {
        return getValueForContext(AppContextHolder.getContext(), key, defValue);
    }
    
    public static Object getValue(String file, Context c, String key, Object defValue) { return getValueInFile(file, c, key, defValue); }

    public static Object getValueForContext(Context c, String key, Object defValue) {
        return getValueInFile("share_data", c, key, defValue);
    }
    
    /**
     * The getter is chosen by the type of defValue, not of the stored value, and a null default
     * reads the key as a String; a default of any other type returns null. If the stored value has
     * a different type, SharedPreferences throws ClassCastException.
     */
    public static Object getValueInFile(String file, Context c, String key, Object defValue) {
        Object result = null;
        SharedPreferences prefs = PrefsStorage.getSharedPreferences(c, resolveFileName(file), Context.MODE_PRIVATE);
        if (defValue instanceof String) {
            result = prefs.getString(key, (String)defValue);
        } else if (defValue instanceof Integer) {
            result = prefs.getInt(key, (Integer)defValue);
        } else if (defValue instanceof Boolean) {
            result = prefs.getBoolean(key, (Boolean)defValue);
        } else if (defValue instanceof Float) {
            result = prefs.getFloat(key, (Float)defValue);
        } else if (defValue instanceof Long) {
           result = prefs.getLong(key, (Long)defValue);
        } else if (defValue instanceof Set<?>) {
            result = prefs.getStringSet(key, (Set<String>)defValue);
        } else if (defValue == null) {
            result = prefs.getString(key, null);
        }
        return result;
    }

    public static String getString(String file, Context c, String key, String defValue) {
        return (String)getValueInFile(file, c, key, defValue);
    }

    public static void putString(String file, Context c, String key, String value) {
        putValueInFile(file, c, key, value);
    }

    public static int getInt(String file, Context c, String key, int defValue) {
        // Unboxing does not meet null here: an Integer default always takes the getInt branch,
        // whose result is a boxed primitive.
        return (Integer)getValueInFile(file, c, key, defValue);
    }
    
    public static void putInt(String file, Context c, String key, int value) {
        putValueInFile(file, c, key, value);
    }

    public static long getLong(String file, Context c, String key, long defValue) {
    	// The long default is boxed to Long, so the getLong branch is taken. A non-Long result
    	// would be reported to CrashReporter and give 0, as a null result does.
    	Object obj = getValueInFile(file, c, key, defValue);
    	long ret = 0l;
    	if(obj != null){
    		if(obj instanceof Long){
    			ret = (Long)obj;
    		}else{
    			CrashReporter.getInstance().report(new RuntimeException(), "getLong_"+obj);
    		}
    	}
        return ret;
    }
    
    public static void putLong(String file, Context c, String key, long value) {
        putValueInFile(file, c, key, value);
    }

    public static boolean getBoolean(String file, Context c, String key, boolean defValue) {
        return (Boolean)getValueInFile(file, c, key, defValue);
    }

    public static void putBoolean(String file, Context c, String key, boolean value) {
        putValueInFile(file, c, key, value);
    }
    
    public static void removeValue(String key) {
        removeValueForContext(AppContextHolder.getContext(), key);
    }
    
    public static void removeValueForContext(Context c, String key) {
        removeValueInFile("share_data", c, key);
    }
    
    public static void removeValueInFile(String file, Context c, String key) {
        SharedPreferences prefs = PrefsStorage.getSharedPreferences(c, resolveFileName(file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }
    
    public static boolean containsKey(Context c, String file, String key) {
        SharedPreferences prefs = PrefsStorage.getSharedPreferences(c, resolveFileName(file), Context.MODE_PRIVATE);
        return prefs.contains(key);
    }

    public static Map<String, ?> getAll2(Context c, String file) {
        SharedPreferences prefs = PrefsStorage.getSharedPreferences(c, resolveFileName(file), Context.MODE_PRIVATE);
        return prefs.getAll();
    }

    /**
     * Always returns true; apply gives no success result to pass on.
     */
    public static boolean removeKey(Context c, String file, String key) {
        SharedPreferences prefs = PrefsStorage.getSharedPreferences(c, resolveFileName(file), Context.MODE_PRIVATE);
        prefs.edit().remove(key).apply();
        return true;
    }
    
    public static boolean clearKey(Context c, String file, String key) { return removeKey(c, file, key); }

    /**
     * Returns an editor on the resolved file; changes take effect only after the caller calls
     * apply or commit.
     */
    public static SharedPreferences.Editor edit2(String file, Context c) {
        SharedPreferences prefs = PrefsStorage.getSharedPreferences(c, resolveFileName(file), Context.MODE_PRIVATE);
        return prefs.edit();
    }

    /**
     * For example, null, an empty string or share_data map to defaultFileName(), while any other
     * name, such as settings, is used unchanged.
     */
    private static String resolveFileName(String file) {
        if(TextUtils.isEmpty(file) || "share_data".equals(file)) {
            file = defaultFileName();
        }
        return file;
    }

    /**
     * For example, package com.example.app gives share_data_com.example.app; an empty package
     * name, or the one package name excluded below, keeps plain share_data.
     */
    private static String defaultFileName() {
    	String pn = AppInfo.getPackageName();
        String file = "share_data";
        Logger.assertTrue(!TextUtils.isEmpty(pn));
        if(!TextUtils.isEmpty(pn) && !"com.qihoo.appstore".equals(pn)) {
            file += "_" + pn;
        }
        return file;
    }
    
}
