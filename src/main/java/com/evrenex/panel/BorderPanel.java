/*
 * Shows 34 border thumbnails from asset paths: an effect thumbnail at index 0, then border thumbs
 * 1 to 33. As soon as they load, it highlights the item the subclass picks.
 */
package com.evrenex.panel;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class BorderPanel extends ThumbnailPanel<String> {

	public BorderPanel(Context context) {
		super(context);
		// The context must be an Activity, since the cast is unchecked.
		loadThumbnails((Activity) context);
	}

	protected void loadThumbnails(Activity activity) {
		List<String> borders = new ArrayList<String>();
		borders.add("images/effect_0_thumb.jpg");
		for (int i = 1; i <= 33; i++) borders.add("images/border_thumb/thumb_" + i  +".jpg");
		super.setupItems(activity, borders);
		highlightItem(getSelected());
	}

	abstract int getSelected();

	@Override
	boolean isSelectable() {
		return true;
	}

	@Override
	public void release() {
	}
	
}
