/*
 * Builds configured HttpURLConnection objects and uses them for a simple GET that returns the body
 * as text. openConnection parses the address and routes through the preferred carrier APN proxy
 * when the device is not on Wi-Fi. It then installs a TLS socket factory on HTTPS connections and
 * sets the method, direction flags and 15-second timeouts. It returns null on a bad URL, a failed
 * open or a rejected method, and leaves connecting to the caller, as fetchText does.
 */
package com.qihoo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpConnector {
    public static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Any exception, including one caused by a null context, reports false instead of propagating.
     */
    public static boolean isWifiConnected(Context appContext) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static HttpURLConnection openConnection(Context context, String address, String requestMethod) {
        HttpURLConnection urlConnection = null;
        URL url = null;
        try {
            url = new URL(address);
        } catch (Exception e) {
            return null;
        }

        boolean isConnectedWifi = isWifiConnected(context);
        // A null context skips the APN lookup; isWifiConnected has already returned false for it.
        if (context != null && !isConnectedWifi) {
            // Use the carrier APN proxy when not on Wi-Fi
            Cursor c = null;
            try {
                c = context.getContentResolver().query(preferApnUri, null, null, null, null);
                if (c != null && c.moveToFirst()) {
                    String proxy = c.getString(c.getColumnIndex("proxy"));
                    if (proxy != null && proxy.trim().length() > 0) {
                        // Only the proxy host is read from the APN row; the port is fixed at 80.
                        urlConnection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy, 80)));
                    }
                }
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // Reached with no connection when on Wi-Fi, without a context, or when the APN row had no
        // usable proxy or the lookup threw.
        if (urlConnection == null) {
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                return null;
            }
        }

        if (urlConnection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) urlConnection;
            SSLSocketFactory factory = createSocketFactory();
            if (factory != null) {
                httpsConn.setSSLSocketFactory(factory);
            }
        }

        try {
            urlConnection.setRequestMethod(requestMethod);
        } catch (ProtocolException e) {
            // An unsupported method name closes the connection and yields null.
            IoUtils.closeQuietly(urlConnection);
            return null;
        }

        // Only GET and POST set the direction flags; any other method keeps the connection
        // defaults.
        if ("GET".equalsIgnoreCase(requestMethod)) {
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
        } else if ("POST".equalsIgnoreCase(requestMethod)) {
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
        }

        urlConnection.setConnectTimeout(15000);
        urlConnection.setReadTimeout(15000);
        return urlConnection;
    }

    private static SSLSocketFactory createSocketFactory() {
        SSLSocketFactory factory = null;

        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null arguments make the context use the default key managers, trust managers and
            // random source; any failure leaves the factory null, and the connection then keeps
            // its own.
            sslcontext.init(null, null, null);
            factory = sslcontext.getSocketFactory();
        } catch (Exception e) {
        }

        return factory;
    }

    public static String fetchText(Context context, String url) {
        String result = null;
        HttpURLConnection urlConn = null;
        InputStream is = null;

        try {
            urlConn = openConnection(context, url, "GET");

            // If openConnection returned null, this call throws, and the catch turns that into a
            // null result like any other failure.
            urlConn.connect();
            // A status other than 200 is turned into an exception so it falls through to the same
            // null result.
            if (HttpURLConnection.HTTP_OK != urlConn.getResponseCode()) {
                throw new RuntimeException();
            }

            is = urlConn.getInputStream();
            result = StreamUtils.readString(is);
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(urlConn);
        }

        return result;
    }
}
