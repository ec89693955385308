package com.qihoo.webview;

/**
 * Web页面回调接口
 * 
 */
public interface WebViewCallback {

    /**
     * 页面通用回调
     * 
     * @param cmd
     * @param subCmd
     * @param value
     * @param objValue
     * @return
     */
    public Object invoke(String cmd, String subCmd, String value,
            Object objValue);
}
