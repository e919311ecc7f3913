/*
 * Handler task that redraws the engine's frame if a draw was requested or in preview.
 */
package ixsavan.livewallpaper;

final class FrameCallback implements Runnable {
	final SnowEngine engine;

	FrameCallback(SnowEngine engine) {
		this.engine = engine;
	}

	public final void run() {
		if (engine.service.drawRequested) {
			engine.drawFrame();
		} else if (engine.service.preview) {
			engine.drawFrame();
		}
	}
}
