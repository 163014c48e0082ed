/*
 * Inflates a horizontal scroller into the panel and fills it with one clickable PanelItemView per
 * item, choosing how to show each item by its runtime type. Each thumbnail carries its list
 * position as a tag. The shared click listener reads it, highlights the thumbnail when the
 * subclass is selectable, then passes the position to selectItem. setupItems must run before
 * highlightItem, clearHighlight or release, which use the container it finds.
 */
package com.evrenex.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evrenex.filters.FilterData;
import com.evrenex.fireletters.R;
import com.evrenex.utility.AppUtils;
import com.evrenex.views.PanelItemView;

import java.util.List;

/**
 * The base abstract class for showing a list of thumbnails in a horizontal
 * scrolling layout
 * 
 * 
 */
public abstract class ThumbnailPanel<T> extends AnimatedPanel {

	private LinearLayout thumbnailContainer;
	/**
	 * Set through setName; while it is null, bitmap thumbnails get no effect name.
	 */
	private String name = null;

	public ThumbnailPanel(Context context) {
		super(context);
	}

	public ThumbnailPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	abstract void selectItem(int itemIndex);

	protected void setupItems(Activity activity, List<T> itemList) {
		// Zero dimensions select the square thumbnail size.
		populateItems(activity, itemList, 0, 0);
	}

	protected void populateItems(Activity activity, List<T> itemList,
			int originalImageWidth, int originalImageHeight) {
		
		Log.e("XY:::::::", originalImageWidth + " " + originalImageHeight);
		
		
		LayoutInflater inflater = activity.getLayoutInflater();

		// With attachToRoot true, inflate returns this panel, so the lookups below search the
		// whole panel.
		View panelLayout = inflater.inflate(R.layout.panel_scroll_layout, this,
				true);

		final HorizontalScrollView horizontalScroller = panelLayout
				.findViewById(R.id.hsv_pn_filter);

		thumbnailContainer = panelLayout
				.findViewById(R.id.ln_pn_filter_con);

		if (thumbnailContainer != null) {

			thumbnailContainer.removeAllViews();
			// With no image size, the width becomes screenWidth / 10 below, e.g. 108 px square on
			// a 1080 px screen.
			int thumbWidth = AppUtils.screenWidth / 9;
			int thumbHeight = thumbWidth;
			int margin = (int) AppUtils.dpToPx(5);

			// Given an image size, width is screenWidth / 9 and height follows the aspect ratio
			// plus 25 dp, e.g. a 1080 px screen and an 800x600 image give 120 px wide and 90 px
			// plus 25 dp high.
			if (originalImageWidth != 0 && originalImageHeight != 0) {

				margin = (int) AppUtils.dpToPx(2);
				thumbHeight = (int) (((thumbWidth) * ((originalImageHeight) * 1.0f / originalImageWidth)) + AppUtils
						.dpToPx(25));
			} else {
				thumbWidth = AppUtils.screenWidth / 10;
				thumbHeight = thumbWidth;
			}
			// One LayoutParams object is shared by every thumbnail.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
			params.leftMargin = margin;
			params.rightMargin = margin;

			for (int i = 0; i < itemList.size(); i++) {

				PanelItemView thumbnail = new PanelItemView(activity);
				T item = itemList.get(i);
				if (item instanceof Integer) {
					thumbnail.setData((Integer) item);
				} else if (item instanceof String) {
					thumbnail.setData(String.valueOf(item));

				} else if (item instanceof String[]) {
					String[] stringPair = (String[]) item;
					thumbnail.setAssetImageAndTitle(stringPair[0], stringPair[1]);
				} else if (item instanceof Integer[]) {
					Integer[] resourcePair = (Integer[]) item;
					thumbnail.setImageAndTitleRes(resourcePair[0], resourcePair[1]);
				} else if (item instanceof Bitmap) {
					thumbnail.setData((Bitmap) item);
					// Names come from FilterData.EFFECT_NAMES by position and only after setName, so the
					// list must not be longer than EFFECT_NAMES.
					if (name != null) {
						thumbnail.setName(FilterData.EFFECT_NAMES[i]);
					}
				}
				// The tag is the position the click listener passes to selectItem.
				thumbnail.setTag(Integer.valueOf(i));
				thumbnail.setLayoutParams(params);
				thumbnail.setOnClickListener(clickListener);
				thumbnailContainer.addView(thumbnail);
			}
			
			// Posted, so the scroll reset runs on a later pass of the message queue, after the
			// children have been added.
			horizontalScroller.post(new Runnable() {
				
				@Override
				public void run() {

				
					horizontalScroller.scrollTo(0, 0);
					
					
				}
			});

		}

	}
	

	protected void highlightItem(int index) {
		// Only the child at index is selected; an index outside the range clears them all.
		if (thumbnailContainer.getChildCount() > 0) {
			for (int i = 0; i < thumbnailContainer.getChildCount(); i++) {
				View childView = thumbnailContainer.getChildAt(i);
				if (childView != null && childView instanceof PanelItemView)
					((PanelItemView) childView).setSelected(index == i);
			}
		}
	}

	abstract boolean isSelectable();

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int selectedIndex = (Integer) v.getTag();
			// Non-selectable panels still get the tap but handle highlighting themselves.
			if (isSelectable()) {
				highlightItem(selectedIndex);
			}
			selectItem(selectedIndex);
		}
	};

	public void clearHighlight() {
		if (thumbnailContainer.getChildCount() > 0) {
			for (int i = 0; i < thumbnailContainer.getChildCount(); i++) {
				View childView = thumbnailContainer.getChildAt(i);
				if (childView != null && childView instanceof PanelItemView)
					((PanelItemView) childView).setSelected(false);
			}
		}
	}

	protected void setName(String name) {
		this.name = name;
	}
	
	
	@Override
	public void release() {
		super.release();
		// Empties the thumbnail container, then removes every child, scroller included.
		thumbnailContainer.removeAllViews();
		removeAllViews();
	}
}
