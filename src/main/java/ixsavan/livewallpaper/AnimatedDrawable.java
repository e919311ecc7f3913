/*
 * Draws the wrapped drawable moved by an Animation sampled at the current animation time, so
 * repeated draws follow the animation; with no animation it draws unchanged.
 */
package ixsavan.livewallpaper;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public final class AnimatedDrawable extends DrawableWrapper {
	private Animation animation;
	private Transformation transformation = new Transformation();

	public AnimatedDrawable(Drawable drawable, Animation animation) {
		super(drawable);
		this.animation = animation;
	}

	public final void draw(Canvas canvas) {
		Drawable drawable = getWrapped();
		if (drawable == null)
			return;
		// Restoring to this count undoes the concatenated matrix so it cannot affect later
		// drawing.
		int saveCount = canvas.save();
		if (animation != null) {
			animation.getTransformation(
					AnimationUtils.currentAnimationTimeMillis(),
					transformation);
			canvas.concat(transformation.getMatrix());
		}
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
