package com.rallavel.lib.asocial.holder;

import com.rallavel.lib.asocial.auth.AuthListener;
import com.rallavel.lib.asocial.share.ShareCallback;

/**
 * 保存分享/登陆接口 用作各平台回调.
 * 
 */
public class ServiceHolder {

    /**
     * 保存授权登陆回调接口.
     * 
     */
    public static AuthListener auth = null;
    /**
     * 保存分享回调接口.
     * 
     */
    public static ShareCallback share = null;

}
