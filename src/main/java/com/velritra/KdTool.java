package com.velritra;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.velritra.xiaomi.Comm;

import java.util.HashMap;

/** Config, logging, toasts, ad ready flags and the Unity message bridge shared by the plug-in. */
public class KdTool {

    private static final String TAG = "KdTool";

    /** The config, loaded from assets/config.properties by MainApplication. */
    public static HashMap<String, Object> c = new HashMap<>();

    public static boolean AD_OPEN = true;

    private static final HashMap<String, Boolean> ready = new HashMap<>();

    public static void logi(String msg) { Log.i(TAG, msg); }

    public static void loge(String msg) { Log.e(TAG, msg); }

    /** Shows the text as a toast on the activity's UI thread, from whatever thread calls it. */
    public static void alert(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void unitySendMessage(String obj, String fn, String msg) {
        UnityPlayer.UnitySendMessage(obj, fn, msg);
    }

    public static void setReady(String type, boolean isReady) { ready.put(type, isReady); }

    public static boolean isReady(String type) { return Boolean.TRUE.equals(ready.get(type)); }

    /** True when the activity is its task's root; otherwise finishes it, as a game already runs below. */
    public static boolean isMain(Activity activity) {
        if (activity.isTaskRoot()) return true;
        activity.finish();
        return false;
    }

    public static boolean isGoMain() { return Comm.isGoMain(); }
}
