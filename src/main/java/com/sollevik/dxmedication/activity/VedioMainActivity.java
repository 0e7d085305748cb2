/*
 * Shares the application object through a static field that stays null until a VedioActivity has
 * been created in this process.
 */
package com.sollevik.dxmedication.activity;

import com.sollevik.dxmedication.application.MyApplication;

/**
 * Holds the application for the video screen's rows; VedioActivity sets it when it starts.
 */
public class VedioMainActivity {
    public static MyApplication appContext;
}
