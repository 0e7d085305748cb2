/*
 * Builds the server addresses by appending fixed paths to the "server" setting, and builds the
 * parameter sets that those requests carry.
 */
package com.sollevik.dxmedication.app.constans;

import com.loopj.android.http.RequestParams;
import com.sollevik.dxmedication.application.MyApplication;

/**
 * 服务器接口；服务器地址来自设置 "server"
 */
public class HttpConstants {
    /**
     * This is read once, when the class is first used, so MyApplication.onCreate must have run by
     * then; otherwise getInstance() is null and class initialisation fails. No separator is added,
     * so the setting must end with a slash for "video/list" to join onto it correctly.
     */
    private static final String SERVER = MyApplication.getInstance().getProperty("server");
    /**
     * 视频列表
     */
    public static final String articlec = SERVER + "video/list";
    /**
     * 点赞
     */
    public static final String clicklike = SERVER + "video/like";

    /**
     * Builds parameters that carry a single "key".
     */
    public static RequestParams indexpic(String key) {
        RequestParams params = new RequestParams();
        params.put("key", key);
        return params;
    }

    /**
     * Builds parameters that carry an "appid" and an "id".
     */
    public static RequestParams kidexpertsco(String appId, String id) {
        RequestParams params = new RequestParams();
        params.put("appid", appId);
        params.put("id", id);
        return params;
    }
}
