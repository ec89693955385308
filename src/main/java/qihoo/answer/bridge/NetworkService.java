/*
 * Exposes Volley networking to other processes through a binder stub: request() routes each method
 * string to an async, force-cache, cancel or cancel-all handler, and each handler reads its
 * arguments from a Bundle. The send handlers build a Volley request, tag it with the callback plus
 * KEY_REQUEST_TAG, store it in the requests map under the callback plus key_mark, and queue it on
 * one of two VolleyHttpClient queues. Results never come back as the return value. Each listener
 * builds a Bundle with key_mark, key_success and key_result, hands it to CallbackDispatcher under
 * the caller's callback, then drops its map entry.
 */
package qihoo.answer.bridge;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volleypro.toolbox.ForceCacheJsonObjectRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.android.volleypro.toolbox.VolleyUtils;
import com.qihoo.appstore.request.MultipartRequest;
import com.qihoo.appstore.request.Part;
import com.qihoo.appstore.request.StringPart;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo360.appstore.aidl.RequestWrapper;
import qihoo.answer.callback.CallbackDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley 代理，对外提供网络API的设计
 */
public class NetworkService extends RequestWrapper.Stub {

    /**
     * Holds live requests keyed by makeKey(callback, mark), so cancel() can find one by its mark.
     * Entries are added before queueing and removed by the listeners or by cancellation. The map
     * is concurrent because binder calls and response listeners may reach it from different
     * threads, and cancelByTag removes entries while iterating over it.
     */
    private Map<String, Request> requests = new ConcurrentHashMap<>();

    public NetworkService() {
    }

    /**
     * 统一将请求分发成方法进行处理，同时在进行方法分发之前，给Bundle设置ClassLoader
     *
     * @param method   调用请求方法
     * @param callback 业务侧进行设置的请求回调标识
     * @param params   请求附带的其他参数
     */
    @Override
    public Bundle request(String method, String callback, Bundle params) throws RemoteException {
        // An empty or null method, or any name not in the switch, falls through to an empty
        // Bundle.
        if (!TextUtils.isEmpty(method)) {

            BundleHelper.applyClassLoader(params);

            switch (method) {
                case "METHOD_ASYNC_REQUEST":
                    return asyncRequest(callback, params);
                case "METHOD_SYNC_REQUEST":
                    return syncRequest(params);
                case "METHOD_CANCEL":
                    return cancel(callback, params);
                case "METHOD_CANCEL_ALL":
                    return cancelAll2(callback, params);
                case "METHOD_ASYNC_FORCE_CACHE_REQUEST":
                    return forceCacheRequest(callback, params);
            }
        }
        return new Bundle();
    }

    /**
     * 网络请求
     *
     * @param callback 回调标识
     */
    public Bundle asyncRequest(String callback, Bundle params) {
        // Without a callback the result could not be routed back, so nothing is sent. The empty
        // Bundle is the same reply a successful enqueue gets, so callers cannot tell the two cases
        // apart from the return value.
        if (TextUtils.isEmpty(callback)) {
            return new Bundle();
        }

        if (params == null) {
            return new Bundle();
        }

        String requestUrl = params.getString("KEY_REQUEST_URL");

        // Missing keys read as 0, so requests sent without KEY_REQUEST_TAG or key_mark share a tag
        // or map key with others from the same callback.
        int requestTag = params.getInt("KEY_REQUEST_TAG");

        long mark = params.getLong("key_mark");

        // Optional parameter names handed to buildCacheKey; null keeps Volley's default cache key.
        String[] cacheKeyFilters = params.getStringArray("KEY_FILTER_CACHE_KEYS");

        // Optional "name:value" strings that parseHeaders turns into the request headers.
        String[] headerExt = params.getStringArray("KEY_HEADER_EXT");

        Request request = createRequest(requestUrl, callback, requestTag, mark, params, cacheKeyFilters, headerExt);

        // Caching stays on unless use_cache is explicitly set to false.
        boolean useCache = params == null ? true : params.getBoolean("use_cache", true);

        request.setShouldCache(useCache);

        // Both keys come from the same helper. The tag groups requests for cancelAll2 by callback
        // and KEY_REQUEST_TAG, while the map key singles out one request by callback and key_mark.
        // For example, callback "home" with tag 7 and mark 1001 gives tag "home7" and key
        // "home1001".
        String sTag = makeKey(callback, requestTag);
        String sKey = makeKey(callback, mark);

        request.setTag(sTag);

        // The request is stored before queueing, so a response delivered quickly, for example from
        // cache, finds the entry to remove; storing it afterwards could leave a stale entry. A
        // second request with the same callback and mark replaces the earlier entry, so cancel()
        // then reaches only the newer one.
        requests.put(sKey, request);

        addToQueue2(request, params);

        return new Bundle();
    }

    /**
     * Chooses the request class from key_response_type: 1 is a JSON array, 2 a plain string, 3 a
     * multipart form, and 0, a missing key or any other value a JSON object. The same number is
     * echoed back as key_response_type in the result, so the receiver knows how to read
     * key_result.
     */
    private Request createRequest(String url, final String callback, final int requestTag, final long mark, Bundle params, final String[] cacheKeyFilters, final String[] headerExt) {
        Request request = null;
        int type = (params == null ? 0 : params.getInt("key_response_type", 0));
        switch (type) {
            default:
                request = createJsonObjectRequest(url, callback, requestTag, mark, cacheKeyFilters, headerExt);
                break;
            case 1:
                request = createJsonArrayRequest(url, callback, requestTag, mark, cacheKeyFilters, headerExt);
                break;
            case 2:
                request = createStringRequest(url, callback, requestTag, mark, cacheKeyFilters, headerExt);
                break;
            case 3:
                request = createMultipartRequest(url, callback, requestTag, mark, params, cacheKeyFilters, headerExt);
                break;
        }
        return request;
    }

    /**
     * Builds a JSON object request with a null body, which Volley sends as GET. On success the
     * JSON text goes back under key_result; on failure deliverError sends the message; both paths
     * then drop the map entry for this callback and mark. The overrides make the cache key follow
     * cacheKeyFilters and take the headers only from headerExt.
     */
    private Request createJsonObjectRequest(String url, final String callback, final int requestTag, final long mark, final String[] cacheKeyFilters, final String[] headerExt) {
        JsonObjectRequest request = new JsonObjectRequest(
                url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                Bundle result = newResultBundle(mark);
                result.putInt("key_response_type", 0);
                result.putBoolean("key_success", true);
                // A null body still reports success, just without key_result.
                if (response != null) {
                    result.putString("key_result", response.toString());
                }
                CallbackDispatcher.getInstance().dispatchRequest(callback, result);
                // Removal runs after dispatch. If the request was cancelled first, Volley does not
                // deliver it, and cancel() has already removed the entry itself.
                requests.remove(makeKey(callback, mark));
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                deliverError(error, callback, mark, 0);
                requests.remove(makeKey(callback, mark));
            }

        }) {
            @Override
            public String getCacheKey() {
                return buildCacheKey(super.getCacheKey(), cacheKeyFilters);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return parseHeaders(headerExt);
            }
        };
        return request;
    }

    /**
     * Turns each "key:value" string into a header, splitting only at the first colon:
     * "X-Time:12:30" gives key "X-Time" and value "12:30", and "A:" gives "A" with an empty value.
     * Strings without a colon are skipped, a later duplicate key overwrites an earlier one, and a
     * null or empty array yields an empty map. The returned map is the whole header set the
     * request reports.
     */
    private Map<String, String> parseHeaders(String[] headerExt) {
        Map<String, String> extParams = new HashMap<>();
        if (headerExt != null && headerExt.length > 0) {
            for (String pair : headerExt) {
                //key:value
                if (pair.contains(":")) {
                    String keyValue[] = pair.split(":", 2);
                    if (keyValue != null && keyValue.length > 1) {
                        extParams.put(keyValue[0], keyValue[1]);
                    }
                }
            }
        }
        return extParams;
    }

    /**
     * Same flow as the JSON object builder, but the body is parsed as a JSON array and results
     * carry type 1.
     */
    private Request createJsonArrayRequest(String url, final String callback, final int requestTag, final long mark, final String[] cacheKeyFilters, final String[] headerExt) {
        JsonArrayRequest request = new JsonArrayRequest(url
                , new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                handleResponse(response);
            }

            public void handleResponse(JSONArray response) {
                Bundle result = newResultBundle(mark);
                result.putInt("key_response_type", 1);
                result.putBoolean("key_success", true);
                if (response != null) {
                    result.putString("key_result", response.toString());
                }
                CallbackDispatcher.getInstance().dispatchRequest(callback, result);
                requests.remove(makeKey(callback, mark));
            }
        }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliverError(error, callback, mark, 1);
                requests.remove(makeKey(callback, mark));
            }
        }) {
            @Override
            public String getCacheKey() {
                return buildCacheKey(super.getCacheKey(), cacheKeyFilters);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return parseHeaders(headerExt);
            }
        };
        return request;
    }

    private Request createStringRequest(String url, final String callback, final int requestTag, final long mark, final String[] cacheKeyFilters, final String[] headerExt) {
        StringRequest request = new StringRequest(url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                Bundle result = newResultBundle(mark);
                result.putInt("key_response_type", 2);
                result.putBoolean("key_success", true);
                // An empty or null body is still reported as success but without key_result, so
                // receivers must treat a missing key_result as an empty reply.
                if (!TextUtils.isEmpty(response)) {
                    result.putString("key_result", response);
                }
                CallbackDispatcher.getInstance().dispatchRequest(callback, result);
                requests.remove(makeKey(callback, mark));
            }

        }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliverError(error, callback, mark, 2);
                requests.remove(makeKey(callback, mark));
            }
        }) {
            @Override
            public String getCacheKey() {
                return buildCacheKey(super.getCacheKey(), cacheKeyFilters);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return parseHeaders(headerExt);
            }
        };
        return request;
    }

    /**
     * Multipart variant with type 3. After the request is built, its form parts are added from the
     * JSON held in key_request_extra. params must be non-null here, which asyncRequest guarantees
     * with its early return.
     */
    private Request createMultipartRequest(String url, final String callback, final int requestTag, final long mark, Bundle params, final String[] cacheKeyFilters, final String[] headerExt) {
        MultipartRequest request = new MultipartRequest(
                url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                Bundle result = newResultBundle(mark);
                result.putInt("key_response_type", 3);
                result.putBoolean("key_success", true);
                if (!TextUtils.isEmpty(response)) {
                    result.putString("key_result", response);
                }
                CallbackDispatcher.getInstance().dispatchRequest(callback, result);
                requests.remove(makeKey(callback, mark));
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliverError(error, callback, mark, 3);
                requests.remove(makeKey(callback, mark));
            }
        }) {
            @Override
            public String getCacheKey() {
                return buildCacheKey(super.getCacheKey(), cacheKeyFilters);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return parseHeaders(headerExt);
            }
        };

        // A missing or empty key_request_extra yields no parts, and the request goes out with
        // none.
        String parts = params.getString("key_request_extra");

        List<Part> list = parseParts(parts);
        if (list != null && list.size() > 0) {
            Iterator<Part> iterator = list.iterator();
            while (iterator.hasNext()) {
                Part part = iterator.next();
                request.addPart(part);
            }
        }
        return request;
    }

    /**
     * Reads a JSON array of part descriptions. Each element is taken as a string and parsed again
     * as an object, so elements may be objects or strings holding JSON. Only partType "string"
     * becomes a StringPart; other types and unparsable elements are skipped, and missing fields
     * read as "". For example, [{"partType":"string","name":"q","value":"apk","charset":"UTF-8"}]
     * yields one StringPart named q. If the array itself cannot be parsed, the error is printed
     * and an empty list is returned.
     */
    private List<Part> parseParts(String json) {
        List<Part> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }

        JSONArray partList = null;
        try {
            partList = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (partList != null) {
            int count = partList.length();
            for (int i = 0; i < count; i++) {
                String item = partList.optString(i);
                JSONObject part = null;
                try {
                    part = new JSONObject(item);
                } catch (Exception e1) {
                }
                if (part != null) {
                    String partType = part.optString("partType");
                    String name = part.optString("name");
                    String value = part.optString("value");
                    String charset = part.optString("charset");

                    if ("string".equals(partType)) {
                        list.add(new StringPart(name, value, charset));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Starts from Volley's default cache key and returns it unchanged when there are no filters.
     * Otherwise the key is whatever VolleyUtils.removeParams derives from that key and the filter
     * names.
     */
    private String buildCacheKey(String url, String[] cacheKeyFilters) {
        String cacheKey = url;
        if (cacheKeyFilters != null) {
            cacheKey = VolleyUtils.removeParams(url, cacheKeyFilters);
        }
        return cacheKey;
    }

    /**
     * Shared failure path for the four typed builders. The Bundle matches a success reply except
     * that key_success is false and key_result holds the error message, which may be null. It does
     * not touch the requests map; each caller removes its own entry afterwards.
     */
    private void deliverError(VolleyError error, final String callback, final long mark, int requestType) {
        Bundle result = newResultBundle(mark);
        result.putInt("key_response_type", requestType);
        result.putBoolean("key_success", false);
        if (error != null) {
            result.putString("key_result", error.getMessage());
        }
        CallbackDispatcher.getInstance().dispatchRequest(callback, result);
    }

    /**
     * 强制缓存请求
     */
    public Bundle forceCacheRequest(String callback, Bundle params) {
        if (TextUtils.isEmpty(callback)) {
            return new Bundle();
        }

        if (params == null) {
            return new Bundle();
        }

        String requestUrl = params.getString("KEY_REQUEST_URL");

        int requestTag = params.getInt("KEY_REQUEST_TAG");

        long mark = params.getLong("key_mark");

        // key_priority defaults to 3, which toPriority maps to HIGH.
        Request.Priority priority = toPriority(params.getInt("key_priority", 3));

        boolean useCache = params == null ? true : params.getBoolean("use_cache", true);

        // Unlike in asyncRequest, null filters are replaced by UrlBuilder.queryParamNames below
        // rather than passed on as null.
        String[] cacheKeyFilters = params.getStringArray("KEY_FILTER_CACHE_KEYS");

        // The listener receives a pair: the first value goes back as key_from_cache and the second
        // is the JSON body. No key_response_type is set on this path, and KEY_HEADER_EXT is not
        // read here.
        ForceCacheJsonObjectRequest request = new ForceCacheJsonObjectRequest(requestUrl, priority,
                null, new Response.Listener<Pair<Boolean, JSONObject>>() {
            @Override
            public void onResponse(Pair<Boolean, JSONObject> booleanJSONObjectPair) {
                handleResponse(booleanJSONObjectPair);
            }

            public void handleResponse(Pair<Boolean, JSONObject> booleanJSONObjectPair) {
                boolean fromCache = booleanJSONObjectPair.first;
                Bundle result = newResultBundle(mark);
                result.putBoolean("key_from_cache", fromCache);
                if (booleanJSONObjectPair.second != null) {
                    result.putString("key_result", booleanJSONObjectPair.second.toString());
                }
                result.putBoolean("key_success", true);
                CallbackDispatcher.getInstance().dispatchRequest(callback, result);
                requests.remove(makeKey(callback, mark));
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure Bundle carries key_mark, key_success false and the message, but
                // neither key_response_type nor key_from_cache.
                Bundle result = newResultBundle(mark);
                result.putBoolean("key_success", false);
                if (error != null) {
                    result.putString("key_result", error.getMessage());
                }
                CallbackDispatcher.getInstance().dispatchRequest(callback, result);
                requests.remove(makeKey(callback, mark));
            }
        }, cacheKeyFilters == null ? UrlBuilder.queryParamNames : cacheKeyFilters // 如果参数为null那么使用默认的参数进行剔除
        );

        request.setShouldCache(useCache);

        String sTag = makeKey(callback, requestTag);
        String sKey = makeKey(callback, mark);

        // Stored in the map before queueing, for the same reason as in asyncRequest.
        requests.put(sKey, request);

        request.setTag(sTag);

        addToQueue2(request, params);

        return new Bundle();
    }

    /**
     * Every result starts with the caller's key_mark, so the receiver can match it to the request
     * it sent when many requests share one callback.
     */
    private Bundle newResultBundle(long mark) {
        Bundle bundle = new Bundle();
        bundle.putLong("key_mark", mark);
        return bundle;
    }

    /**
     * Joins the callback and the number with no separator; an int tag is widened to long, so
     * callback "c" with 5 gives "c5". Both tags and map keys are built here.
     */
    private String makeKey(String callback, long mark) {
        return new StringBuilder(callback).append(mark).toString();
    }

    /**
     * Maps 1 to LOW, 2 to NORMAL, 3 to HIGH and 4 to IMMEDIATE; any other value, such as 0, stays
     * HIGH.
     */
    private Request.Priority toPriority(int value) {
        Request.Priority priority = Request.Priority.HIGH;
        switch (value) {
            case 1:
                priority = Request.Priority.LOW;
                break;
            case 2:
                priority = Request.Priority.NORMAL;
                break;
            case 3:
                priority = Request.Priority.HIGH;
                break;
            case 4:
                priority = Request.Priority.IMMEDIATE;
                break;
        }
        return priority;
    }

    public Bundle syncRequest(Bundle params) throws RemoteException {
        return new Bundle();
    }

    /**
     * Cancels by tag rather than by mark. It rebuilds the callback plus KEY_REQUEST_TAG string
     * that asyncRequest set as the tag and cancels it on both client queues, since the request
     * could sit on either. It then drops the matching map entries and returns a copy of params, or
     * an empty Bundle when params is null.
     */
    public Bundle cancelAll2(String callKey, Bundle params) throws RemoteException {
        if (!TextUtils.isEmpty(callKey) && params != null) {
            int requestTag = params.getInt("KEY_REQUEST_TAG");
            String sTag = makeKey(callKey, requestTag);
            VolleyHttpClient.getInstance().cancelAll(sTag);
            VolleyHttpClient.getInstanceForLess().cancelAll(sTag);
            // Cancelled requests do not run their listeners, so this is what clears their map
            // entries.
            cancelByTag(sTag);
        }
        return params == null ? new Bundle() : new Bundle(params);
    }

    /**
     * Finds one request by callback and key_mark, removes it from the map and cancels it. An
     * unknown or already finished request makes this a no-op, and a missing key_mark reads as 0.
     */
    public Bundle cancel(String callback, Bundle params) throws RemoteException {
        if (!TextUtils.isEmpty(callback) && params != null) {
            long mark = params.getLong("key_mark");
            String sKey = makeKey(callback, mark);
            Request request = requests.remove(sKey);
            if (request != null) {
                request.cancel();
            }
        }
        return new Bundle();
    }

    /**
     * Walks the map and removes, through the iterator, every entry whose request tag equals
     * tagKey. The concurrent map's iterator allows this without ConcurrentModificationException,
     * even while listeners remove other entries.
     */
    private void cancelByTag(String tagKey) {
        if (!TextUtils.isEmpty(tagKey) && requests != null) {
            Iterator<Map.Entry<String, Request>> iterator = requests.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Request> entry = iterator.next();
                Request request = entry.getValue();
                if (request != null) {
                    Object curTag = request.getTag();
                    if (curTag != null && curTag instanceof String && TextUtils.equals((String) curTag, tagKey)) {
                        iterator.remove();
                    }
                }
            }
        }
    }


    /**
     * KEY_QUEUE_TYPE 0, or a missing key, uses VolleyHttpClient.getInstance(), and 1 uses
     * getInstanceForLess(); any other value queues nothing.
     */
    private void addToQueue2(Request request, Bundle params) {
        if (request != null && params != null) {
            int queueType = params.getInt("KEY_QUEUE_TYPE", 0);
            switch (queueType) {
                case 0:
                    VolleyHttpClient.getInstance().addToQueue(request);
                    break;
                case 1:
                    VolleyHttpClient.getInstanceForLess().addToQueue(request);
                    break;
            }
        }
    }
}
