package com.evrenex.panel;

import android.content.Context;

/**
 * Base class for all panels which require some action to update UI
 * 
 */
public abstract class ActionPanel extends AnimatedPanel {

	public ActionPanel(Context context) {
		super(context);
	}

	/**
	 * Subclasses put their UI state changes here, paired with onClose.
	 */
	public abstract void onOpen();

	public abstract void onClose();

	/**
	 * Subclasses bring their views up to date here.
	 */
	public void refresh() {
	}
}
