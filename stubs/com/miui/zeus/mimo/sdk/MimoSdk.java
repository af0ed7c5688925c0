// Stand-in for the Mimo ad SDK's entry point: init succeeds when the app id, key and token are given.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.util.Log;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {

    public static void init(Context context, String appId, String appKey, String appToken, IMimoSdkListener listener) {
        Log.i("MimoSdk", "init " + appId + " " + appKey + " " + appToken);
        if (isGiven(appId) && isGiven(appKey) && isGiven(appToken)) listener.onSdkInitSuccess();
        else listener.onSdkInitFailed();
    }

    private static boolean isGiven(String value) { return value != null && !value.isEmpty(); }
}
