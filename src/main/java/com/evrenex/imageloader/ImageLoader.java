/*
 * Loads bitmaps for views off the UI thread. display shows a memory-cache hit at once; otherwise
 * it shows a placeholder and queues a LoadTask on a five-thread pool. The task tries the disk
 * cache, then downloads, opens an asset or reads a local file. It stores the result in memory and
 * posts a DisplayTask to the view's activity. viewUrls keeps the latest URL asked for each view,
 * and both tasks drop their work once a newer request has replaced theirs.
 */
package com.evrenex.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.evrenex.fireletters.R;
import com.evrenex.utility.AppUtils;
import com.evrenex.utility.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private MemoryCache memoryCache = new MemoryCache();
	private DiskCache diskCache;
	private Context context;
	final int placeholderRes = R.drawable.effect_0_thumb;
	/**
	 * Weak keys let views be collected. The synchronized wrapper matters because worker threads
	 * read the map while the UI thread writes it.
	 */
	private Map<View, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<View, String>());
	private ExecutorService executor;
	static ImageLoader instance;

	private ImageLoader(Context context) {
		this.context = context;
		this.diskCache = new DiskCache(context);
		executor = Executors.newFixedThreadPool(5);
	}

	private Bitmap decodeFile(File f) {
		return BitmapLoader.getInstance().decodeFile(context, f, 256, 256);
	}

	private Bitmap loadBitmap(String url) {
		// Every URL, local paths too, is first looked up in the disk cache file derived from its
		// hash.
		File f = diskCache.fileFor(url);
		Bitmap bmp = decodeFile(f);
		if (bmp != null)
			return bmp;
		if (url.startsWith("http")) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream is = conn.getInputStream();
				// The download is written to the cache file, so the next call for this URL decodes
				// it from disk without the network.
				OutputStream os = new FileOutputStream(f);
				try {
					StreamUtils.copy(is, os);
				} finally {
					os.close();
					is.close();
					conn.disconnect();
				}
				return decodeFile(f);
			} catch (Exception ex) {
				ex.printStackTrace();
				// A download cut short is not kept.
				f.delete();
				return null;
			}
		} else if (url.startsWith("asset")) {
			try {
				// Only the text between the first and second colon is kept, e.g. "asset:img/a.png"
				// gives "img/a.png".
				String path = url.split(":")[1];
				return decodeAsset(path);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			try {
				f = new File(url);
				return decodeFile(f);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	private class ImageRequest {
		public String url;
		public View view;

		public ImageRequest(String url, View view) {
			this.url = url;
			this.view = view;
		}
	}

	/**
	 * Builds the loader from AppUtils.context on first use if init was never called; init always
	 * replaces the current instance.
	 */
	public static ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader(AppUtils.context);
		return instance;
	}

	public static void init(Context context) {
		instance = new ImageLoader(context);
	}

	
	private Bitmap decodeAsset(String path) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try (InputStream in = context.getAssets().open(path)) {
				BitmapFactory.decodeStream(in, null, o);
			}
			// Halves both sides while each stays at or above 128 after halving. E.g. 1024x768
			// gives 512x384, then 256x192, then stops since 96 < 128, so scale is 4.
			int REQUIRED_SIZE = 128;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			try (InputStream in = context.getAssets().open(path)) {
				return BitmapFactory.decodeStream(in, null, o2);
			}
		} catch (IOException e) {
		}
		return null;
	}

	private void submit(String url, View view) {
		executor.submit(new LoadTask(new ImageRequest(url, view)));
	}

	public void display(String url, View view) {
		// Recording the URL first marks any older pending request for this view as stale.
		viewUrls.put(view, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			submit(url, view);
			// For a ViewSwitcher, child 0 is the placeholder state and child 1 holds the image.
			if (view instanceof ImageView)
				((ImageView) view).setImageResource(placeholderRes);
			else if (view instanceof ViewSwitcher)
				((ViewSwitcher) view).setDisplayedChild(0);
		} else if (view instanceof ImageView)
			((ImageView) view).setImageBitmap(bitmap);
		else if (view instanceof ViewSwitcher) {
			ViewSwitcher switcher = (ViewSwitcher) view;
			switcher.setDisplayedChild(1);
			View nImg = switcher.getCurrentView();
			if (nImg instanceof ImageView)
				((ImageView) nImg).setImageBitmap(bitmap);
		}

	}

	boolean isStale(ImageRequest imageRequest) {
		String url = viewUrls.get(imageRequest.view);
		if (url == null || !url.equals(imageRequest.url))
			return true;
		return false;
	}

	class LoadTask implements Runnable {

		ImageRequest request;

		LoadTask(ImageRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			// Skipping here avoids loading an image the view no longer wants.
			if (isStale(request))
				return;
			Bitmap bmp = loadBitmap(request.url);
			// A failed load stores null, which get reads back as a miss, so the next display
			// queues the URL again.
			memoryCache.put(request.url, bmp);
			if (isStale(request))
				return;
			// The view's context must be an Activity, whose UI thread then runs the display step.
			Activity a = (Activity) request.view.getContext();
			a.runOnUiThread(new DisplayTask(bmp, request));
		}
	}

	class DisplayTask implements Runnable {
		Bitmap bitmap;
		ImageRequest request;

		public DisplayTask(Bitmap bitmap, ImageRequest request) {
			this.bitmap = bitmap;
			this.request = request;
		}

		@Override
		public void run() {
			// Checked again on the UI thread because the view may have been rebound after this
			// task was posted.
			if (isStale(request))
				return;
			if (bitmap != null) {
				ImageView image = null;
				if (request.view instanceof ImageView)
					image = (ImageView) request.view;
				else if (request.view instanceof ViewSwitcher) {
					((ViewSwitcher) request.view).setDisplayedChild(1);
					View nImg = ((ViewSwitcher) request.view).getCurrentView();
					if (nImg instanceof ImageView)
						image = (ImageView) nImg;
					else
						return;
				} else
					return;
				image.setImageBitmap(bitmap);
			} else {
				if (request.view instanceof ImageView)
					((ImageView) request.view).setImageResource(placeholderRes);
				else if (request.view instanceof ViewSwitcher)
					((ViewSwitcher) request.view).setDisplayedChild(0);
			}
		}

	}

	public void clearCache() {
		this.memoryCache.clear();
		this.diskCache.clear();
	}

}
