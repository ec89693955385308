package com.android.volleypro.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A GET whose reply is not read by anyone (stat pings); it is never cached.
 */
public class NoNeedResponseRequest extends Request<Object> {

    public NoNeedResponseRequest(String url) {
        super(Method.GET, url, null);
        setShouldCache(false);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, null);
    }

    @Override
    protected void deliverResponse(Object response) {
    }
}
