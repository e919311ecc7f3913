/*
 * Follows one settings change from start to finish. A preview engine from the service first draws
 * the picture. The service's wallpaper meta-data names SettingsActivity as its settings screen.
 * Picking list entries on that screen then changes the background the already-running engine draws
 * in the next frame. The device wallpaper is made solid green first, so the third choice can be
 * told apart by colour.
 */
package ixsavan.livewallpaper;

import static ixsavan.livewallpaper.SnowEngineTest.PICTURE;
import static ixsavan.livewallpaper.SnowEngineTest.frames;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.ListPreference;
import android.service.wallpaper.WallpaperService;

import ixsavan.livewallpaper.host.HostWallpaperEngine;
import ixsavan.livewallpaper.host.HostWallpaperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
	@Test
	public void choiceOnTheSettingsScreenShowsInTheNextFrame() throws Exception {
		HostWallpaperManager.wallpaper = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		HostWallpaperManager.wallpaper.eraseColor(Color.GREEN);
		RootWallpaperService service = Robolectric.setupService(RootWallpaperService.class);
		Bitmap surface = HostWallpaperEngine.show(service.onCreateEngine(), 720, 1280, true);
		// With no choice made yet, the background is the picture.
		assertEquals(PICTURE, surface.getPixel(10, 10));

		// The wallpaper chooser offers the settings screen that the wallpaper's xml names.
		ResolveInfo wallpaper = service.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		// WallpaperInfo reads the service's wallpaper meta-data, and its settings activity must be
		// this class.
		assertEquals(SettingsActivity.class.getName(),
				new WallpaperInfo(service, wallpaper).getSettingsActivity());

		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		ListPreference background = (ListPreference) settings.findPreference(
				settings.getString(R.string.preference_key));
		// The entry indexes passed to choose follow this order: 0 Picture, 1 White, 2 Wallpaper.
		assertArrayEquals(new String[] {"Picture", "White", "Wallpaper"}, background.getEntries());

		choose(settings, 1);
		// One 25 ms frame is enough for the running engine to draw the new choice; no new engine
		// is created.
		frames(1);
		assertEquals(Color.WHITE, surface.getPixel(10, 10));

		choose(settings, 2);
		frames(1);
		assertEquals(Color.GREEN, surface.getPixel(10, 10));
		// The 64 px wallpaper is not stretched to the 720 px width: x = 10 is green but x = 100
		// shows black.
		assertEquals(Color.BLACK, surface.getPixel(100, 10));
	}

	/** Opens the list's dialog from the settings screen and picks an entry, as the user does. */
	private static void choose(SettingsActivity settings, int entry) {
		// The background list is row 0 of the screen. Its dialog exists only after the main looper
		// runs, so the click on an item must wait for it.
		shadowOf(settings.getListView()).performItemClick(0);
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
	}
}
