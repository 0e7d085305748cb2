/*
 * Gives a random UUID that identifies this installation, kept in the private "device" preferences.
 * The first call creates and saves one, and later calls, even after restarts, return the same text
 * until the app's data is cleared.
 */
package com.sollevik.dxmedication.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备信息：本机安装的应用标识，首次使用时生成并保存
 */
public class DeviceUtil {
    private final SharedPreferences preferences;

    private DeviceUtil(Context context) {
        preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
    }

    public static DeviceUtil getInstance(Context context) {
        // Every call returns a new wrapper that holds only the preferences handle.
        return new DeviceUtil(context);
    }

    public String getAppId() {
        String appId = preferences.getString("appid", null);
        if (appId == null) {
            appId = UUID.randomUUID().toString();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a call made right after this one already reads the saved id.
            preferences.edit().putString("appid", appId).apply();
        }
        return appId;
    }
}
