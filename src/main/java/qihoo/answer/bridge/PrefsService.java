/*
 * Serves typed preference reads and writes to other processes through a binder stub: invoke()
 * routes a method string to a getter, setter, contains, get-all or remove handler. Each handler
 * reads KEY_ARGS_KEY, KEY_ARGS_IS_RPC and KEY_ARGS_FILE_NAME from params and picks one of three
 * stores: ApplicationConfig when KEY_ARGS_IS_RPC is true, AppstoreSharePref when no file name is
 * given, and otherwise SharedPrefsUtils on the named file. Readers return their value under
 * KEY_RETURN_RESULT in a new Bundle; writers and removeKey return an empty Bundle.
 */
package qihoo.answer.bridge;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.appstore.utils.ApplicationConfig;
import com.qihoo.appstore.utils.AppstoreSharePref;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.SharedPrefsUtils;
import com.qihoo360.appstore.aidl.SharePrefWrapper;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Has no fields; every value lives in the three backing stores, so concurrent binder calls share
 * nothing here.
 */
public class PrefsService extends SharePrefWrapper.Stub {
    @Override
    public Bundle invoke(String methodId, String spName, Bundle params) throws RemoteException {
        // Missing or unknown method ids return an empty Bundle, so a caller reading
        // KEY_RETURN_RESULT gets the Bundle default (false, 0 or null) rather than an error.
        if (TextUtils.isEmpty(methodId)) {
            return new Bundle();
        }

        BundleHelper.applyClassLoader(params);

        switch (methodId) {
            case "METHOD_GET_BOOLEAN":
                return getBoolean2(params);
            case "METHOD_SET_BOOLEAN":
                return setBoolean2(params);
            case "METHOD_GET_STRING":
                return getString2(params);
            case "METHOD_SET_STRING":
                return setString2(params);
            case "METHOD_GET_INT":
                return getInt2(params);
            case "METHOD_SET_INT":
                return setInt2(params);
            case "METHOD_GET_LONG":
                return getLong2(params);
            case "METHOD_SET_LONG":
                return setLong2(params);
            case "METHOD_CONTAINS_KEY":
                return containsKey(params);
            case "METHOD_GET_ALL":
                return getAll(params);
            case "METHOD_REMOVE_KEY":
                return removeKey(params);
        }
        return new Bundle();
    }

    /**
     * Uses the same three-way store choice as the getters, so a key is only removed when
     * KEY_ARGS_IS_RPC and the file name match the store it was written to. A null params does
     * nothing and still returns an empty Bundle.
     */
    private Bundle removeKey(Bundle params) {
        if (params != null) {
            String key = params.getString("KEY_ARGS_KEY");
            boolean isRPC = params.getBoolean("KEY_ARGS_IS_RPC");
            String fileName = params.getString("KEY_ARGS_FILE_NAME");
            // KEY_ARGS_IS_RPC reads as false when absent, so callers that omit it go to the local
            // stores.
            if (isRPC) {
                ApplicationConfig.getInstance().clearKey(key);
            } else {
                if (TextUtils.isEmpty(fileName)) {
                    AppstoreSharePref.removeKey(key);
                } else {
                    SharedPrefsUtils.removeValueInFile(fileName, AppContextHolder.getContext(), key);
                }
            }
        }
        Bundle result = new Bundle();
        return result;
    }

    /**
     * Only file-backed stores can be listed: when KEY_ARGS_IS_RPC is true or no file name is
     * given, the nested Bundle comes back empty. Values are copied by runtime type (String,
     * Integer, Boolean, Float or Long), and any other type, such as a string set, is left out. The
     * reply holds the nested Bundle under KEY_RETURN_RESULT, so callers read it with getBundle.
     */
    private Bundle getAll(Bundle params) {
        Bundle dataBundle = new Bundle();
        if (params != null) {
            boolean isRPC = params.getBoolean("KEY_ARGS_IS_RPC");
            String fileName = params.getString("KEY_ARGS_FILE_NAME");
            if (!isRPC && !TextUtils.isEmpty(fileName)) {
                // getAll2 may return null, in which case the nested Bundle stays empty.
                Map map = SharedPrefsUtils.getAll2(AppContextHolder.getContext(), fileName);
                if (map != null) {
                    Set<String> set = map.keySet();
                    if (set != null) {
                        Iterator<String> iterator = set.iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            Object object = map.get(key);
                            if (object instanceof String) {
                                dataBundle.putString(key, (String) object);
                            } else if (object instanceof Integer) {
                                // The Bundle keeps each value's type, so the caller must read it
                                // with the matching getter, for example getInt for a stored
                                // Integer.
                                dataBundle.putInt(key, (Integer) object);
                            } else if (object instanceof Boolean) {
                                dataBundle.putBoolean(key, (Boolean) object);
                            } else if (object instanceof Float) {
                                dataBundle.putFloat(key, (Float) object);
                            } else if (object instanceof Long) {
                                dataBundle.putLong(key, (Long) object);
                            }
                        }
                    }
                }//end if (map != null){
            }
        }
        Bundle result = new Bundle();
        result.putBundle("KEY_RETURN_RESULT", dataBundle);
        return result;
    }

    /**
     * Returns false when params is null; otherwise it returns whatever the chosen store reports
     * for the key.
     */
    private Bundle containsKey(Bundle params) {
        boolean isContains = false;
        if (params != null) {
            String key = params.getString("KEY_ARGS_KEY");
            boolean isRPC = params.getBoolean("KEY_ARGS_IS_RPC");
            String fileName = params.getString("KEY_ARGS_FILE_NAME");
            if (isRPC) {
                isContains = ApplicationConfig.getInstance().contains(key);
            } else {
                if (TextUtils.isEmpty(fileName)) {
                    isContains = AppstoreSharePref.containskey(key);
                } else {
                    isContains = SharedPrefsUtils.containsKey(AppContextHolder.getContext(), fileName, key);
                }
            }
        }
        Bundle result = new Bundle();
        result.putBoolean("KEY_RETURN_RESULT", isContains);
        return result;
    }

    /**
     * Pattern shared with the string, int and long readers. A missing KEY_ARGS_DEF_VALUE reads as
     * false here (0 or 0L for numbers, null for strings) and is passed to the store as the
     * fallback. With params null the result is false and no store is touched.
     */
    public Bundle getBoolean2(Bundle params) {
        boolean isTrue = false;
        if (params != null) {
            String key = params.getString("KEY_ARGS_KEY");
            boolean isRPC = params.getBoolean("KEY_ARGS_IS_RPC");
            String fileName = params.getString("KEY_ARGS_FILE_NAME");
            boolean defValue = params.getBoolean("KEY_ARGS_DEF_VALUE");
            if (isRPC) {
                isTrue = ApplicationConfig.getInstance().getBoolean(key, defValue);
            } else {
                if (TextUtils.isEmpty(fileName)) {
                    isTrue = AppstoreSharePref.getBooleanSetting(key, defValue);
                } else {
                    isTrue = SharedPrefsUtils.getBoolean(fileName, AppContextHolder.getContext(), key, defValue);
                }
            }
        }

        Bundle result = new Bundle();
        result.putBoolean("KEY_RETURN_RESULT", isTrue);
        return result;
    }

    /**
     * Pattern shared with the other writers. A missing KEY_ARGS_VALUE is written as false, 0, 0L
     * or null rather than skipped, because Bundle getters return those defaults. Nothing is
     * reported back to the caller.
     */
    public Bundle setBoolean2(Bundle params) {
        if (params != null) {
            String key = params.getString("KEY_ARGS_KEY");
            boolean isRPC = params.getBoolean("KEY_ARGS_IS_RPC");
            String fileName = params.getString("KEY_ARGS_FILE_NAME");
            boolean value = params.getBoolean("KEY_ARGS_VALUE");
            if (isRPC) {
                ApplicationConfig.getInstance().setBoolean(key, value);
            } else {
                if (TextUtils.isEmpty(fileName)) {
                    AppstoreSharePref.setBooleanSetting(key, value);
                } else {
                    SharedPrefsUtils.putBoolean(fileName, AppContextHolder.getContext(), key, value);
                }
            }
        }

        Bundle result = new Bundle();
        return result;
    }

    public Bundle getString2(Bundle params) {
        // The initial value is returned only when params is null; otherwise the store's result
        // replaces it, and that result may be a null default.
        String value = "";
        if (params != null) {
            String key = params.getString("KEY_ARGS_KEY");
            boolean isRPC = params.getBoolean("KEY_ARGS_IS_RPC");
            String fileName = params.getString("KEY_ARGS_FILE_NAME");
            String defValue = params.getString("KEY_ARGS_DEF_VALUE");
            if (isRPC) {
                value = ApplicationConfig.getInstance().getString(key, defValue);
            } else {
                if (TextUtils.isEmpty(fileName)) {
                    value = AppstoreSharePref.getStringSetting(key, defValue);
                } else {
                    value = SharedPrefsUtils.getString(fileName, AppContextHolder.getContext(), key, defValue);
                }
            }
        }
        Bundle result = new Bundle();
        result.putString("KEY_RETURN_RESULT", value);
        return result;
    }

    public Bundle setString2(Bundle params) throws RemoteException {
        if (params != null) {
            String key = params.getString("KEY_ARGS_KEY");
            boolean isRPC = params.getBoolean("KEY_ARGS_IS_RPC");
            String fileName = params.getString("KEY_ARGS_FILE_NAME");
            String value = params.getString("KEY_ARGS_VALUE");
            if (isRPC) {
                ApplicationConfig.getInstance().setString(key, value);
            } else {
                if (TextUtils.isEmpty(fileName)) {
                    AppstoreSharePref.setStringSetting(key, value);
                } else {
                    SharedPrefsUtils.putString(fileName, AppContextHolder.getContext(), key, value);
                }
            }
        }
        Bundle result = new Bundle();
        return result;
    }

    public Bundle getInt2(Bundle params) {
        // Answered as 0 when params is null.
        int value = 0;
        if (params != null) {
            String key = params.getString("KEY_ARGS_KEY");
            boolean isRPC = params.getBoolean("KEY_ARGS_IS_RPC");
            String fileName = params.getString("KEY_ARGS_FILE_NAME");
            int defValue = params.getInt("KEY_ARGS_DEF_VALUE");
            if (isRPC) {
                value = ApplicationConfig.getInstance().getInt(key, defValue);
            } else {
                if (TextUtils.isEmpty(fileName)) {
                    value = AppstoreSharePref.getIntSetting(key, defValue);
                } else {
                    value = SharedPrefsUtils.getInt(fileName, AppContextHolder.getContext(), key, defValue);
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("KEY_RETURN_RESULT", value);
        return result;
    }

    public Bundle setInt2(Bundle params) {

        if (params != null) {
            String key = params.getString("KEY_ARGS_KEY");
            boolean isRPC = params.getBoolean("KEY_ARGS_IS_RPC");
            String fileName = params.getString("KEY_ARGS_FILE_NAME");
            int value = params.getInt("KEY_ARGS_VALUE");
            if (isRPC) {
                ApplicationConfig.getInstance().setInt(key, value);
            } else {
                if (TextUtils.isEmpty(fileName)) {
                    AppstoreSharePref.setIntSetting(key, value);
                } else {
                    SharedPrefsUtils.putInt(fileName, AppContextHolder.getContext(), key, value);
                }
            }
        }
        Bundle result = new Bundle();
        return result;
    }

    public Bundle getLong2(Bundle params) {
        // Answered as 0 when params is null.
        long value = 0;
        if (params != null) {
            String key = params.getString("KEY_ARGS_KEY");
            boolean isRPC = params.getBoolean("KEY_ARGS_IS_RPC");
            String fileName = params.getString("KEY_ARGS_FILE_NAME");
            long defValue = params.getLong("KEY_ARGS_DEF_VALUE");
            if (isRPC) {
                value = ApplicationConfig.getInstance().getLong(key, defValue);
            } else {
                if (TextUtils.isEmpty(fileName)) {
                    value = AppstoreSharePref.getLongSetting(key, defValue);
                } else {
                    value = SharedPrefsUtils.getLong(fileName, AppContextHolder.getContext(), key, defValue);
                }
            }
        }
        Bundle result = new Bundle();
        result.putLong("KEY_RETURN_RESULT", value);
        return result;
    }

    /**
     * Long writer; a missing KEY_ARGS_VALUE is stored as 0L, as with the other setters.
     */
    public Bundle setLong2(Bundle params) throws RemoteException {
        if (params != null) {
            String key = params.getString("KEY_ARGS_KEY");
            boolean isRPC = params.getBoolean("KEY_ARGS_IS_RPC");
            String fileName = params.getString("KEY_ARGS_FILE_NAME");
            long value = params.getLong("KEY_ARGS_VALUE");
            if (isRPC) {
                ApplicationConfig.getInstance().setLong(key, value);
            } else {
                if (TextUtils.isEmpty(fileName)) {
                    AppstoreSharePref.setLongSetting(key, value);
                } else {
                    SharedPrefsUtils.putLong(fileName, AppContextHolder.getContext(), key, value);
                }
            }
        }
        Bundle result = new Bundle();
        return result;
    }


}
