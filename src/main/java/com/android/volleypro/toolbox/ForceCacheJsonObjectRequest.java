package com.android.volleypro.toolbox;

import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON request whose reply is kept in the cache even when the server says not to
 * (ForceCacheReqeustInterceptor rewrites its Cache-Control). The listener gets the cached copy
 * first (first = true) and then the fresh one (first = false). The cache key leaves out the
 * parameters named in cacheKeyFilters.
 */
public class ForceCacheJsonObjectRequest extends JsonRequest<Pair<Boolean, JSONObject>> {
    private final Priority mPriority;
    private final String[] mCacheKeyFilters;
    private volatile boolean mFromCache = false;

    public ForceCacheJsonObjectRequest(String url, Priority priority, JSONObject jsonRequest,
            Response.Listener<Pair<Boolean, JSONObject>> listener, Response.ErrorListener errorListener, String[] cacheKeyFilters) {
        super(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
        mPriority = priority;
        mCacheKeyFilters = cacheKeyFilters;
    }

    @Override
    public Priority getPriority() {
        return mPriority != null ? mPriority : super.getPriority();
    }

    @Override
    public String getCacheKey() {
        return mCacheKeyFilters == null ? super.getCacheKey() : VolleyUtils.removeParams(getOriginUrl(), mCacheKeyFilters);
    }

    /**
     * The cache and network dispatchers mark the request just before parsing: "cache-hit..." for
     * the cached copy, "network-http-complete" for the fresh one.
     */
    @Override
    public void addMarker(String tag) {
        if (tag.startsWith("cache-hit")) {
            mFromCache = true;
        } else if ("network-http-complete".equals(tag)) {
            mFromCache = false;
        }
        super.addMarker(tag);
    }

    @Override
    protected Response<Pair<Boolean, JSONObject>> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new Pair<Boolean, JSONObject>(mFromCache, new JSONObject(jsonString)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (java.io.UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
