/*
 * Shared helpers for the Robolectric tests: a polling wait that runs the main looper while
 * background threads finish, a writer of solid-colour PNG files, and a content provider registered
 * under the media store's authority that answers image queries from rows a test adds. Tests write
 * pictures first, then add their paths to the provider, so query results point at files that
 * decode.
 */
package com.evrenex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: waiting on the app's background work, pictures written to files, and a media
 * store that answers MediaStore queries with the photos that a test adds.
 */
public final class TestSupport {

    /**
     * Runs the main looper until the condition holds, giving background threads time to post.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each wait, so one that already holds returns at once;
        // otherwise up to 500 rounds of a 10 ms sleep plus a looper idle give about five seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more after the loop fails the test with "timed out" instead of returning
        // quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static File writePicture(File file, int color, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Missing parent folders are created so the stream can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The media store's images: rows of _id, bucket_id, bucket_display_name and _data. A
     * "bucket_id = ?" selection and an id at the URI's end filter them.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Column order of every stored row; query maps projection names to row slots by their
         * index here.
         */
        private static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA);
        private final List<Object[]> rows = new ArrayList<>();

        public static MediaProvider install() {
            // Registers a new instance under the media store authority, so the app's queries on
            // MediaStore URIs reach this provider.
            return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        }

        public void add(long id, long bucketId, String bucketName, File file) {
            rows.add(new Object[]{id, bucketId, bucketName, file.getAbsolutePath()});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String last = uri.getLastPathSegment();
            for (Object[] row : rows) {
                // Any non-null selection is taken as the bucket filter and compared as text with
                // args[0]: bucket 100 matches "100".
                if (selection != null && !String.valueOf(row[1]).equals(args[0])) continue;
                // A numeric last segment, as in the images URI with "3" appended, keeps only the
                // row with that id; a URI ending in a name keeps all rows.
                if (last.matches("\\d+") && !String.valueOf(row[0]).equals(last)) continue;
                Object[] values = new Object[projection.length];
                // Every projected column must be one of COLUMNS, since an unknown name gives index
                // -1 and the row lookup throws.
                for (int i = 0; i < projection.length; i++) values[i] = row[COLUMNS.indexOf(projection[i])];
                cursor.addRow(values);
            }
            // Rows come back in the order they were added.
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
