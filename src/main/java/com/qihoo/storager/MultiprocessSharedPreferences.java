package com.qihoo.storager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences that every process of the app reads and writes through one ContentProvider
 * (authority set by setAuthority), so the file is only ever touched by the provider's process.
 * The provider side runs call(); the client side is the instance getSharedPreferences returns.
 */
public class MultiprocessSharedPreferences extends ContentProvider implements SharedPreferences {

    private static String authority;

    private Context context;
    private String name;
    private int mode;
    private final Map<OnSharedPreferenceChangeListener, ContentObserver> observers = new HashMap<>();

    public MultiprocessSharedPreferences() {
    }

    private MultiprocessSharedPreferences(Context context, String name, int mode) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
        this.mode = mode;
    }

    public static void setAuthority(String value) {
        authority = value;
    }

    /**
     * Until setAuthority has run there is no provider to go through, and the file is opened in
     * this process.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        if (authority == null) {
            return context.getSharedPreferences(name, mode);
        }
        return new MultiprocessSharedPreferences(context, name, mode);
    }

    private Uri uri() {
        return Uri.parse("content://" + authority + "/" + name);
    }

    private Bundle request(String method, Bundle extras) {
        extras.putInt("mode", mode);
        Bundle result = context.getContentResolver().call(uri(), method, name, extras);
        return result == null ? new Bundle() : result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, ?> getAll() {
        Serializable all = request("getAll", new Bundle()).getSerializable("value");
        return all == null ? new HashMap<String, Object>() : (Map<String, ?>) all;
    }

    private Object get(String key) {
        return getAll().get(key);
    }

    @Override
    public String getString(String key, String defValue) {
        Object value = get(key);
        return value instanceof String ? (String) value : defValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        Object value = get(key);
        return value instanceof Set ? (Set<String>) value : defValues;
    }

    @Override
    public int getInt(String key, int defValue) {
        Object value = get(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        Object value = get(key);
        return value instanceof Long ? (Long) value : defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        Object value = get(key);
        return value instanceof Float ? (Float) value : defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    @Override
    public boolean contains(String key) {
        return getAll().containsKey(key);
    }

    @Override
    public Editor edit() {
        return new EditorImpl();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                listener.onSharedPreferenceChanged(MultiprocessSharedPreferences.this,
                        changed == null ? null : changed.getQueryParameter("key"));
            }
        };
        synchronized (observers) {
            observers.put(listener, observer);
        }
        context.getContentResolver().registerContentObserver(uri(), true, observer);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        ContentObserver observer;
        synchronized (observers) {
            observer = observers.remove(listener);
        }
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    private class EditorImpl implements Editor {
        private final HashMap<String, Object> changes = new HashMap<>();
        private boolean clear;

        @Override
        public Editor putString(String key, String value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            changes.put(key, values == null ? null : new HashSet<>(values));
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor remove(String key) {
            changes.put(key, null);
            return this;
        }

        @Override
        public Editor clear() {
            clear = true;
            return this;
        }

        @Override
        public boolean commit() {
            Bundle extras = new Bundle();
            extras.putSerializable("changes", changes);
            extras.putBoolean("clear", clear);
            return request("edit", extras).getBoolean("value");
        }

        @Override
        public void apply() {
            commit();
        }
    }

    // Provider side: runs in the provider's process on the real preference file.

    @Override
    public boolean onCreate() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        SharedPreferences prefs = getContext().getSharedPreferences(arg, extras.getInt("mode"));
        Bundle result = new Bundle();
        if ("getAll".equals(method)) {
            result.putSerializable("value", new HashMap<>(prefs.getAll()));
        } else if ("edit".equals(method)) {
            SharedPreferences.Editor editor = prefs.edit();
            if (extras.getBoolean("clear")) {
                editor.clear();
            }
            Map<String, Object> changes = (Map<String, Object>) extras.getSerializable("changes");
            for (Map.Entry<String, Object> change : changes.entrySet()) {
                Object value = change.getValue();
                if (value == null) {
                    editor.remove(change.getKey());
                } else if (value instanceof String) {
                    editor.putString(change.getKey(), (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(change.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(change.getKey(), (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(change.getKey(), (Float) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(change.getKey(), (Boolean) value);
                } else if (value instanceof Set) {
                    editor.putStringSet(change.getKey(), (Set<String>) value);
                }
            }
            result.putBoolean("value", editor.commit());
            Uri changed = Uri.parse("content://" + authority + "/" + arg);
            for (String key : changes.keySet()) {
                getContext().getContentResolver().notifyChange(changed.buildUpon().appendQueryParameter("key", key).build(), null);
            }
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
