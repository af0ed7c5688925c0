// Stand-in for the Unity engine's message bridge: logs what would reach the game object.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("UnityPlayer", obj + "." + method + "(" + msg + ")");
    }
}
