package com.qihoo.feedback.net;

import com.android.volley.Response;
import com.qihoo.appstore.request.MultipartRequest;

/**
 * The feedback form post: a multipart POST of FormParam fields, answered with a JSON string.
 */
public class FeedbackRequest extends MultipartRequest {

    public FeedbackRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public void addParam(FormParam param) {
        addPart(param);
    }
}
