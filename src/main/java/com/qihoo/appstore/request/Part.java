package com.qihoo.appstore.request;

/**
 * One field of a multipart/form-data body.
 */
public abstract class Part {
    public abstract String getName();

    public abstract String getValue();

    /**
     * The part's content type, e.g. "text/plain".
     */
    public abstract String getType();

    /**
     * The charset of the value.
     */
    public abstract String getDescription();
}
