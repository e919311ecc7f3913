/*
 * Checks that OpenActivity starts the live wallpaper chooser for a result once set up, and
 * finishes only when a result comes back for that chooser's own request.
 */
package ixsavan.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {
	@Test
	public void opensTheChooserAndFinishesOnlyOnItsResult() {
		OpenActivity activity = Robolectric.setupActivity(OpenActivity.class);
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.intent.getAction());

		// A result under a different request code is ignored, so the activity stays open.
		shadowOf(activity).callOnActivityResult(chooser.requestCode + 1, Activity.RESULT_OK, null);
		assertFalse(activity.isFinishing());

		// receiveResult answers the chooser's own intent, so it arrives under its request code;
		// even a cancelled choice finishes the activity.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
