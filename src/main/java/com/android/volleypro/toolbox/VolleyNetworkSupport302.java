package com.android.volleypro.toolbox;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;
import com.android.volleypro.NetworkResponseSupport302;
import com.qihoo.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.protocol.HTTP;

/**
 * 为了支持302跳转支持。
 */
public class VolleyNetworkSupport302 extends BasicNetwork {
	protected static final boolean DEBUG = VolleyLog.DEBUG;

	private static int SLOW_REQUEST_THRESHOLD_MS = 3000;

	/**
	 * Every sync 302 call constructs a new instance, so each gets its own 4096-byte pool rather
	 * than sharing one.
	 */
	private static int DEFAULT_POOL_SIZE = 4096;

	/**
	 * Creates a new network with the specified HTTP stack.
	 *
	 * @param httpStack HTTP stack to be used
	 */
	public VolleyNetworkSupport302(HttpStack httpStack) {
		// If a pool isn't passed in, then build a small default pool that will
		// give us a lot of
		// benefit and not use too much memory.
		this(httpStack, new ByteArrayPool(DEFAULT_POOL_SIZE));
	}

	/**
	 * Creates a new network with the specified HTTP stack and buffer pool.
	 *
	 * @param httpStack HTTP stack to be used
	 * @param pool      a buffer pool that improves GC performance in copy operations
	 */
	public VolleyNetworkSupport302(HttpStack httpStack, ByteArrayPool pool) {
		super(httpStack, pool);
	}

	@Override
	public NetworkResponse performRequest(Request<?> request) throws VolleyError {
		long requestStart = SystemClock.elapsedRealtime();
		try {
			try {
				// Gather headers.
				Map<String, String> headers = new HashMap<String, String>();
				addCacheHeaders(headers, request.getCacheEntry());
				// This is a process-wide system property, rewritten on every call, not a
				// per-request setting.
				System.setProperty("sun.net.http.allowRestrictedHeaders", "false");

				HttpResponse httpResponse = mHttpStack.performRequest(request, headers);

				StatusLine statusLine = httpResponse.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				Map<String, String> responseHeaders = convertHeaders(httpResponse.getAllHeaders());
				// Handle cache validation.
				if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
					Cache.Entry entry = request.getCacheEntry();
					if (entry == null) {
						// A 304 with no cache entry returns null data.
						return new NetworkResponseSupport302(HttpStatus.SC_NOT_MODIFIED, null, responseHeaders, true, SystemClock.elapsedRealtime() - requestStart, null);
					}
					// A HTTP 304 response does not have all header fields. We
					// have to use the header fields
					// from the cache entry plus the new ones from the response.
					entry.responseHeaders.putAll(responseHeaders);
					return new NetworkResponseSupport302(HttpStatus.SC_NOT_MODIFIED, entry.data, entry.responseHeaders, true, SystemClock.elapsedRealtime() - requestStart, null);
				}
				long requestLifetime = SystemClock.elapsedRealtime() - requestStart;

				// 不读取响应体，HttpEntity交给调用方处理（包括302跳转）。
				if (statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_BAD_REQUEST) {
					if (statusCode >= HttpStatus.SC_MULTIPLE_CHOICES && statusCode < HttpStatus.SC_BAD_REQUEST && VolleyHurlStack.getInstance().isRedirectHttpVerifyPath(request.getUrl())) {
						return new NetworkResponseSupport302(statusCode, null, responseHeaders, false, SystemClock.elapsedRealtime() - requestStart, httpResponse.getEntity());
					} else {
						return new NetworkResponseSupport302(statusCode, null, responseHeaders, false, SystemClock.elapsedRealtime() - requestStart, httpResponse.getEntity());
					}
				} else {
					return new NetworkResponseSupport302(statusCode, null, responseHeaders, false, SystemClock.elapsedRealtime() - requestStart, httpResponse.getEntity());
				}
			} catch (SocketTimeoutException e) {
				Logger.error("VolleyUtils_Log", "SocketTimeoutException url = " + request.getUrl() + " e = " + e.getMessage());
				// Timeouts and other IOExceptions are only logged here; the outer catch turns them
				// into a null return.
				throw e;
			} catch (ConnectTimeoutException e) {
				Logger.error("VolleyUtils_Log", "ConnectTimeoutException url = " + request.getUrl() + " e = " + e.getMessage());
				throw e;
			} catch (MalformedURLException e) {
				Logger.error("VolleyUtils_Log", "MalformedURLException url = " + request.getUrl() + " e = " + e.getMessage());
				// Malformed URLs and unknown hosts become a synthetic 404 with null headers and a
				// null entity, unlike other failures, which return null.
				return new NetworkResponseSupport302(HttpStatus.SC_NOT_FOUND, null, null, false, SystemClock.elapsedRealtime() - requestStart, null);
			} catch (UnknownHostException e) {
				Logger.error("VolleyUtils_Log", "UnknownHostException url = " + request.getUrl() + " e = " + e.getMessage());
				return new NetworkResponseSupport302(HttpStatus.SC_NOT_FOUND, null, null, false, SystemClock.elapsedRealtime() - requestStart, null);
			} catch (IOException e) {
				Logger.error("VolleyUtils_Log", "IOException url = " + request.getUrl() + " e = " + e.getMessage());
				throw e;
			} catch (OutOfMemoryError e) {
				// OutOfMemoryError is an Error, so it escapes the outer catch (Exception) and
				// reaches the caller.
				Logger.debug("volley_oom", "oom url = " + request.getUrl());
				throw e;
			}
		} catch (Exception e) {
			// 除404外的异常都返回null。
			e.printStackTrace();
			return null;
		}
	}

	protected void logSlowRequests(long requestLifetime, Request<?> request, byte[] responseContents, StatusLine statusLine) {
		// With DEBUG off, only requests over 3000 ms are logged: 3001 ms is logged, 3000 ms is
		// not.
		if (DEBUG || requestLifetime > SLOW_REQUEST_THRESHOLD_MS) {
			Logger.debug("VolleyUtils_Log", String.format("HTTP response for request=<%s> [lifetime=%d], [size=%s], " +
							"[rc=%d], [retryCount=%s]",
					request, requestLifetime, responseContents != null ? responseContents.length : "null", statusLine.getStatusCode(), request.getRetryPolicy().getCurrentRetryCount()));
		}
	}

	protected static void attempHttpsRetry(HttpsRetryException httpsRetryException, Request<?> request) throws VolleyError {
		final String url = request.getUrl();
		String httpsUrl = null;
		if (!TextUtils.isEmpty(url) && url.startsWith("http://")) {
			httpsUrl = "https://" + url.substring("http://".length());
		}
		if (httpsUrl == null) {
			throw new RuntimeException("attempHttpsRetry httpsUrl null");
		} else {
			Log.e("AntiHijackInterceptor", "attempHttpsRetry " + httpsUrl);
		}
		final RetryPolicy retryPolicy = request.getRetryPolicy();
		try {
			// The retry budget is spent first; if it is exhausted, the VolleyError propagates and
			// the URL is left unchanged.
			retryPolicy.retry(new VolleyError(httpsRetryException));
		} catch (VolleyError volleyError) {
			throw volleyError;
		}
		VolleyUtils.setRequestUrl(request, httpsUrl);
	}

	/**
	 * Attempts to prepare the request for a retry. If there are no more attempts remaining in the request's retry policy, the retry policy's error is thrown.
	 *
	 * @param request The request to use.
	 */
	protected static void attemptRetryOnException(String logPrefix, Request<?> request, VolleyError exception) throws VolleyError {
		RetryPolicy retryPolicy = request.getRetryPolicy();
		// Read before retry(), because the policy may change the timeout; the markers record the
		// timeout of the attempt that failed.
		int oldTimeout = request.getTimeoutMs();
		try {
			retryPolicy.retry(exception);
		} catch (VolleyError e) {
			request.addMarker(String.format("%s-timeout-giveup [timeout=%s]", logPrefix, oldTimeout));
			throw e;
		}
		request.addMarker(String.format("%s-retry [timeout=%s]", logPrefix, oldTimeout));
	}

	/**
	 * Adds cache headers to the specified map.
	 *
	 * @param headers The map of headers to add to.
	 * @param entry   The cache entry to retrieve values from.
	 */
	public static void addCacheHeaders(Map<String, String> headers, Cache.Entry entry) {
		// If there's no cache entry, we're done.
		if (entry == null) {
			return;
		}

		if (entry.etag != null) {
			headers.put("If-None-Match", entry.etag);
		}

		// A zero or negative lastModified means no usable date, so no If-Modified-Since header is
		// sent. Otherwise the value is sent as an HTTP date in GMT.
		if (entry.lastModified > 0) {
			Date refTime = new Date(entry.lastModified);
			headers.put("If-Modified-Since", DateUtils.formatDate(refTime));
		}
	}

	@Override
	protected void logError(String what, String url, long start) {
		Logger.warn("VolleyUtils_Log", String.format("HTTP ERROR(%s) %d ms to fetch %s", what, (SystemClock.elapsedRealtime() - start), url));
	}

	/**
	 * Reads the contents of HttpEntity into a byte[].
	 */
	protected byte[] entityToBytes(HttpEntity entity, boolean gzip) throws IOException, ServerError {
		PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(mPool, (int) entity.getContentLength());
		byte[] buffer = null;
		try {
			InputStream in = entity.getContent();
			if (in == null) {
				throw new ServerError();
			}
			buffer = mPool.getBuf(1024);
			// Only the body is decompressed; the pooled 1024-byte buffer is reused for every read.
			if (gzip)
				in = new GZIPInputStream(in);
			if (in != null) {
				int count;
				while ((count = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, count);
				}
			}
			return bytes.toByteArray();
		} finally {
			try {
				try {
					// Close the InputStream and release the resources by
					// "consuming the content" if the connection is left open, e.g.,
					// in case of a 204 response.
					entity.consumeContent();
				} catch (AssertionError e) {
					// Only the "getsockname failed" assertion is downgraded to a logged
					// IOException; any other AssertionError still propagates out of the finally.
					if (isAndroidGetsocknameError(e)) {
						throw new IOException(e);
					} else {
						throw e;
					}
				}
			} catch (IOException e) {
				Logger.warn("VolleyUtils_Log", "Error occured when calling consumingContent");
			}
			// The buffer goes back to the pool on every exit path, including when the stream is
			// missing or a read fails.
			mPool.returnBuf(buffer);
			bytes.close();
		}
	}

	public static boolean isGZIP(HttpResponse httpResponse) {
		Header[] headers = httpResponse.getHeaders(HTTP.CONTENT_ENCODING);
		for (Header header : headers) {
			// Each Content-Encoding header must equal "gzip" exactly, ignoring case. A single
			// header such as "gzip, deflate" does not match.
			if (header.getValue().equalsIgnoreCase("gzip"))
				return true;
		}
		return false;
	}

	/**
	 * Check if the given AssertionError is caused by an Android "getsockname failed" error.
	 */
	public static boolean isAndroidGetsocknameError(AssertionError ae) {
		// Requires both a cause and a message; the same text with no cause returns false.
		return ae.getCause() != null && ae.getMessage() != null && ae.getMessage().contains("getsockname failed");
	}

	protected static Map<String, String> convertHeaders(Header[] headers) {
		// Case-insensitive keys make "content-type" find "Content-Type". For repeated headers,
		// such as two Set-Cookie lines, only the last value is kept.
		Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < headers.length; i++) {
			result.put(headers[i].getName(), headers[i].getValue());
		}
		return result;
	}
}
