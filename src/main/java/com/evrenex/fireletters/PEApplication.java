package com.evrenex.fireletters;

import a.a.a.a.c;

import android.app.Application;
import android.graphics.Bitmap;

import com.b.a.a_2;
import com.evrenex.imageloader.ImageLoader;
import com.evrenex.utility.AppUtils;

public class PEApplication extends Application {

	private Bitmap sharedBitmap;

	/**
	 * With copy false the stored bitmap itself is returned and clear is ignored. With copy true a
	 * missing or recycled bitmap gives null; else a mutable ARGB_8888 copy is taken first, and only
	 * then is the stored bitmap recycled if clear is set, so callers must not use the stored bitmap
	 * after that.
	 */
	public  Bitmap getSharedBitmap(boolean copy, boolean clear){
		
		if (!copy){
			return sharedBitmap;
		}else{
			if (sharedBitmap == null || sharedBitmap.isRecycled()) {
				return null;
			}
			Bitmap copyOfSharedBitmap = sharedBitmap.copy(Bitmap.Config.ARGB_8888, true);
			if (clear) {
				sharedBitmap.recycle();
			}
			return copyOfSharedBitmap;
		}
	}
	
	/**
	 * Without copy the caller's bitmap is stored as is and the previous one is left untouched;
	 * with copy and clear the previous one is recycled before being replaced.
	 */
	public void setSharedBitmap(Bitmap bitmap, boolean copy, boolean clear){
		if (copy) {
			if (clear && (sharedBitmap != null && !sharedBitmap.isRecycled())) {
				sharedBitmap.recycle();
			}
			this.sharedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		} else {
			this.sharedBitmap = bitmap;
		}
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		c.a(this, new a_2());
		AppUtils.init(getApplicationContext());
	}

	@Override
	public void onLowMemory() {
		ImageLoader.getInstance().clearCache();
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		ImageLoader.getInstance().clearCache();
		super.onTerminate();
	}

}
