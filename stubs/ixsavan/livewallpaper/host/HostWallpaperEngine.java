package ixsavan.livewallpaper.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the Android system's side of a wallpaper engine, which Robolectric does not attach
 * to a window: isPreview() answers the host's flag, and the surface holder draws on a bitmap of
 * the surface's size, or gives no canvas while the engine has not been shown.
 */
@Implements(WallpaperService.Engine.class)
public class HostWallpaperEngine {
	private boolean preview;

	private Bitmap surface;

	private final SurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			return surface == null ? null : new Canvas(surface);
		}
	};

	@Implementation
	protected boolean isPreview() {
		return preview;
	}

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return holder;
	}

	/**
	 * Shows the engine as the system does: creates it, gives it a surface of the given size and
	 * makes it visible. Returns the surface's pixels.
	 */
	public static Bitmap show(WallpaperService.Engine engine, int width, int height, boolean preview) {
		HostWallpaperEngine host = Shadow.extract(engine);
		host.preview = preview;
		host.surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine.onCreate(host.holder);
		engine.onSurfaceCreated(host.holder);
		engine.onSurfaceChanged(host.holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		return host.surface;
	}
}
