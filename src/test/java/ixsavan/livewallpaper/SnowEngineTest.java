/*
 * Each test gets a fresh service and engine from the fields and shows the engine on a bitmap
 * surface. It then steps the main looper in 25 ms frames and reads pixels or engine fields.
 * frameIndex and the service's preview and drawRequested flags show when the frame loop runs.
 * Colours at fixed points show the layout, the parallax scroll, the train's rocking, the lights,
 * the falling snow and the trial's end.
 */
package ixsavan.livewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import ixsavan.livewallpaper.host.HostWallpaperEngine;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The engine's jobs, with the engine created by the service and shown by the stand-in host.
 * Snowflakes start above the surface, so pixels read early (the first 450 ms of animation time,
 * or 1.2 s below the middle) see none unless a test is about the snow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnowEngineTest {
	/**
	 * These are the exact ARGB colours of picture, train and light pixels; asserts compare single
	 * pixels to them for equality.
	 */
	static final int PICTURE = 0xff14286e;
	static final int TRAIN = 0xffc81e1e;
	static final int LIGHT = 0xffffdc00;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit makes a new instance for each test, so every test starts from a new service, and the
	 * engine's flags are read through it.
	 */
	private final RootWallpaperService service = Robolectric.setupService(RootWallpaperService.class);

	private final SnowEngine engine = (SnowEngine) service.onCreateEngine();

	/**
	 * Advances the main looper by count frames of 25 ms each, running every draw that falls due;
	 * SettingsActivityTest uses it too.
	 */
	static void frames(int count) {
		ShadowLooper.idleMainLooper(25L * count, TimeUnit.MILLISECONDS);
	}

	@Test
	public void serviceEngineDrawsThePictureAcrossTheSurface() {
		Bitmap surface = HostWallpaperEngine.show(engine, 720, 1280, true);
		// Opposite corners both show the picture, so the background covers the whole 720 by 1280
		// surface.
		assertEquals(PICTURE, surface.getPixel(10, 10));
		assertEquals(PICTURE, surface.getPixel(710, 1270));
	}

	@Test
	public void sceneFitsPortraitAndLandscapeSurfaces() {
		Bitmap portrait = HostWallpaperEngine.show(engine, 720, 1280, false);
		assertEquals(PICTURE, portrait.getPixel(710, 1270));
		// In portrait the train crosses y = 900 at the centre, while y = 700 above it is still the
		// picture.
		assertEquals(TRAIN, portrait.getPixel(360, 900));
		assertEquals(PICTURE, portrait.getPixel(360, 700));

		Bitmap landscape = HostWallpaperEngine.show(service.onCreateEngine(), 1280, 720, false);
		// The background at 1.8 times covers the width, centred on the height (the train moves
		// with it); the train at 1.3 times ends before the right edge.
		assertEquals(PICTURE, landscape.getPixel(1270, 10));
		assertEquals(TRAIN, landscape.getPixel(360, 300));
		assertEquals(PICTURE, landscape.getPixel(900, 300));
	}

	@Test
	public void framesFollowWhileVisibleInPreview() {
		HostWallpaperEngine.show(engine, 720, 1280, true);
		assertTrue(service.preview);
		// In preview each 25 ms frame adds exactly one to frameIndex.
		int start = engine.frameIndex;
		frames(10);
		assertEquals(start + 10, engine.frameIndex);

		// Once hidden, the engine draws no further frames, so the count holds.
		engine.onVisibilityChanged(false);
		frames(10);
		assertEquals(start + 10, engine.frameIndex);

		engine.onVisibilityChanged(true);
		// Becoming visible draws one frame at once (start + 11). With the surface destroyed, no
		// further frames follow.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		frames(10);
		assertEquals(start + 11, engine.frameIndex);

		engine.onVisibilityChanged(true);
		// onDestroy behaves the same way: one frame from becoming visible, then none. Destroying
		// this preview engine also sets drawRequested.
		engine.onDestroy();
		frames(10);
		assertEquals(start + 12, engine.frameIndex);
		assertTrue(service.drawRequested);
	}

	@Test
	public void outsidePreviewFramesFollowOnlyAfterAScroll() {
		HostWallpaperEngine.show(engine, 720, 1280, false);
		int start = engine.frameIndex;
		frames(10);
		// Outside preview, showing the engine schedules no frames and leaves drawRequested unset.
		assertEquals(start, engine.frameIndex);
		assertFalse(service.drawRequested);

		// Any offset change, even all zeros, sets the flag and draws one frame at once. With the
		// 10 frames that follow, the total is 11.
		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		assertTrue(service.drawRequested);
		frames(10);
		assertEquals(start + 11, engine.frameIndex);
	}

	@Test
	public void scrollEasesTrainAndBackgroundAtTheirParallax() {
		Bitmap surface = HostWallpaperEngine.show(engine, 720, 1280, false);
		// Before scrolling, the train reaches x = 700.
		assertEquals(TRAIN, surface.getPixel(700, 900));

		// The first frame, drawn at once, moves by a tenth of the gap: the train by 12/20 of 100.
		engine.onOffsetsChanged(0, 0, 0, 0, -1000, 0);
		assertEquals(PICTURE, surface.getPixel(700, 900));
		assertEquals(TRAIN, surface.getPixel(650, 900));

		// After 18 frames the offset is about -850: the background 170 px left, the train 510.
		frames(17);
		// Each frame closes a tenth of the remaining gap, so after 18 frames the offset is -1000 ×
		// (1 − 0.9^18) ≈ -850. The background's shift leaves the right edge at x = 710 black,
		// while x = 680 still shows the picture.
		assertEquals(Color.BLACK, surface.getPixel(710, 100));
		assertEquals(PICTURE, surface.getPixel(680, 100));
		assertEquals(PICTURE, surface.getPixel(400, 900));
		// Moved 510 px left, the train now covers x = 100 and has left x = 400 to the picture.
		assertEquals(TRAIN, surface.getPixel(100, 900));

		// An offset change before the surface is valid gets no canvas and draws nothing.
		service.onCreateEngine().onOffsetsChanged(0, 0, 0, 0, -1000, 0);
	}

	@Test
	public void trainRocksForFortyFramesThenKeepsItsAngle() {
		Bitmap surface = HostWallpaperEngine.show(engine, 720, 1280, false);
		// Row y = 900 crosses the train, so a tilt of the train changes its pixels.
		int[] still = row(surface, 900);
		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		frames(10);
		int[] rocking = row(surface, 900);
		// The scroll starts the rocking, so ten frames later the row differs from the still one.
		assertFalse(Arrays.equals(still, rocking));

		frames(30);
		int[] last = row(surface, 900);
		frames(8);
		// About forty frames after the scroll, eight more frames leave the row unchanged. Its tilt
		// still differs from the starting pose.
		assertArrayEquals(last, row(surface, 900));
		assertFalse(Arrays.equals(still, last));
	}

	/**
	 * Copies one full-width row, using the surface's width as the stride.
	 */
	private static int[] row(Bitmap surface, int y) {
		int[] pixels = new int[surface.getWidth()];
		surface.getPixels(pixels, 0, pixels.length, 0, y, pixels.length, 1);
		return pixels;
	}

	@Test
	public void lightsFadeInTurnOverA56FrameCycle() {
		Bitmap surface = HostWallpaperEngine.show(engine, 720, 1280, true);
		// For each light, peaks keeps the last frameIndex at which its alpha was 255.
		int[] peaks = new int[6];
		for (int frame = 0; frame < 56; frame++) {
			int[] alphas = {engine.glowAlpha1, engine.glowAlpha2, engine.glowAlpha3,
					engine.glowAlpha4, engine.glowAlpha5, engine.glowAlpha6};
			for (int light = 0; light < 6; light++) {
				if (alphas[light] == 255)
					peaks[light] = engine.frameIndex;
				// Outside frames 16 to 50 of the 56-frame cycle, every light's alpha is 0.
				if (engine.frameIndex > 50 || engine.frameIndex < 16)
					assertEquals(0, alphas[light]);
			}
			if (engine.frameIndex == 20) {
				// The first light, 1.4 times its 40 px, at 27% and 40% of the scaled width.
				assertEquals(LIGHT, surface.getPixel(358, 510));
				assertEquals(LIGHT, surface.getPixel(394, 510));
			}
			frames(1);
		}
		// Each light reaches full brightness once, five frames after the light before it.
		assertArrayEquals(new int[] {20, 25, 30, 35, 40, 45}, peaks);
	}

	@Test
	public void snowFallsByAnimationTime() {
		Bitmap surface = HostWallpaperEngine.show(engine, 720, 1280, true);
		// After 200 frames (5 s) flakes have come down into view; pure white pixels count as snow.
		frames(200);
		Set<Integer> flakes = white(surface);
		frames(4);
		assertFalse(flakes.isEmpty());
		// Four frames later the set of white pixels differs, so the flakes move as looper time
		// passes.
		assertNotEquals(flakes, white(surface));
	}

	/**
	 * Scans the whole surface and collects y × width + x for every pure white pixel.
	 */
	private static Set<Integer> white(Bitmap surface) {
		Set<Integer> found = new HashSet<>();
		for (int y = 0; y < surface.getHeight(); y++)
			for (int x = 0; x < surface.getWidth(); x++)
				if (surface.getPixel(x, y) == Color.WHITE)
					found.add(y * surface.getWidth() + x);
		return found;
	}

	@Test
	public void drawableWrapperHandsStateOnAndToleratesNone() {
		// The wrapper passes alpha, colour filter and bitmap filtering on to the drawable it
		// wraps. It reports that drawable's size and opacity: 16 px wide and translucent.
		Drawable snow = service.getResources().getDrawable(R.drawable.snow);
		DrawableWrapper wrapper = new DrawableWrapper(snow);
		ColorFilter filter = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
		wrapper.setAlpha(100);
		wrapper.setColorFilter(filter);
		wrapper.setFilterBitmap(false);
		assertEquals(100, snow.getAlpha());
		assertSame(filter, snow.getColorFilter());
		assertFalse(snow.isFilterBitmap());
		assertEquals(16, wrapper.getIntrinsicWidth());
		assertEquals(PixelFormat.TRANSLUCENT, wrapper.getOpacity());

		// Built around no drawable, every setter and draw call passes without error. The intrinsic
		// height is -1 and the opacity TRANSPARENT.
		DrawableWrapper none = new AnimatedDrawable(null, null);
		none.setAlpha(100);
		none.setColorFilter(filter);
		none.setDither(true);
		none.setFilterBitmap(true);
		none.draw(new Canvas());
		assertEquals(-1, none.getIntrinsicHeight());
		assertEquals(PixelFormat.TRANSPARENT, none.getOpacity());
	}

	@Test
	public void trialEndsForGoodOnAnOldPackage() throws Exception {
		File apk = folder.newFile("base.apk");
		// The file at publicSourceDir is the one whose age this test controls. Created just now,
		// it leaves the first frame showing the normal picture.
		service.getApplicationInfo().publicSourceDir = apk.getPath();
		Bitmap surface = HostWallpaperEngine.show(engine, 720, 1280, true);
		assertEquals(PICTURE, surface.getPixel(10, 10));

		// Backdating the file by five days changes the next frame: the background turns dark (blue
		// under 20) and over 100 pixels are white.
		assertTrue(apk.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5)));
		frames(1);
		int dark = surface.getPixel(10, 10);
		assertTrue(Color.blue(dark) < 20);
		assertTrue(white(surface).size() > 100);

		// Making the file new again does not bring the picture back: the pixel keeps its dark
		// colour.
		assertTrue(apk.setLastModified(System.currentTimeMillis()));
		frames(1);
		assertEquals(dark, surface.getPixel(10, 10));
	}

	@Test
	public void doubleTapOpensTheStorePage() {
		HostWallpaperEngine.show(engine, 720, 1280, true);
		// Two taps at (100, 100), each held 50 ms and 150 ms apart, form a double tap.
		long time = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, time, time);
		touch(MotionEvent.ACTION_UP, time, time + 50);
		touch(MotionEvent.ACTION_DOWN, time + 150, time + 150);
		touch(MotionEvent.ACTION_UP, time + 150, time + 200);

		// The store page is started from the service rather than an activity, so the intent needs
		// FLAG_ACTIVITY_NEW_TASK. It carries no other flag.
		Intent store = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=sl_christmas.livewallpaper"), store.getData());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, store.getFlags());
	}

	private void touch(int action, long downTime, long eventTime) {
		// downTime ties each tap's DOWN and UP into one gesture; the event has a single pointer
		// and metaState 0.
		engine.onTouchEvent(MotionEvent.obtain(downTime, eventTime, action, 100, 100, 0));
	}
}
