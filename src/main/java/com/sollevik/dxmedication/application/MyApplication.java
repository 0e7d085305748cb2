/*
 * Publishes itself through static accessors as soon as onCreate runs, so plain classes such as
 * HttpConstants can read settings without a Context. Settings come only from the one load at
 * start-up and are never read again. VideoPlaying is a shared, writable slot that any screen can
 * overwrite.
 */
package com.sollevik.dxmedication.application;

import android.app.Application;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * 应用程序：保存正在播放的视频，读取 assets/config.properties 中的设置
 */
public class MyApplication extends Application {
    /**
     * This stays null until onCreate runs, so static callers that run earlier, such as the
     * initialiser in HttpConstants, see null.
     */
    private static MyApplication instance;
    /**
     * The player that the video screen started last, or null.
     */
    public JCVideoPlayerStandard VideoPlaying;
    private final Properties properties = new Properties();

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Returns the same object as getInstance(), typed for callers that only need a Context.
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // try-with-resources closes the asset stream whether or not loading succeeds.
        try (InputStream in = getAssets().open("config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // A missing or unreadable file stops application start-up instead of letting the app
            // run with no settings.
            throw new IllegalStateException("config.properties is missing", e);
        }
    }

    public String getProperty(String name) {
        // Returns null for a name that the file does not define.
        return properties.getProperty(name);
    }
}
