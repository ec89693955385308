/*
 * Attaches stored cookies to outgoing request headers and stores cookies from response headers,
 * using Apache HttpClient's cookie matching and parsing without an HttpClient. The constructor
 * builds a shared HttpContext that holds the given CookieStore and a spec registry containing only
 * the best-match spec. The request side reads both back, picks the cookies that match the
 * request's host, port and path, and writes Cookie headers. It then records the spec and origin it
 * used, per thread and in the shared context. The response side needs that step to have run first,
 * because without a recorded spec or origin, Set-Cookie headers are ignored.
 */
package com.android.volleypro.interceptor.impl;

import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volleypro.interceptor.RequestInterceptor;
import com.android.volleypro.interceptor.ResponseInterceptor;
import com.android.volleypro.interceptor.ResponseInterceptorUserData;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecRegistry;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BestMatchSpecFactory;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicListHeaderIterator;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class CookiesInterceptor implements RequestInterceptor, ResponseInterceptor {

	private static final String TAG = "CookiesInterceptor";
	
	/**
	 * Built only to hold the http/https scheme registry, which the request side reads to resolve
	 * default ports.
	 */
	private ThreadSafeClientConnManager mClientConnectionManager;
	private CookieStore mCookieStore;
	private HttpContext mHttpContext;
	private HttpParams mHttpParams;
	/**
	 * Per-thread copies of the last request's spec and origin, so a response handled on the thread
	 * that sent its request is parsed against that request rather than against whichever request
	 * last wrote the shared context.
	 */
	private final ThreadLocal<CookieSpec> mLastCookieSpec = new ThreadLocal<CookieSpec>();
	private final ThreadLocal<CookieOrigin> mLastCookieOrigin = new ThreadLocal<CookieOrigin>();

	public CookiesInterceptor(CookieStore cookiestore) {
		// With a null store every field stays null; debug builds throw at once, otherwise later
		// request calls throw at the context null check and response calls do nothing.
		if (cookiestore != null) {
			mCookieStore = cookiestore;
			mHttpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setTcpNoDelay(mHttpParams, true);
			HttpClientParams.setCookiePolicy(mHttpParams, CookiePolicy.BEST_MATCH);
			mClientConnectionManager = new ThreadSafeClientConnManager(mHttpParams, getDefaultSchemeRegistry(80, 443));
			mHttpContext = new SyncBasicHttpContext(new BasicHttpContext());
			// Both interceptor methods read these attribute keys back, so the keys must stay in
			// step.
			mHttpContext.setAttribute("http.cookie-store", mCookieStore);
			CookieSpecRegistry cookiespecregistry = new CookieSpecRegistry();
			cookiespecregistry.register(CookiePolicy.BEST_MATCH, new BestMatchSpecFactory());
			mHttpContext.setAttribute("http.cookiespec-registry", cookiespecregistry);
		} else if (VolleyLog.DEBUG) {
			throw new RuntimeException("CookiesInterceptor mCookieStore == null");
		}
	}

	private SchemeRegistry getDefaultSchemeRegistry(int httpPort, int httpsPort) {
		int defaultPortHttp = httpPort;
		int defaultPortHttps = httpsPort;
		// Ports below 1 fall back to 80 and 443; the constructor already passes those values, so
		// the fallback only matters for other callers.
		if (defaultPortHttp < 1) {
			defaultPortHttp = 80;
		}
		if (defaultPortHttps < 1) {
			defaultPortHttps = 443;
		}
		SSLSocketFactory sslsocketfactory = SSLSocketFactory.getSocketFactory();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), defaultPortHttp));
		schemeRegistry.register(new Scheme("https", sslsocketfactory, defaultPortHttps));
		return schemeRegistry;
	}

    
    @Override
    public void onRequestInterceptor(Request request, Map<String, String> headers) {
        onRequestInterceptor(request.getUrl(), headers);
    }

	/**
	 * Throws on a null url or a missing context; an unparsable url throws in debug builds,
	 * otherwise it logs and returns with no headers added and nothing recorded for the response.
	 */
	public void onRequestInterceptor(String url, Map<String, String> headers) {
		String requestUri = url;
		if (requestUri == null) {
			throw new IllegalArgumentException("url may not be null");
		}
		HttpContext httpContext = mHttpContext;
		if (httpContext == null) {
			throw new IllegalArgumentException("HTTP context may not be null");
		}
		CookieStore cookiestore = (CookieStore) httpContext.getAttribute("http.cookie-store");
		if (cookiestore != null) {
			CookieSpecRegistry cookiespecregistry = (CookieSpecRegistry) httpContext
					.getAttribute("http.cookiespec-registry");
			if (cookiespecregistry != null) {
				String cookiePolicy = HttpClientParams.getCookiePolicy(mHttpParams);
				
				URL urlObject = null;
				try {
					urlObject = new URL(requestUri);
				} catch (Exception e) {
					if (VolleyLog.DEBUG) {
						throw new RuntimeException("request.getUrl() is worry, url = " + requestUri);
					} else {
						VolleyLog.e(TAG, "request.getUrl() is worry, url = " + requestUri);
						return;
					}
				}
				int port = urlObject.getPort();
				if (port < 0) {
					SchemeRegistry sr = mClientConnectionManager.getSchemeRegistry();
					Scheme scheme = sr.getScheme(urlObject.getProtocol());
					port = scheme.getDefaultPort();
				}
				URL requestUrl = null;
				try {
					requestUrl = new URL(requestUri);
				} catch (Exception e) {}
				
				String hostName = requestUrl == null ? urlObject.getHost() : requestUrl.getHost();

				// The origin is always built with secure set to false, whatever the url's scheme.
				CookieOrigin cookieorigin = new CookieOrigin(hostName, port, urlObject.getPath(), false);
				CookieSpec cookiespec = cookiespecregistry.getCookieSpec(cookiePolicy, mHttpParams);
				// Matching runs on a sorted copy, so the store itself is not reordered.
				List<Cookie> postCookies = new ArrayList<Cookie>(cookiestore.getCookies());
				sortRawCookiesList(postCookies);
				List<Cookie> matchedCookies = new ArrayList<Cookie>();
				HashMap<String, Cookie> matchedCookieKeys = new HashMap<String, Cookie>();
				Iterator<Cookie> it = postCookies.iterator();
				while (it.hasNext()) {
					Cookie cookie = (Cookie) it.next();
					if (cookiespec.match(cookie, cookieorigin)) {
						// Only the first matching cookie of each name is kept, which after the
						// sort is the one with the shortest domain; for example, with sid set on
						// .example.com and a.example.com, only the .example.com one is sent.
						if (!matchedCookieKeys.containsKey(cookie.getName())) {
							matchedCookies.add(cookie);
							matchedCookieKeys.put(cookie.getName(), cookie);
						}
					}
				}

				if (!matchedCookies.isEmpty()) {
					// Headers are put into the map by name, so if formatting yields several
					// headers with the same name, only the last one survives; a put that throws is
					// ignored.
					List<Header> matchedHeaders = cookiespec.formatCookies(matchedCookies);
					Iterator<Header> iterator = matchedHeaders.iterator();
					while (iterator.hasNext()) {
						Header header = iterator.next();
						try {
							headers.put(header.getName(), header.getValue());
						} catch (Exception e) {}
					}
	
					// When the spec's version is above zero and any matched cookie has a different
					// version, for example spec version 1 with a version 0 cookie, the spec's
					// version header is added too.
					int vers = cookiespec.getVersion();
					boolean flag4 = false;
					if (vers > 0) {
						Iterator<Cookie> versionIterator = matchedCookies.iterator();
						while (versionIterator.hasNext()) {
							Cookie cookie = versionIterator.next();
							if (vers != cookie.getVersion()) {
								flag4 = true;
								break;
							}
						}
	
						if (flag4) {
							Header versionHeader = cookiespec.getVersionHeader();
							if (versionHeader != null) {
								try {
									headers.put(versionHeader.getName(), versionHeader.getValue());
								} catch (Exception e) {}
							}
						}
					}
				}
	
				// These values are saved for the response side. A response is parsed with the spec
				// and origin of the most recent request handled on the same thread, or else of the
				// most recent request handled by this instance.
				httpContext.setAttribute("http.cookie-spec", cookiespec);
				// Written even when no cookie matched, so the response side still has an origin
				// for cookies the server sets.
				httpContext.setAttribute("http.cookie-origin", cookieorigin);
				mLastCookieSpec.set(cookiespec);
				mLastCookieOrigin.set(cookieorigin);
				
				VolleyLog.d("ConnectInterceptor", "removeProccessedURL " + requestUri.toString());
			}
		}
	}

    @Override
    public void onResponseInterceptor(Request request, HttpResponse httpResponse, Map<String, String> responseHeaders,
            byte[] rawResponseBody, ResponseInterceptorUserData userData) {
        // A missing userData counts as a normal call, while a call flagged isCallFromFinally is
        // skipped.
        if (request == null || httpResponse == null || responseHeaders == null) {
            return;
        }
        if (userData == null || (userData != null && !userData.isCallFromFinally)) {
            onResponseInterceptor(responseHeaders);
        }
    }


	/**
	 * 只处理responseHeaders中的Set-Cookie / Set-Cookie2, 使用上一次请求时保存的cookie-spec和cookie-origin
	 */
	@SuppressWarnings("deprecation")
	public void onResponseInterceptor(Map<String, String> responseHeaders) {
		// Spec and origin come from this thread's last request if one is set, otherwise from the
		// shared context, that is, the last request seen on any thread; with neither, the headers
		// are ignored.
		HttpContext httpContext = mHttpContext;
		if (httpContext == null) {
			if (VolleyLog.DEBUG)
				throw new IllegalArgumentException("HTTP context may not be null");
		} else {
			CookieStore cookiestore = (CookieStore) httpContext.getAttribute("http.cookie-store");
			if (cookiestore != null) {
				CookieSpec cookiespec = mLastCookieSpec.get() != null ? mLastCookieSpec.get()
						: (CookieSpec) httpContext.getAttribute("http.cookie-spec");
				if (cookiespec != null) {
					CookieOrigin cookieorigin = mLastCookieOrigin.get() != null ? mLastCookieOrigin.get()
							: (CookieOrigin) httpContext.getAttribute("http.cookie-origin");
					if (cookieorigin != null) {
						// The map holds one value per header name, so a single Set-Cookie header
						// is rebuilt from it and parsed.
						if (responseHeaders.containsKey("Set-Cookie")) {
							String setCookie = responseHeaders.get("Set-Cookie");
							List<Header> hs = new ArrayList<Header>();
							hs.add(new BasicHeader("Set-Cookie", setCookie));
							processCookies(new BasicListHeaderIterator(hs, "Set-Cookie"), cookiespec, cookieorigin,
									cookiestore);
						}
						// Set-Cookie2 is read only when the spec's version is above zero.
						if (responseHeaders.containsKey("Set-Cookie2") && cookiespec.getVersion() > 0) {
							String setCookie2 = responseHeaders.get("Set-Cookie2");
							List<Header> hs = new ArrayList<Header>();
							hs.add(new BasicHeader("Set-Cookie2", setCookie2));
							processCookies(new BasicListHeaderIterator(hs, "Set-Cookie2"), cookiespec, cookieorigin,
									cookiestore);
						}
					}
				}
			}
		}
	}

	/**
	 * Each header is parsed and each cookie is validated against the origin before it is added to
	 * the store; a header that fails parsing is skipped whole, while a cookie that fails
	 * validation is dropped alone and the rest are still stored.
	 */
	private void processCookies(HeaderIterator headerIterator, CookieSpec cookiespec, CookieOrigin cookieorigin,
			CookieStore cookiestore) {
		while (headerIterator.hasNext()) {
			Header header = headerIterator.nextHeader();
			try {
				List<Cookie> cookies = cookiespec.parse(header, cookieorigin);
				Iterator<Cookie> iterator = cookies.iterator();
				while (iterator.hasNext()) {
					Cookie cookie = iterator.next();
					try {
						cookiespec.validate(cookie, cookieorigin);
						cookiestore.addCookie(cookie);
					} catch (MalformedCookieException malformedcookieexception1) {
					}
				}
			} catch (MalformedCookieException malformedcookieexception) {
			}
		}
	}

	/**
	 * 将域名是另一cookie域名后缀的cookie排到前面, 同名cookie以先匹配到的为准
	 */
	private void sortRawCookiesList(List<Cookie> src) {
		// Orders cookies by domain length, shorter first, so a domain that is a suffix of another,
		// e.g. ".example.com", sorts before "a.example.com".
		Collections.sort(src, new Comparator<Cookie>() {
			@Override
			public int compare(Cookie lhs, Cookie rhs) {
				int lhsLength = lhs.getDomain().length();
				int rhsLength = rhs.getDomain().length();
				// Equal lengths return 0, and Collections.sort is stable, so such cookies keep the
				// store's order; for example, domain lengths 12 and 16 give -1.
				return lhsLength < rhsLength ? -1 : (lhsLength == rhsLength ? 0 : 1);
			}
		});
	}
}
