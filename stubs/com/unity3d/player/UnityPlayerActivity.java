// Stand-in for Unity's player activity (the engine's, which can't run here): it only makes itself
// UnityPlayer.currentActivity, as Unity's does when Android creates it.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
