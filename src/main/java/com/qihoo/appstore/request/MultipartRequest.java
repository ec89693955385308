/*
 * Sends a Volley POST whose body is a multipart entity built from the added parts, and hands the
 * decoded text response to a listener. Each addPart rebuilds the entity from the whole part list,
 * so parts must be added before Volley asks for the content type or body. getBody serialises the
 * current entity into bytes. parseNetworkResponse decodes the reply with the charset named in the
 * response headers, and deliverResponse forwards that string.
 */
package com.qihoo.appstore.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.qihoo.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * 网络多部分请求
 */
public class MultipartRequest extends Request<String> {

	private List<Part> parts = new ArrayList<Part>();
	/**
	 * Starts as an empty entity so that getBodyContentType and getBody still work when no part has
	 * been added.
	 */
	private MultipartEntity multipartBody = new MultipartEntity(new Part[0]);
	private Map<String, String> headers = new HashMap<String, String>();
	private final Response.Listener<String> mListener;

	public MultipartRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {

		super(Method.POST, url, errorListener);
		this.mListener = listener;
	}

	public void addPart(Part part) {

		parts.add(part);
		multipartBody = new MultipartEntity(parts.toArray(new Part[parts
				.size()])) {

			@Override
			protected byte[] getBoundaryBytes() {

				return EncodingUtils.getAsciiBytes("--"
						+ EncodingUtils.getAsciiString(super
								.getBoundaryBytes()));
			}
		};
	}

	@Override
	public String getBodyContentType() {

		return multipartBody.getContentType().getValue();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {

		// Returns the live map, which starts empty; this class never adds entries to it.
		return headers;
	}

	@Override
	public byte[] getBody() {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			multipartBody.writeTo(bos);
		} catch (IOException e) {

			// A write failure is printed only in debug builds and then fails the request
			// instead of sending a partial body.
			if (Logger.isDebug())
				e.printStackTrace();
			throw new IllegalStateException("Failed to write multipart body", e);
		}
		return bos.toByteArray();
	}

	@Override
	protected void deliverResponse(String response) {

        deliverToListener(response);
	}

	protected void deliverToListener(String response) {

		if (mListener != null) {

			mListener.onResponse(response);
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {

		String parsed;
		try {

			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {

			// Falls back to the platform default charset when the header names one the runtime
			// does not support.
			parsed = new String(response.data);
		}
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

}
