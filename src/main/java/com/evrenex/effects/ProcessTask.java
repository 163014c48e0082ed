/*
 * Renders small preview bitmaps of one image on an AsyncTask, one per GPUImage filter, and passes
 * the list to a ResultListener. The filters are either indexed overlay or texture assets, or a
 * list of filter specs. Static start methods cancel the previous task, scale the source to a 70dp
 * height and keep a single current task; release() cancels it and recycles its bitmaps. Slot 0 of
 * the result is the scaled source, and slot i holds filter i's output or null.
 */
package com.evrenex.effects;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import com.evrenex.listener.ResultListener;
import com.evrenex.filters.FilterData;
import com.evrenex.filters.FilterData.FilterSpec;
import com.evrenex.utility.AppUtils;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

public class ProcessTask extends AsyncTask<Uri, Integer, Boolean> {
	private final Activity activity;
	private final ResultListener listener;
	/**
	 * Locked during each add in the render loop and during release(), so recycling and adding
	 * never interleave.
	 */
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private final Bitmap sourceBitmap;
	private final List<FilterSpec> filterSpecs;
	/**
	 * 1 selects texture assets; -1 marks a task built from filter specs.
	 */
	private final int mode;
	/**
	 * Number of result slots, including the source in slot 0. Filters 1 to count-1 are rendered.
	 */
	private final int count;
	
	
	
	/**
	 * Only one task is tracked. Starting another cancels this one without recycling its bitmaps;
	 * only release() recycles them. A cancelled task renders no further bitmap.
	 */
	private static ProcessTask currentTask;
	private ProcessTask(ResultListener listener,Bitmap bitmap,int mode,int count)
	{
		activity = listener.getActivity();
		this.listener = listener;
		this.filterSpecs = null;
		sourceBitmap = bitmap;
		this.mode = mode;
		this.count = count;
	}
	
	private ProcessTask(ResultListener listener,Bitmap bitmap,List<FilterSpec> filters)
	{
		activity = listener.getActivity();
		this.listener = listener;
		this.filterSpecs = filters;
		sourceBitmap = bitmap;
		this.mode = -1;
		// Because count equals the list size, spec 0 is never rendered; its slot holds the source.
		this.count = filters.size();
	}
	
	private GPUImageFilter createOverlay(int i)
	{
		// Index 0 is a pass-through filter.
		if(i == 0)return new GPUImageFilter();
		String pathFormat = "images/overlay/overlay_%d.jpg";
		// Overlay 2 is a PNG. In mode 1 this path is replaced by the texture path below.
		if(i == 2)pathFormat = "images/overlay/overlay_%d.png";
		// Overlay assets use blend 3. Mode 1 loads textures, with the blend taken from
		// textureIndices[i].
		int blendIndex = 3;
		if(mode == 1)
		{
			pathFormat = "images/texture/texture_%d.jpg";
			blendIndex = FilterData.textureIndices[i];
		}
		// For example, i = 3 in mode 0 loads "images/overlay/overlay_3.jpg" with blend 3.
		return FilterData.fromAsset(activity, String.format(pathFormat,i),blendIndex);
		
	}
	
	public static void release()
	{
		if(currentTask != null)
		{
			if(currentTask.getStatus() != Status.FINISHED)
			{
				currentTask.cancel(true);
			}
			// Waits for a render in progress, which then sees the task cancelled.
			synchronized(currentTask.bitmaps)
			{
				for(Bitmap b:currentTask.bitmaps)
				{
					if(b != null && !b.isRecycled())
					{
						b.recycle();
					}
				}
				currentTask.bitmaps.clear();
			}
			currentTask = null;
			System.gc();
		}
	}
	
	public static void startWithSize(Bitmap bitmap,int mode,int count,ResultListener listener)
	{
		if(currentTask != null)
		{
			if(currentTask.getStatus() != Status.FINISHED)
			{
				currentTask.cancel(true);
			}
			
			currentTask = null;
		}
		if(bitmap != null && !bitmap.isRecycled())
		{
			// The height is fixed and the width keeps the ratio: with size 140 and a 400x200
			// source, the width is 140 * 2 = 280.
			int size = (int) AppUtils.dpToPx(70f);
			currentTask = new ProcessTask(listener, Bitmap.createScaledBitmap(bitmap, (int)(size * (bitmap.getWidth()/(bitmap.getHeight() * 1.0f))), size, true),mode,count);
			// Runs with no Uri arguments; processImages does not read them.
			currentTask.execute();
		}
	}
	
	public static void startWithFilters(Bitmap bitmap,List<FilterSpec> filters,ResultListener listener)
	{
		if(currentTask != null)
		{
			if(currentTask.getStatus() != Status.FINISHED)
			{
				currentTask.cancel(true);
			}
			
			currentTask = null;
		}
		if(bitmap != null && !bitmap.isRecycled())
		{
			int size = (int) AppUtils.dpToPx(70f);
			currentTask = new ProcessTask(listener, Bitmap.createScaledBitmap(bitmap, (int)(size * (bitmap.getWidth()/(bitmap.getHeight() * 1.0f))), size, true),filters);
			currentTask.execute();
			
		}
	}
	
	

	@Override
	protected Boolean doInBackground(Uri... params) {
		return processImages(params);
	}
	
	@Override
	protected void onPreExecute() {
		ProgressHelper.showLoading(activity);
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		deliverResult(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		reportProgress(values);
	}
	
	protected Boolean processImages(Uri... params)
	{
		// Any bitmaps already in the list are recycled and the list is emptied before rendering.
		for(Bitmap b:bitmaps)
		{
			if(b != null && !b.isRecycled())
			{
				b.recycle();
			}
		}
		bitmaps.clear();
		System.gc();
		// A missing or recycled source returns false and leaves the list empty.
		if(!(sourceBitmap != null && !sourceBitmap.isRecycled()))return false;
		bitmaps.add(sourceBitmap);
		GPUImageFilter mainFilter;
		if(filterSpecs != null){
			// The renderer starts with filter 1 and the source image. The loop sets each filter
			// again, filter 1 included, before reading pixels.
			mainFilter = FilterData.fromSpec(activity, filterSpecs.get(1));
		}else{
			mainFilter = createOverlay(1);
		}
		GPUImageRenderer renderer = new GPUImageRenderer(mainFilter);
		renderer.setImageBitmap(sourceBitmap, false);
		mainFilter.destroy();
		// The offscreen buffer matches the source size, so every output has slot 0's dimensions.
		PixelBuffer pixelBuffer = new PixelBuffer(sourceBitmap.getWidth(),sourceBitmap.getHeight());
		pixelBuffer.setRenderer(renderer);
		
		for(int i = 1;i < count;i++)
		{
			try
			{
				GPUImageFilter filter;
				if(filterSpecs != null){
					filter =  FilterData.fromSpec(activity, filterSpecs.get(i));
				}else{
					filter = createOverlay(i);
				}
				// A filter that is null or throws leaves its slot empty, so slot i stays filter i.
				if(filter != null)
				{
					renderer.setFilter(filter);
					synchronized(bitmaps)
					{
						// The cancellation check is made under the lock. Once release() has
						// cancelled and taken the lock, no bitmap can be added after its recycle
						// pass.
						if(isCancelled())break;
						bitmaps.add(pixelBuffer.getBitmap());
					}
					filter.destroy();
				}
			}catch(Exception e){}
			// Pads with null when filter i added nothing, keeping indices aligned. If filter 2
			// fails, the list is [source, f1, null, f3]. No padding is added after cancellation.
			if(!isCancelled() && bitmaps.size() <= i)bitmaps.add(null);
		}
		pixelBuffer.destroy();
		return true;
	}
	
	protected void reportProgress(Integer... values)
	{
		super.onProgressUpdate(values);
	}
	
	protected void deliverResult(Boolean result)
	{
		super.onPostExecute(result);
		ProgressHelper.dismissLoading();
		// The listener receives the task's own list. AsyncTask does not call onPostExecute for a
		// cancelled task, so this is skipped then.
		if(listener != null)listener.onResult(bitmaps);
	}

}
