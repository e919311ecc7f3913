package ixsavan.livewallpaper;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * Draws the wrapped drawable moved by the current frame of an animation. The animation clock is
 * read on every draw, so motion follows real time, not the draw count.
 */
public final class AnimatedDrawable extends DrawableWrapper {
	private Animation animation;
	private Transformation transformation = new Transformation();

	public AnimatedDrawable(Drawable paramDrawable, Animation paramAnimation) {
		super(paramDrawable);
		animation = paramAnimation;
	}

	public final void draw(Canvas paramCanvas) {
		Drawable drawable = getWrapped();
		if (drawable == null)
			return;
		// Restoring to this count keeps the animation matrix out of later draws on the same
		// canvas.
		int i = paramCanvas.save();
		// With no animation, the wrapped drawable is drawn untransformed.
		if (animation != null) {
			animation.getTransformation(
					AnimationUtils.currentAnimationTimeMillis(),
					transformation);
			paramCanvas.concat(transformation.getMatrix());
		}
		drawable.draw(paramCanvas);
		paramCanvas.restoreToCount(i);
	}
}
