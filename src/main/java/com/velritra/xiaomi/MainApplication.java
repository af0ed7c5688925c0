/*
 * At process start, copies every entry of assets/config.properties into KdTool.c as strings, then
 * calls Comm.appInit with this application.
 */
package com.velritra.xiaomi;

import android.app.Application;

import com.velritra.KdTool;

import java.io.InputStream;
import java.util.Properties;

/**
 * Loads assets/config.properties into KdTool.c, then starts the channel SDKs.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Properties config = new Properties();
        try {
            InputStream is = getAssets().open("config.properties");
            config.load(is);
            is.close();
        } catch (Exception e) { e.printStackTrace(); }
        // If the file is missing or unreadable, the exception is only printed, and appInit still
        // runs with whatever keys were loaded.
        for (String key : config.stringPropertyNames()) {
            KdTool.c.put(key, config.getProperty(key));
        }
        Comm.appInit(this);
    }
}
