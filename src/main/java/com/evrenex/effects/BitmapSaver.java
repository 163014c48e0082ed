/*
 * Produces a bitmap, either one passed to the constructor or a snapshot of the view supplied by a
 * ViewProvider scaled to a target width, and saves it on a background thread. A loading dialog is
 * shown while the save runs, and the resulting Uri or a failure is reported to the SaveCallback on
 * the UI thread.
 */
package com.evrenex.effects;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.evrenex.listener.SaveCallback;
import com.evrenex.utility.AppUtils;
import com.evrenex.utility.BitmapLoader;
import com.evrenex.views.ViewProvider;

public class BitmapSaver {
	
	
	private final ViewProvider view;
	private Bitmap bitmap;
	/**
	 * Target width in pixels of a captured view. The height follows the view's aspect ratio.
	 */
	private int size = AppUtils.defaultSize;
	
	/**
	 * Background save thread. While it is alive, further saveAsync calls return at once.
	 */
	private Thread thread;
	
	
	public BitmapSaver()
	{
		view = null;
		size = AppUtils.defaultSize;
	}
	
	public BitmapSaver(Bitmap bitmap)
	{
		view = null;
		this.bitmap = bitmap;
		size = AppUtils.defaultSize;
	}
	
	public BitmapSaver(ViewProvider view)
	{
		this.view = view;
		size = AppUtils.defaultSize;
	}
	
	private Bitmap captureView() {
		// A bitmap passed to the constructor is returned as is.
		if (bitmap != null) return bitmap;
		Bitmap bitmap = null;
		try {
			
			View target = null;
			if (view != null) target = view.getView();
			if (target == null) return null;
			
			// Enabling, then destroying and rebuilding the cache, forces a fresh snapshot of the
			// view's current content.
			target.setDrawingCacheEnabled(true);
			target.destroyDrawingCache();
			target.buildDrawingCache();
	        
			bitmap = target.getDrawingCache();
			// Width becomes size and height keeps the ratio: with size 500 and a 1000x1500 view,
			// the height is 500 * 1.5 = 750.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size,(int)(size * (bitmap.getHeight()/(bitmap.getWidth() * 1.0f))), true);
			bitmap.recycle();
			bitmap = scaled;
			target.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	
	/**
	 * Returns this so it can be chained before saveAsync. It only affects captures made
	 * afterwards.
	 */
	public BitmapSaver setSize(int size){
		this.size = size;
		return this;
	}
	
	public void saveAsync(final SaveCallback callback){
		if(thread != null && thread.isAlive())return;
		ProgressHelper.showLoading(callback.getActivity());
		// The capture runs on the caller's thread before the worker starts, so the view is only
		// read there.
		final Bitmap bitmap = captureView();
		thread = new Thread(new Runnable(){
			@Override
			public void run() {
				final Uri uri = BitmapLoader.getInstance().saveBitmap(callback.getActivity(),bitmap,true);
				Activity activity = callback.getActivity();
				// Dismissing the dialog and calling onSaved or onFailed are posted to the UI
				// thread. A null Uri counts as failure.
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						ProgressHelper.dismissLoading();
						if(uri != null){
							callback.onSaved(uri);
						}
						else{
							callback.onFailed();
						}
					}
				});
			}
		});
		thread.start();
	}

}
