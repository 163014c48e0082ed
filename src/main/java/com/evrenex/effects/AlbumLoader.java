/*
 * Runs one MediaStore image query on a new thread and posts the list back through a main-looper
 * Handler. With albums set, rows are keyed by bucket id, so each bucket gives one item. Otherwise
 * they are keyed by photo id, filtered to one bucket. Rows come newest first, and the first row
 * seen for a key fills the item, so order and contents both follow the sort.
 */
package com.evrenex.effects;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.evrenex.video.VideoItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the albums (MediaStore image buckets) and their photos off the UI thread, and hands the
 * result to the callback on the UI thread.
 */
public class AlbumLoader {

	public interface AlbumLoadCallback {
		void onLoaded(List<VideoItem> items);
	}

	private static final String[] PROJECTION = {MediaStore.Images.Media._ID,
			MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.DATA};

	/**
	 * One item per bucket: its id is the bucket id, its title the bucket name and its path the
	 * newest photo in it.
	 */
	public static void loadAlbums(final Context context, final AlbumLoadCallback callback) {
		// No selection, so every image row is read and then grouped by bucket.
		load(context, null, null, callback, true);
	}

	/**
	 * The bucket's photos, newest first: the id is the photo's own id.
	 */
	public static void loadPhotos(Context context, long bucketId, AlbumLoadCallback callback) {
		// Photo items also carry the bucket name as their title, since column 2 fills every title.
		load(context, MediaStore.Images.Media.BUCKET_ID + " = ?",
				new String[]{String.valueOf(bucketId)}, callback, false);
	}

	private static void load(final Context context, final String selection, final String[] args,
							 final AlbumLoadCallback callback, final boolean albums) {
		// Built on the calling thread but bound to the main looper, so the callback always runs on
		// the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<VideoItem> items = query(context, selection, args, albums);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoaded(items);
					}
				});
			}
		}).start();
	}

	private static List<VideoItem> query(Context context, String selection, String[] args, boolean albums) {
		// LinkedHashMap keeps first-insertion order, which is the query's newest-first order.
		Map<Long, VideoItem> items = new LinkedHashMap<Long, VideoItem>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				PROJECTION, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor yields an empty list, so the callback still runs.
		if (cursor == null) {
			return new ArrayList<VideoItem>();
		}
		try {
			while (cursor.moveToNext()) {
				// Column 1 is BUCKET_ID and column 0 is _ID, by PROJECTION's order.
				long key = cursor.getLong(albums ? 1 : 0);
				// Later rows with the same key are skipped. For albums, the first row per bucket
				// is its newest photo, and that photo's path becomes the album's path.
				if (!items.containsKey(key)) {
					VideoItem item = new VideoItem();
					item.setId(key);
					item.setTitle(cursor.getString(2));
					item.setPath(cursor.getString(3));
					items.put(key, item);
				}
			}
		} finally {
			cursor.close();
		}
		return new ArrayList<VideoItem>(items.values());
	}
}
