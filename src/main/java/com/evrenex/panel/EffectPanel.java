/*
 * Offers twelve editing tools as icon-and-label thumbnails and opens the matching sub-panel inside
 * itself when one is tapped. Filters, effects, overlays and textures first render previews of the
 * source bitmap through ProcessTask and build or fill their panel in the result callback, while
 * the eight adjustment tools share one detail panel. attachGpuImage must run before any tap, since
 * it supplies the GPUImageView, the detail panel and a copy of the application's shared bitmap.
 * Back presses close the open sub-panel and report the change to the BackStateListener, which must
 * also be set first.
 */
package com.evrenex.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.evrenex.activity.EffectActivity;
import com.evrenex.effects.ProcessTask;
import com.evrenex.filters.FilterData;
import com.evrenex.filters.FilterData.FilterSpec;
import com.evrenex.fireletters.PEApplication;
import com.evrenex.fireletters.R;
import com.evrenex.listener.ActionListener;
import com.evrenex.listener.BackStateListener;
import com.evrenex.listener.OnHideListener;
import com.evrenex.listener.ResultListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EffectPanel extends ThumbnailPanel<Integer[]> {

	/**
	 * Shared by all instances and refilled by each loadSourceBitmap; entry i serves thumbnail i +
	 * 4.
	 */
	private static List<FilterSpec> adjustmentTypes = new ArrayList<FilterSpec>();
	private Activity activity;
	private DetailPanel detailPanel;
	/**
	 * The sub-panel opened by the last tap, or null; ProcessTask.release is tied to its removal in
	 * onBackPressed.
	 */
	private AnimatedPanel currentPanel = null;
	/**
	 * Built only for index 1, and added hidden before its preview rendering finishes.
	 */
	private FilterPanel effectView = null;
	private GPUImageView gpuImage;

	
	/**
	 * This list contains all the labels to be displayed for each effect panel
	 */
	private int[] labelIds = new int[] { R.string.ef_filter,
			R.string.ef_effects, R.string.ef_overlay, R.string.ef_texture,
			R.string.ef_brightness, R.string.ef_contrast,
			R.string.ef_sharpness, R.string.ef_balance, R.string.ef_saturation,
			R.string.ef_hightlight, R.string.ef_shadow, R.string.ef_temp };

	/**
	 * This list contains all the corresponding drawable icons for iconIds to be
	 * loaded as thumbnails for each effect panel
	 */
	private int[] iconIds = new int[] { R.drawable.ic_fx,
			R.drawable.ic_filters, R.drawable.ic_overlay_light,
			R.drawable.ic_texture, R.drawable.ic_brightness,
			R.drawable.ic_contrast, R.drawable.ic_sharpness,
			R.drawable.ic_balance, R.drawable.ic_saturation,
			R.drawable.ic_highlight, R.drawable.ic_shadow,
			R.drawable.ic_temperature };

	private Bitmap sourceBitmap;
	private BackStateListener backStateListener;

	public EffectPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		if(context instanceof Activity){
			initItems((Activity) context);
		}
	}

	public EffectPanel(Context context) {
		super(context);
		if(context instanceof Activity){
			initItems((Activity) context);
		}
	}

	/**
	 * Pairs icon and label by position, so the two arrays must stay the same length and in step.
	 */
	private void initItems(Activity activity) {
		this.activity = activity;
		List<Integer[]> items = new ArrayList<Integer[]>();
		for (int i = 0; i < labelIds.length; i++) {
			items.add(new Integer[] { iconIds[i], labelIds[i] });
		}
		super.setupItems(activity, items);
	}

	private void loadSourceBitmap() {

		// Load the adjustment types used with these filters
		adjustmentTypes.clear();
		// Eight types for thumbnails 4 to 11: index 4 gives BRIGHTNESS, index 11 gives
		// COLOR_BALANCE.
		adjustmentTypes.add(FilterSpec.BRIGHTNESS);
		adjustmentTypes.add(FilterSpec.CONTRAST);
		adjustmentTypes.add(FilterSpec.SHARPEN);
		adjustmentTypes.add(FilterSpec.WHITE_BALANCE);
		adjustmentTypes.add(FilterSpec.SATURATION);
		adjustmentTypes.add(FilterSpec.HIGHLIGHT);
		adjustmentTypes.add(FilterSpec.SHADOW);
		adjustmentTypes.add(FilterSpec.COLOR_BALANCE);

		// getSharedBitmap(true, false) already returns a copy and leaves the stored bitmap intact;
		// that copy is copied again, so the application must hold a live shared bitmap here.
		sourceBitmap = ((PEApplication) activity.getApplication())
				.getSharedBitmap(true, false).copy(Bitmap.Config.ARGB_8888, true);
	}

	@Override
	boolean isSelectable() {
		return false;
	}

	@Override
	void selectItem(final int index) {

		// Any panel from an earlier tap is dropped at once, without its hide animation.
		if (currentPanel != null) {
			removeView(currentPanel);
			currentPanel = null;
		}

		// Indices 0 and 1 render previews for FilterData.FILTERS and FilterData.EFFECTS
		// respectively.
		if (index < 2) {

			if (index == 1) {
				effectView = new FilterPanel(activity);
			}

			final List<FilterSpec> specs = index > 0 ?
					FilterData.EFFECTS: FilterData.FILTERS;

			
			// Index 0 builds its panel only when the previews arrive, while index 1 fills the
			// FilterPanel added below.
			ProcessTask.startWithFilters(sourceBitmap, specs,
					new ResultListener() {

						@Override
						public void onResult(List<Bitmap> result) {
					
							if (index == 0) {
								
								// Both callbacks go through onBackPressed, which hides this panel
								// and removes it after the animation.
								currentPanel = EffectPanel2.create(activity,
										gpuImage, result, new OnHideListener() {
											

											@Override
											public void onHide() {

													clearHighlight();	
													onBackPressed();

											}

											@Override
											public void onFilterApplied(
													GPUImageFilter filter) {
												((EffectActivity) activity).applyFilter(filter);
												onBackPressed();
											}
										});
								
								addView(currentPanel);
								currentPanel.setVisibility(View.GONE);
								currentPanel.show();
								
								
								// For index 0 the back state changes only once the panel exists,
								// since the tap handler returned early.
								backStateListener.onBackStateChanged(false);
								
							}else{
								effectView.setup(activity, gpuImage, result, EffectPanel.this);
								effectView.show();
							}
						}

						@Override
						public Activity getActivity() {
							return activity;
						}
					});
			
			// Index 1 records the FilterPanel as current straight away and falls through to report
			// the back state.
			if(index > 0){
				addView(effectView);
				effectView.setVisibility(View.GONE);
				currentPanel = effectView;
			}else{
				return;
			}
		
		} else if(index < 4) {
		
			// Index 2 asks for 26 previews in mode 0; index 3 asks for one per
			// FilterData.textureIndices entry in mode 1.
			ProcessTask.startWithSize(sourceBitmap, index - 2, index == 2 ? 26 : FilterData.textureIndices.length, new ResultListener() {
				
				@Override
				public void onResult(List<Bitmap> result) {
				
					currentPanel = AdjustPanel.create(activity,
							gpuImage,index-2, result, new OnHideListener() {
								
								
								
								@Override
								public void onHide() {
										clearHighlight();	
										onBackPressed();	
								}
								
								@Override
								public void onFilterApplied(GPUImageFilter filter) {
									((EffectActivity) activity).applyFilter(filter);
									onBackPressed();
								}
							});
					
					addView(currentPanel);
					currentPanel.setVisibility(View.GONE);
					currentPanel.show();
					backStateListener.onBackStateChanged(false);
				}

				@Override
				public Activity getActivity() {
				
					return activity;
				}
			});
			
			// Back state is reported inside the callback, so the shared call at the end is
			// skipped.
			return;
		}else{
			
			detailPanel.setTitle(activity.getString(labelIds[index]));
			// Thumbnails 4 to 11 map to adjustmentTypes 0 to 7, e.g. index 6 selects SHARPEN.
			detailPanel.setAdjustment(adjustmentTypes.get(index - 4));
		}
		backStateListener.onBackStateChanged(false);
	}

	public void attachGpuImage(final EffectActivity activity,
			GPUImageView gpuImage) {
	
		this.gpuImage = gpuImage;
		
		// The detail panel is created once; later calls only hand it the new GPUImageView.
		if (detailPanel == null) {
			detailPanel = DetailPanel.create(activity, this.gpuImage);
			addView(detailPanel);
			detailPanel.setVisibility(View.GONE);
			detailPanel.setOnHideListener(new OnHideListener() {

				@Override
				public void onHide() {
						
						clearHighlight();
										
						onBackPressed();
					
				}

				@Override
				public void onFilterApplied(GPUImageFilter filter) {
					activity.applyFilter(filter);
					onBackPressed();
					// Reports true even if onBackPressed returned without reporting, e.g. when
					// there was no current panel.
					backStateListener.onBackStateChanged(true);
					
				}
			});
		} else {
			detailPanel.setGPUImageView(this.gpuImage);
		}
	
		// Reloads the source bitmap on every call, so previews follow the latest shared bitmap.
		loadSourceBitmap();
		
	}

	@Override
	public boolean onBackPressed() {
		
		// The detail panel takes the back press before any current panel.
		if(detailPanel.getVisibility() == View.VISIBLE){
			detailPanel.onBackPressed();
			backStateListener.onBackStateChanged(true);
			return true;
		}

		 if(currentPanel == null){
			 return false;
		 }
		 
		 
		 backStateListener.onBackStateChanged(true);

		 // A list-style panel gets the back press forwarded, but only while it is visible.
		 if(currentPanel.getVisibility() == View.VISIBLE && currentPanel instanceof ItemListPanel){
			 currentPanel.onBackPressed();
		 }
		 
		 
		 // Removal and ProcessTask.release happen after the hide animation ends, so currentPanel
		 // stays set until then, unless another item replaced it meanwhile.
		 final AnimatedPanel hiddenPanel = currentPanel;
		 currentPanel.hideWithListener(new ActionListener() {
			
			
			@Override
			public void onAction() {
					hiddenPanel.removeAllViews();
				 removeView(hiddenPanel);
				 if (currentPanel == hiddenPanel) {
					 ProcessTask.release();
					 currentPanel = null;
				 }
			}
		});
		 
		 // Highlights are cleared at once, before the hide animation ends.
		 clearHighlight();
		 
		 return true;
	}

	public void setBackStateListener(BackStateListener backStateListener) {
		this.backStateListener = backStateListener;	
	}
	
	
	@Override
	public void release() {
	}
	
}
