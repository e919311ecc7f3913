/*
 * Forwards drawing, size, opacity and paint settings to one wrapped drawable. When that drawable
 * is null, it draws nothing, ignores settings and reports no intrinsic size.
 */
package ixsavan.livewallpaper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable {
	private Drawable wrapped;

	public DrawableWrapper(Drawable drawable) {
		wrapped = drawable;
	}

	/**
	 * Subclasses reach the target only through this, since the field is private.
	 */
	public final Drawable getWrapped() {
		return wrapped;
	}

	public void draw(Canvas canvas) {
		if (wrapped != null)
			wrapped.draw(canvas);
	}

	public int getIntrinsicHeight() {
		// -1 is the Drawable convention for no intrinsic size; the width getter uses the same
		// fallback.
		int i = -1;
		if (wrapped != null)
			i = wrapped.getIntrinsicHeight();
		return i;
	}

	public int getIntrinsicWidth() {
		int i = -1;
		if (wrapped != null)
			i = wrapped.getIntrinsicWidth();
		return i;
	}

	public int getOpacity() {
		// Returned when nothing is wrapped.
		int i = PixelFormat.TRANSPARENT;
		if (wrapped != null)
			i = wrapped.getOpacity();
		return i;
	}

	public void setAlpha(int alpha) {
		if (wrapped != null)
			wrapped.setAlpha(alpha);
	}

	public void setColorFilter(ColorFilter colorFilter) {
		if (wrapped != null)
			wrapped.setColorFilter(colorFilter);
	}

	public void setDither(boolean dither) {
		if (wrapped != null)
			wrapped.setDither(dither);
	}

	public void setFilterBitmap(boolean filterBitmap) {
		if (wrapped != null)
			wrapped.setFilterBitmap(filterBitmap);
	}
}
