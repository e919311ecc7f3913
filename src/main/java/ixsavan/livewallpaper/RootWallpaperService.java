package ixsavan.livewallpaper;

import android.service.wallpaper.WallpaperService;

/**
 * The live wallpaper service that the system binds. Each engine it creates draws the snow scene.
 */
public class RootWallpaperService extends WallpaperService {
	/** Set from the engine's isPreview() in onCreate. */
	boolean preview;

	/** Set by the first scroll outside preview, or by destroying a preview engine. */
	boolean drawRequested;

	@Override
	public Engine onCreateEngine() {
		return new SnowEngine(this, getResources());
	}
}
