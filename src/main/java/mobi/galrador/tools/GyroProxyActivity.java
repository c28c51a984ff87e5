/*
 * Extends Unity's player activity so that configuration changes also reach Gyro and relaunch
 * intents also reach PushHelper, each after the superclass has handled them.
 */
package mobi.galrador.tools;

import android.content.Intent;
import android.content.res.Configuration;

import com.unity3d.player.UnityPlayerActivity;

import mobi.galrador.pushcampaigns.PushHelper;

public class GyroProxyActivity extends UnityPlayerActivity {
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Gyro.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PushHelper.onNewIntent(intent);
	}
}
