/*
 * Draws a filled circle at the centre of the target, with a radius that pulses under one endlessly
 * repeating animator. Each animation update stores the new scale and invalidates the target, so
 * draw runs again with it.
 */
package com.evrenex.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A circle in the middle of the target that grows and shrinks again and again.
 */
public class IndicatorRenderer extends Indicator {

	private float scale = 1f;

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// Half the shorter side, so a 100 by 60 view gets a circle of radius 30 that shrinks to 9
		// at scale 0.3.
		float radius = Math.min(getTarget().getWidth(), getTarget().getHeight()) / 2f;
		canvas.drawCircle(getTarget().getWidth() / 2f, getTarget().getHeight() / 2f, radius * scale, paint);
	}

	@Override
	protected ValueAnimator[] createAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0.3f, 1f, 0.3f);
		animator.setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scale = (float) animation.getAnimatedValue();
				getTarget().invalidate();
			}
		});
		return new ValueAnimator[]{animator};
	}
}
