// Stand-in for Unity's player (the engine, which can't run here): UnitySendMessage logs, under the tag
// "Unity", the game object, method and message that Unity's C# would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + " " + methodName + " " + message);
    }
}
