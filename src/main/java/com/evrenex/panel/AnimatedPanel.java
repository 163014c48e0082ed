package com.evrenex.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.evrenex.fireletters.R;
import com.evrenex.listener.ActionListener;

/**
 * The generic base class for every kind of animated panels used in this app.
 * The panels dealing with only changing some values will be derived directly
 * from this panel and for the panel which needs to change some state of UI
 * should extend from the ActionPanel class
 * 
 * 
 */
public abstract class AnimatedPanel extends FrameLayout {

	/**
	 * True only while a hide animation runs, and blocks a second hide meanwhile.
	 */
	private boolean animating = false;

	public AnimatedPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public AnimatedPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs);
	}

	@SuppressLint("NewApi")
	public AnimatedPanel(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		this(context, attrs, defStyleAttr);
	}

	public AnimatedPanel(Context context) {
		super(context);
	}

	/**
	 * Show or hide the view with transition animation
	 * 
	 * @param view
	 * @param show
	 */
	private void animateView(
			final View view, 
			final boolean show,
			final ActionListener completionListener
			) {
		// The view is made visible so the animation can be seen. For a hide, GONE is set only when
		// the animation ends.
		view.setVisibility(View.VISIBLE);
		// Show animations never set this flag, so a hide may start during a show.
		animating = !show;
		Animation anim = AnimationUtils.loadAnimation(getContext(),
				show ? R.anim.anim_down_in : R.anim.anim_down_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (show) {
					view.setVisibility(View.VISIBLE);
				} else {
					animating = false;
					view.setVisibility(View.GONE);
					// The listener is only called for a hide, after the view is GONE.
					if(completionListener != null) completionListener.onAction();
				}
			}
		});
		view.startAnimation(anim);
	}

	public void hideWithListener(ActionListener completionListener) {
		// While already hiding, or when GONE, nothing happens and the listener is never called.
		if (!animating && getVisibility() != View.GONE) animateView(this, false, completionListener);
	}
	
	public void show() {
		// Ignored when already VISIBLE, so callers set GONE first to get the animation.
		if (getVisibility() != View.VISIBLE)animateView(this, true, null);
	}

	public void hide() {
		if (!animating && getVisibility() != View.GONE) hideWithListener(null);
	}

	/*
	 * Method called when back key pressed on the device. Returns true if the
	 * panel handled the back press; the base panel never does.
	 */
	public boolean onBackPressed() {
		return false;
	}
	
	public void release(){}

}
