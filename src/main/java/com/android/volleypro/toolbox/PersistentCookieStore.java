package com.android.volleypro.toolbox;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A CookieStore kept in SharedPreferences, so the cookies the servers set survive restarts. A
 * cookie is one entry (name, domain and path identify it) holding its fields as JSON.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String COOKIE_PREFS = "CookiePrefsFile";

    private final SharedPreferences mCookiePrefs;
    private final Map<String, Cookie> mCookies = new ConcurrentHashMap<String, Cookie>();

    public PersistentCookieStore(Context context) {
        mCookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mCookiePrefs.getAll().entrySet()) {
            Cookie cookie = decodeCookie(String.valueOf(entry.getValue()));
            if (cookie != null) {
                mCookies.put(entry.getKey(), cookie);
            }
        }
        clearExpired(new Date());
    }

    private static String cookieKey(Cookie cookie) {
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    /**
     * An expired cookie removes the stored one of the same identity, as a server deletes a cookie.
     */
    @Override
    public void addCookie(Cookie cookie) {
        String key = cookieKey(cookie);
        if (cookie.isExpired(new Date())) {
            mCookies.remove(key);
            mCookiePrefs.edit().remove(key).apply();
        } else {
            mCookies.put(key, cookie);
            mCookiePrefs.edit().putString(key, encodeCookie(cookie)).apply();
        }
    }

    @Override
    public List<Cookie> getCookies() {
        return new ArrayList<Cookie>(mCookies.values());
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean cleared = false;
        SharedPreferences.Editor editor = mCookiePrefs.edit();
        for (Iterator<Map.Entry<String, Cookie>> it = mCookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> entry = it.next();
            if (entry.getValue().isExpired(date)) {
                it.remove();
                editor.remove(entry.getKey());
                cleared = true;
            }
        }
        editor.apply();
        return cleared;
    }

    @Override
    public void clear() {
        mCookies.clear();
        mCookiePrefs.edit().clear().apply();
    }

    private static String encodeCookie(Cookie cookie) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            json.put("version", cookie.getVersion());
            json.put("secure", cookie.isSecure());
            if (cookie.getExpiryDate() != null) {
                json.put("expiry", cookie.getExpiryDate().getTime());
            }
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    private static Cookie decodeCookie(String encoded) {
        try {
            JSONObject json = new JSONObject(encoded);
            BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value", null));
            cookie.setDomain(json.optString("domain", null));
            cookie.setPath(json.optString("path", null));
            cookie.setVersion(json.optInt("version"));
            cookie.setSecure(json.optBoolean("secure"));
            if (json.has("expiry")) {
                cookie.setExpiryDate(new Date(json.getLong("expiry")));
            }
            return cookie;
        } catch (JSONException e) {
            return null;
        }
    }
}
