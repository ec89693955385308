package com.qihoo.appstore.request;

/**
 * A text field; an empty charset means UTF-8.
 */
public class StringPart extends AbstractPart {

    public StringPart(String name, String value, String charset) {
        super(name, value, "text/plain", charset == null || charset.length() == 0 ? "UTF-8" : charset);
    }
}
