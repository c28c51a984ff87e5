/*
 * Checks that Vibration.vibrate runs the device's vibrator for the given number of milliseconds.
 */
package mobi.galrador.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VibrationTest {
	@Test
	public void vibratesForTheGivenTime() {
		// vibrate takes no context, so the game activity is set up before it is called.
		GyroProxyActivity game = Robolectric.buildActivity(GyroProxyActivity.class).setup().get();

		Vibration.vibrate(250);

		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(250, shadowOf(vibrator).getMilliseconds());
	}
}
