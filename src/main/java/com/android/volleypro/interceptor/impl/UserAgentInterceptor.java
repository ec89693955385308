/*
 * Sets a fixed User-Agent header on each request, and offers a helper that builds a browser-style
 * agent string from the device build and locale.
 */
package com.android.volleypro.interceptor.impl;

import android.R;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volleypro.interceptor.RequestInterceptor;

import java.util.Locale;
import java.util.Map;

public class UserAgentInterceptor implements RequestInterceptor {

	private static final String TAG = "UserAgentInterceptor";
	
	private String mUserAgent;

	public UserAgentInterceptor(String userAgent) {
		// An empty or null agent throws in debug builds; otherwise mUserAgent stays null and that
		// null is what each request puts.
		if (!TextUtils.isEmpty(userAgent)) {
			mUserAgent = userAgent;
		} else if (VolleyLog.DEBUG) {
			throw new RuntimeException(TAG + " userAgent is null");
		}
	}

	@Override
	public void onRequestInterceptor(Request request, Map<String, String> headers) {
		if (request == null) {
			throw new IllegalArgumentException("HttpURLConnection may not be null");
		}
		try {
			// Overwrites any User-Agent already in the map; a put that throws is logged, not
			// rethrown.
			headers.put("User-Agent", mUserAgent);
		} catch (Exception e) {
			VolleyLog.e(e, "onRequestInterceptor");
		}
	}

	/**
	 * Builds the system WebView-style user agent; falls back to the "http.agent" property on failure.
	 */
	public static String getDefaultUserAgent(Context context) {
		String result = "";
		try {

			Locale locale = context.getResources().getConfiguration().locale;

			// The built part is the release version, or 1.0 when empty; then the lowercased
			// language and country joined by a dash; then the model only when the codename is REL;
			// and then " Build/" with the build id.
			StringBuffer buffer = new StringBuffer();
			final String version = Build.VERSION.RELEASE;
			if (version.length() > 0) {
				buffer.append(version);
			} else {
				// default to "1.0"
				buffer.append("1.0");
			}
			buffer.append("; ");
			final String language = locale.getLanguage();
			if (language != null) {
				buffer.append(language.toLowerCase());
				final String country = locale.getCountry();
				if (country != null) {
					buffer.append("-");
					buffer.append(country.toLowerCase());
				}
			} else {
				// default to "en"
				buffer.append("en");
			}
			// add the model for the release build
			if ("REL".equals(Build.VERSION.CODENAME)) {
				final String model = Build.MODEL;
				if (model.length() > 0) {
					buffer.append("; ");
					buffer.append(model);
				}
			}
			final String id = Build.ID;
			if (id.length() > 0) {
				buffer.append(" Build/");
				buffer.append(id);
			}
			// The platform's web_user_agent string resource is found by name and used as a format;
			// before Ice Cream Sandwich it takes the built part alone, and later it also takes the
			// web_user_agent_target_content string.
			final String base = context.getResources().getText(
					Resources.getSystem().getIdentifier("web_user_agent", R.string.class.getSimpleName(), "android"))
					.toString();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				result = String.format(base, buffer);
			} else {
				final String mobile = context.getResources()
						.getText(
								Resources.getSystem().getIdentifier("web_user_agent_target_content",
										R.string.class.getSimpleName(), "android")).toString();
				result = String.format(base, buffer, mobile);
			}
		} catch (Exception e) {
			if (VolleyLog.DEBUG) {
				VolleyLog.e(e, "getDefaultUserAgent");
			}
			// Any Exception or Error, such as a resource name that is not found, falls back to the
			// http.agent system property, which may be null.
			result = System.getProperty("http.agent");
		} catch (Error e) {
			if (VolleyLog.DEBUG) {
				VolleyLog.e(e, "getDefaultUserAgent");
			}
			result = System.getProperty("http.agent");
		}
		if (VolleyLog.DEBUG) {
			VolleyLog.d("getDefaultUserAgent.result = " + result);
		}
		return result;
	}
}
