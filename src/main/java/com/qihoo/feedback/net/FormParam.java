package com.qihoo.feedback.net;

import com.qihoo.appstore.request.StringPart;

import java.io.UnsupportedEncodingException;

/**
 * One text field of the feedback form, sent as a multipart part in the given charset.
 */
public class FormParam extends StringPart {

    public FormParam(String key, String value, String charset) throws UnsupportedEncodingException {
        super(key, value, charset);
    }
}
