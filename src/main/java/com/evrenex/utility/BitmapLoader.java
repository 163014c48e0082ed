/*
 * Loads pictures in two passes: one reads only the bounds, the second decodes at a power-of-two
 * sample. For screen loads, sampling starts at minSample and doubles while both sides stay at
 * least the screen size. For file loads, it does the same against a required size. It also turns
 * file or content URIs into files, and writes JPEGs to new files in the public pictures folder,
 * optionally handing them to the media scanner.
 */
package com.evrenex.utility;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads pictures from files and URIs at a size fit for the screen, and saves pictures to the
 * pictures folder.
 */
public class BitmapLoader {

	/**
	 * Created on first getInstance; the loader keeps no state of its own.
	 */
	private static BitmapLoader instance;

	public static BitmapLoader getInstance() {
		if (instance == null)
			instance = new BitmapLoader();
		return instance;
	}

	/**
	 * A new file named by the current time, in the pictures folder, which is made if missing.
	 */
	public static File createImageFile() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The name comes from the current time in milliseconds.
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Decodes a file or content URI. The sample size starts at minSample and doubles while the
	 * picture stays larger than the screen on both sides. Null when the URI can't be read.
	 */
	public Bitmap loadBitmap(Context context, Uri uri, int minSample) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// This first pass fills only outWidth and outHeight; no pixels are decoded.
			bounds.inJustDecodeBounds = true;
			decode(context, uri, bounds);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// minSample below 1 is raised to 1. Example: 4320 x 7680 on a 1080 x 1920 screen goes
			// 1, 2, 4, and stops before 8 since 4320 / 8 = 540 < 1080.
			options.inSampleSize = sampleSize(bounds, Math.max(1, minSample), AppUtils.screenWidth, AppUtils.screenHeight);
			// Mutable, so the result can be drawn on or changed in place.
			options.inMutable = true;
			// The URI is opened a second time because the first stream was used up by the bounds
			// pass.
			return decode(context, uri, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		// Opens both file and content URIs.
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * A file URI's own file, or the file that MediaStore records for a content URI. Null when
	 * the URI doesn't resolve to a path.
	 */
	public File resolveFile(Context context, Uri uri) {
		// File URIs need no query; their path is the file.
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result or a null DATA value both give null.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return new File(cursor.getString(0));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Decodes at the largest power-of-two sample that keeps both sides at least the required
	 * size. Null when the file is missing or not a picture.
	 */
	public Bitmap decodeFile(Context context, File file, int requiredWidth, int requiredHeight) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		// Bounds stay at 0 or below when the file is missing or can't be decoded, so the full
		// decode is skipped.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize(bounds, 1, requiredWidth, requiredHeight);
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Doubles the sample while both sides stay at least the required size.
	 */
	private static int sampleSize(BitmapFactory.Options bounds, int sample, int requiredWidth, int requiredHeight) {
		// Integer division decides it: 1000 x 800 with 200 x 200 required goes 1, 2, 4 and stops
		// since 1000 / 8 = 125 < 200.
		while (bounds.outWidth / (sample * 2) >= requiredWidth
				&& bounds.outHeight / (sample * 2) >= requiredHeight) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Writes the bitmap as a JPEG to a new file in the pictures folder, and with scan set tells
	 * the media scanner of it. The file's URI, or null when nothing was written.
	 */
	public Uri saveBitmap(Activity activity, Bitmap bitmap, boolean scan) {
		// A null or recycled bitmap can't be compressed, so no file is created.
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		File file = createImageFile();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// JPEG at quality 95 whatever the bitmap's source format.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (scan) {
			// Without the scan, the media store and gallery apps don't list the new file right
			// away.
			MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
		}
		// A file URI of the written file, which SaveActivity can load back through BitmapLoader.
		return Uri.fromFile(file);
	}
}
