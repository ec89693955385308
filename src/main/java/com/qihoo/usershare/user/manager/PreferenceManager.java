/*
 * Static helpers that read and write app settings in one SharedPreferences file, obtained through
 * the context from AppContextHolder. Integers and longs are written as decimal strings and read
 * back by parsing, with fallbacks to the native typed getters and putters. Booleans and strings
 * use the native calls directly. Every write commits synchronously.
 */
package com.qihoo.usershare.user.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.qihoo.utils.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class PreferenceManager {
	
	public enum PartyState {
		none, open, close
	};
	
	public static PartyState partyState = PartyState.none;
	
	static Map<String, Integer> cache = new HashMap<String, Integer>();
	
	
	public static String closeColorDanmuSwitchKey = "USER_CLOSE_COLOR_DANMU_SWITCH";

	private static SharedPreferences getPreferences(Context context) {
		// On API level 12 and above this opens the file named after the package plus _preferences
		// in MODE_MULTI_PROCESS, so writes made by another process are reloaded. On older levels
		// it uses the default preferences of the AppContextHolder context and ignores the
		// argument.
		return Build.VERSION.SDK_INT > 11 ? context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS) : android.preference.PreferenceManager
				.getDefaultSharedPreferences(AppContextHolder.getContext());
	}

	public static int getInt(String key, int defValue) {
		SharedPreferences shared = getPreferences(AppContextHolder.getContext());
		int def = defValue;
		if (shared != null) {
			try {
				// getString throws ClassCastException when the key holds a non-string value, which
				// sends control to the native getInt fallback. A stored string that is not a
				// number, such as abc, ends in the NumberFormatException branch and returns
				// defValue.
				String value = shared.getString(key, null);
				if (null == value) {
					return def;
				}
				def = Integer.valueOf(value);
			} catch (NumberFormatException e) {
			} catch (Exception e) {
				// If the fallback itself fails, the exception is swallowed and defValue is kept.
				try {
					def = shared.getInt(key, def);
				} catch (Exception e1) {
				}
			}
		}
		return def;
	}

	public static long getLong(String key, long defValue) {
		SharedPreferences shared = getPreferences(AppContextHolder.getContext());
		long def = defValue;
		if (shared != null) {
			try {
				String value = shared.getString(key, null);
				if (null == value) {
					return def;
				}
				def = Long.valueOf(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Unlike in getInt, a failure of this native getLong call is not caught and
				// reaches the caller.
				def = shared.getLong(key, def);
			}
		}
		return def;
	}

	public static void putLong(String key, long value) {
		SharedPreferences shared = getPreferences(AppContextHolder.getContext());
		if (shared != null) {
			SharedPreferences.Editor editor = shared.edit();
			try {
				// Writing the decimal string, for example 42 as "42", matches the form that
				// getLong parses first.
				editor.putString(key, String.valueOf(value));
			} catch (Exception e) {
				editor.putLong(key, value);
			}
			// commit writes synchronously on the calling thread, and its success flag is ignored.
			editor.commit();
		}
	}

	public static void putInt(String key, int value) {
		SharedPreferences shared = getPreferences(AppContextHolder.getContext());
		if (shared != null) {
			SharedPreferences.Editor editor = shared.edit();
			try {
				editor.putString(key, String.valueOf(value));
			} catch (Exception e) {
				editor.putInt(key, value);
			}
			editor.commit();
		}
	}

	public static boolean getBoolean(String key, boolean defValue) {
		boolean def = defValue;
		try {
			SharedPreferences shared = getPreferences(AppContextHolder.getContext());
			if (shared != null) {
				// getBoolean throws ClassCastException if the key holds another type; the catch
				// then returns defValue.
				def = shared.getBoolean(key, def);
			}
		} catch (Exception e) {
		}

		return def;
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences shared = getPreferences(AppContextHolder.getContext());
		if (shared != null) {
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public static String getString(String key) {
		SharedPreferences shared = getPreferences(AppContextHolder.getContext());
		if (shared == null) {
			return "";
		}
		// Returns an empty string, not null, when the file is unavailable or the key is absent.
		return shared.getString(key, "");
	}

	public static void putString(String key, String value) {
		SharedPreferences shared = getPreferences(AppContextHolder.getContext());
		if (shared != null) {
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	public static void remove(String key) {
		SharedPreferences shared = getPreferences(AppContextHolder.getContext());
		if (shared != null) {
			SharedPreferences.Editor editor = shared.edit();
			editor.remove(key);
			editor.commit();
		}
	}
	
	/**
	 * put(key, value) stores through the typed putter of the value's type.
	 */
	public static void put(String key, String value) {
		putString(key, value);
	}

	public static void put(String key, boolean value) {
		putBoolean(key, value);
	}

	public static void put(String key, int value) {
		putInt(key, value);
	}

	public static void put(String key, long value) {
		putLong(key, value);
	}

	public static void setNewComer(boolean isNewComer) {
        // Stored as a native boolean, so it must be read with getBoolean rather than getInt.
        putBoolean("key_new_comer", isNewComer);
    }
}
