package ixsavan.livewallpaper.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the Android system's wallpaper manager, in place of Robolectric 4.18.1's own
 * shadow, which refers to an SDK 36 class. It holds the device's current wallpaper.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {
	/** The device's wallpaper, set by the run or the test; a plain grey one until then. */
	public static Bitmap wallpaper;

	@Implementation
	protected Drawable getDrawable() {
		if (wallpaper == null) {
			wallpaper = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			wallpaper.eraseColor(0xff808080);
		}
		return new BitmapDrawable(null, wallpaper);
	}

	@Resetter
	public static void reset() {
		wallpaper = null;
	}
}
