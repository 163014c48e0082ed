/*
 * Runs the picture-in-picture editing bar, where five thumbnails each do one of these things: open
 * an image, letter or border panel in frameTop, show a blur panel over this panel, or hand the
 * PipView's bitmap to EffectActivity. The blur background is always rebuilt from the untouched
 * sourceBitmap, so radius changes replace one another rather than stack. initialize must come
 * before any tap and setBitmap before blurring. Panel changes are reported to the
 * BackStateListener.
 */
package com.evrenex.panel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.imaging.effects.CornerRounder;
import com.evrenex.activity.EffectActivity;
import com.evrenex.fireletters.PEApplication;
import com.evrenex.fireletters.R;
import com.evrenex.listener.ActionListener;
import com.evrenex.listener.BackStateListener;
import com.evrenex.utility.AppUtils;
import com.evrenex.views.PipView;

import java.util.ArrayList;
import java.util.List;

public class PIPPanel extends ThumbnailPanel<Integer[]> {

	private Bitmap sourceBitmap;

	private FrameLayout frameTop;
	private AnimatedPanel currentPanel = null;
	private BlurPanel blurPanel;
	/**
	 * Current blur radius; it starts at 15, the radius setBitmap uses for the first background.
	 */
	private float blurValue = 15.0f;
	private PipView pipView;

	private BackStateListener backStateListener;

	/**
	 * This list contains all the labels to be displayed for each PIP panel
	 * item
	 */
	private int[] labelIds = new int[] { R.string.et_poha, R.string.et_letter,
			R.string.pip_blur, R.string.et_effect,
			R.string.et_frame };

	/**
	 * This list contains all the corresponding drawable icons for iconIds to be
	 * loaded as thumbnails for each PIP panel item
	 */
	private int[] iconIds = new int[] { R.drawable.ic_poha,
			R.drawable.ic_alphabet, R.drawable.ic_blur, R.drawable.ic_effects,
			R.drawable.ic_frame};
	/**
	 * Index of the open item, or -1; tapping the open item again does nothing.
	 */
	private int selectedIndex = -1;

	public PIPPanel(Context context) {
		super(context);
	}

	public PIPPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Truncates the radius to int before CornerRounder.apply, e.g. 15.7 becomes 15; synchronized
	 * on this panel.
	 */
	public synchronized Bitmap blurBitmap(Bitmap bitmap, float radius) {
		return CornerRounder.apply(bitmap, (int) radius);
	}

	@Override
	void selectItem(final int index) {
		if (selectedIndex != index) {
			selectedIndex = index;
			Activity activity = 
					getContext() instanceof Activity ? (Activity) getContext()
							: null;

			// The previous panel is released and removed without a hide animation.
			if (currentPanel != null && frameTop != null) {
				currentPanel.release();
				frameTop.removeView(currentPanel);
				currentPanel = null;
			}

			switch (index) {

			case 0:
				currentPanel = PipImagePanel.show(activity, pipView);
				frameTop.addView(currentPanel);
				break;
			case 1:
				currentPanel = new PipLetterPanel(activity, pipView.getHue());
				((PipLetterPanel) currentPanel).setPipView(pipView);
				frameTop.addView(currentPanel);

				break;
				
			case 2:
				// The blur panel is added to this panel rather than frameTop and is tracked in
				// blurPanel, which onBackPressed checks first.
				blurPanel = new BlurPanel((Activity) getContext()) {
					@Override
					float getBlurValue() {
						return blurValue;
					}

					@Override
					void onBlurDismissed() {
						backStateListener.onBackStateChanged(true);
						PIPPanel.this.removeView(blurPanel);
						blurPanel = null;
					}

					@Override
					void setBlurValue(final float radius) {
						Log.e("Blur Value PRE", "" + blurValue + " " + radius);
						
						// Posted to the PipView's queue, so the radius is stored and the
						// background rebuilt from sourceBitmap on the UI thread, in call order.
						pipView.post(new Runnable() {
						
							@Override
							public void run() {
								blurValue = radius;
								Bitmap blurredBitmap = blurBitmap(sourceBitmap, blurValue);
								pipView.setSquareBackground(blurredBitmap);
								
							}
						});

					}
				};
				blurPanel.setup((Activity) getContext(), blurValue);
				addView(blurPanel);
				blurPanel.setVisibility(View.GONE);
				blurPanel.show();
				backStateListener.onBackStateChanged(false);
				clearHighlight();
				
				// Resetting to -1 lets the blur item be tapped again; the blur panel is never
				// tracked as currentPanel.
				selectedIndex = -1;
				return;
				
			// Stores a copy of the PipView's bitmap as the shared bitmap, recycling the old one,
			// then opens EffectActivity; the selection is reset so the item can be used again.
			case 3:
				
				((PEApplication) activity.getApplication()).setSharedBitmap(pipView.getBitmap(), true, true);
				
				AppUtils.startActivity(activity,  new Intent(activity,
						EffectActivity.class));
				clearHighlight();
				selectedIndex = -1;
				
				return;
			
		
	case 4:
				currentPanel = new BorderPanel(activity) {
					@Override
					public void selectItem(int index) {
						// Thumbnail 0 maps to border id -1 and thumbnails 1 to 33 to ids 0 to 32.
						pipView.setCustomBorderId(index - 1);
					}

					@Override
					int getSelected() {
						return pipView.getFrameId();
					}
				};
				frameTop.addView(currentPanel);
				break;

			default:
				break;
			}
			// show() animates only a panel that is not already visible, hence GONE first.
			if (currentPanel != null) {
				currentPanel.setVisibility(View.GONE);
				currentPanel.show();
				backStateListener.onBackStateChanged(false);
			}
		}
	}

	public void initialize(Activity activity, PipView pipView) {
		this.pipView = pipView;
		List<Integer[]> items = new ArrayList<Integer[]>();
		for (int i = 0; i < iconIds.length; i++) {
				items.add(new Integer[] { iconIds[i], labelIds[i] });
		}
		super.setupItems(activity, items);
		// Looked up after setupItems has inflated the scroll layout into this panel.
		frameTop = this.findViewById(R.id.frame_top);
	}

	@Override
	boolean isSelectable() {
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// An open blur panel takes the back press before anything else.
		if (blurPanel != null) {
			Log.e("!!!", "!!!! - 1");
			blurPanel.onBackPressed();
			backStateListener.onBackStateChanged(true);
			return true;
		} else if (currentPanel == null) {
			Log.e("!!!", "!!!! - 2");
			return false;
		} else {
			
			Log.e("!!!", "!!!! - 3");
			// A current panel that handles back itself stays open.
			if(currentPanel.onBackPressed()){
				return true;
				}
			Log.e("!!!", "!!!! - 4");
			backStateListener.onBackStateChanged(true);
			if (frameTop != null) {
					// Removal waits for the hide animation and selectedIndex stays set until then,
					// so re-tapping the same item meanwhile is ignored.
					currentPanel.hideWithListener(new ActionListener() {
						@Override
						public void onAction() {
							selectedIndex = -1;
							frameTop.removeView(currentPanel);
							currentPanel = null;
						}
					});
			}
			clearHighlight();
			return true;
		}
	}

	public void setBitmap(Bitmap background) {
		sourceBitmap = background;
		// The first background uses radius 15 whatever the current blurValue is.
		pipView.setSquareBackground(blurBitmap(sourceBitmap, 15));
	}

	public void setBackStateListener(BackStateListener backStateListener) {
		this.backStateListener = backStateListener;	
	}

	@Override
	public void release() {
	}
	
}
