/* Stand-in for Unity's com.unity3d.player.UnityPlayer: the game receives each message as a "Unity" log line. */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
