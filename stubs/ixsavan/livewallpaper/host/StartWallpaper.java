package ixsavan.livewallpaper.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

import ixsavan.livewallpaper.OpenActivity;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app with Robolectric playing the Android system and no more: the launcher opens
 * OpenActivity, and the live wallpaper chooser shows the wallpaper in preview. Run it with
 * `mvn -q test -Dtest=StartWallpaper`; the surface is written to target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWallpaper {
	@Test
	public void start() throws Exception {
		Activity launcher = Robolectric.buildActivity(OpenActivity.class).setup().get();
		ShadowActivity.IntentForResult chooser = shadowOf(launcher).getNextStartedActivityForResult();
		System.out.println("OpenActivity started " + chooser.intent + " for request " + chooser.requestCode);

		// The chooser finds the wallpaper by the manifest's intent filter.
		ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), 0).get(0).serviceInfo;
		System.out.println("The chooser shows " + info.name);
		WallpaperService service = Robolectric.buildService(
				Class.forName(info.name).asSubclass(WallpaperService.class)).create().get();
		Bitmap surface = HostWallpaperEngine.show(service.onCreateEngine(), 720, 1280, true);
		// 143 frames of 25 ms: the snow has begun to fall, and the lights are part-way round.
		ShadowLooper.idleMainLooper(3575, TimeUnit.MILLISECONDS);
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			surface.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/wallpaper.png");

		shadowOf(launcher).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		System.out.println("OpenActivity finished: " + launcher.isFinishing());
	}
}
