/*
 * Base for a loading animation: a subclass draws one frame on its target view and supplies the
 * animators. initAnimation creates them and starts them at once, and setAnimationState then
 * starts, ends or cancels all of them together.
 */
package com.evrenex.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws one frame of a loading animation on its target view, and runs, ends or cancels the
 * animators that initAnimation made.
 */
public abstract class Indicator {

	public enum AnimationState {
		START, END, CANCEL
	}

	private View target;
	/**
	 * Empty until initAnimation runs, so setAnimationState called before it does nothing.
	 */
	private ValueAnimator[] animators = new ValueAnimator[0];

	public void setTarget(View target) {
		this.target = target;
	}

	public View getTarget() {
		return target;
	}

	public abstract void draw(Canvas canvas, Paint paint);

	protected abstract ValueAnimator[] createAnimation();

	public void initAnimation() {
		animators = createAnimation();
		setAnimationState(AnimationState.START);
	}

	public void setAnimationState(AnimationState state) {
		for (ValueAnimator animator : animators) {
			if (state == AnimationState.START) {
				// Animators that are already running are left alone, so a repeated START does not
				// restart them.
				if (!animator.isStarted()) animator.start();
			} else if (state == AnimationState.END) {
				animator.end();
			} else {
				animator.cancel();
			}
		}
	}
}
