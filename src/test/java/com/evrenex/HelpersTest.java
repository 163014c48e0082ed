/*
 * Robolectric tests in native graphics mode, so views and bitmaps hold real pixels. They cover the
 * loading dialog, the image loader's memory and disk caches, loads that fail on input that does
 * not resolve, and CornerRounder.apply. Each test builds a plain activity of its own, and
 * asynchronous loads are awaited with waitFor.
 */
package com.evrenex;

import static com.evrenex.TestSupport.waitFor;
import static com.evrenex.TestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrenex.effects.ProgressHelper;
import com.evrenex.fireletters.PEApplication;
import com.evrenex.imageloader.ImageLoader;
import com.evrenex.imageloader.MemoryCache;
import com.evrenex.utility.BitmapLoader;
import com.evrenex.widget.AVLoadingIndicatorView;
import com.imaging.effects.CornerRounder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The loading dialog, the image caches under low memory, and the error paths of loading and
 * blurring that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    /**
     * Renders a laid-out view into a bitmap of its own size so its pixels can be read. The view
     * needs a non-zero size, since createBitmap rejects zero.
     */
    private static Bitmap draw(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    @Test
    public void loadingDialogShowsItsIndicatorUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // showLoading returns the dialog it shows, and the idle lets the dialog appear.
        Dialog dialog = ProgressHelper.showLoading(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        View indicator = ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(indicator instanceof AVLoadingIndicatorView);
        // The indicator's centre must be painted in its opaque colour.
        assertEquals(0xFFFF5C7C, draw(indicator).getPixel(indicator.getWidth() / 2, indicator.getHeight() / 2));

        // dismissLoading takes no dialog, yet it must close the one that was just shown.
        ProgressHelper.dismissLoading();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lowMemoryClearsTheImageCaches() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The loader is made once per process; this test's storage is new.
        ImageLoader.init(activity.getApplicationContext());
        // A 20 by 20 red picture in app-specific external storage.
        File photo = writePicture(new File(activity.getExternalFilesDir(null), "cached.png"), Color.RED, 20, 20);
        final ImageView view = new ImageView(activity);
        ImageLoader.getInstance().display(photo.getPath(), view);
        // Loading is asynchronous, so the test waits until the view's bitmap turns red.
        waitFor(() -> ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) == Color.RED);
        Bitmap loaded = ((BitmapDrawable) view.getDrawable()).getBitmap();
        ImageLoader.getInstance().display(photo.getPath(), view);
        // A second display of the same path must hand back the same bitmap instance, from the
        // memory cache.
        assertSame(loaded, ((BitmapDrawable) view.getDrawable()).getBitmap());
        File diskCache = activity.getCacheDir();
        // A marker file shows that the cache directory really gets emptied.
        assertTrue(new File(diskCache, "kept").createNewFile());

        ((PEApplication) RuntimeEnvironment.getApplication()).onLowMemory();
        assertEquals(0, diskCache.listFiles().length);
        ImageLoader.getInstance().display(photo.getPath(), view);
        assertNotSame(loaded, ((BitmapDrawable) view.getDrawable()).getBitmap());

        // A cleared cache counts from nothing again, so it keeps what comes after.
        Bitmap tile = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        MemoryCache cache = new MemoryCache();
        // A 10 by 10 ARGB_8888 tile takes 400 bytes, so this limit holds exactly two tiles.
        cache.setMaxSize(2 * 400);
        cache.put("a", tile);
        cache.put("b", tile);
        cache.clear();
        // Were clear to keep its count of 800, adding c would go over the limit and evict it.
        cache.put("c", tile);
        assertSame(tile, cache.get("c"));
    }

    @Test
    public void aDownloadCutShortLeavesNoFileInTheDiskCache() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader.init(activity.getApplicationContext());
        // Port 0 lets the system pick a free loopback port, and a backlog of 1 is enough for one
        // request.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads the request headers up to the blank line before answering.
                    while (!request.readLine().isEmpty()) {
                    }
                    // A chunk of 1000 bytes is announced, ten are sent, then the connection ends.
                    client.getOutputStream().write(
                            "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\n0123456789".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            String url = "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/cut.png";
            final ImageView view = new ImageView(activity);
            ImageLoader.getInstance().display(url, view);
            // Clears whatever display put on the view, so the wait below ends only when the loader
            // sets a drawable again after the cut download.
            view.setImageDrawable(null);
            waitFor(() -> view.getDrawable() != null);
            // The disk cache names a file by the URL's hash code, and no such file may remain
            // after the cut download.
            assertFalse(new File(activity.getCacheDir(), String.valueOf(url.hashCode())).exists());
        }
    }

    @Test
    public void loadingFailsQuietlyOnWhatDoesNotResolve() {
        PEApplication app = (PEApplication) RuntimeEnvironment.getApplication();
        // Installs the media provider from TestSupport so the media URI reaches a provider. Row 99
        // must still give null.
        TestSupport.MediaProvider.install();
        assertNull(BitmapLoader.getInstance().resolveFile(app,
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99")));
        // An authority with no provider, a missing file decoded at 64 by 64, and a missing file
        // URI all give null rather than throwing.
        assertNull(BitmapLoader.getInstance().resolveFile(app, Uri.parse("content://nobody/1")));
        assertNull(BitmapLoader.getInstance().decodeFile(app, new File(app.getFilesDir(), "missing.jpg"), 64, 64));
        assertNull(BitmapLoader.getInstance().loadBitmap(app, Uri.fromFile(new File(app.getFilesDir(), "missing.jpg")), 1));
    }

    @Test
    public void blurMixesNeighboursAndRadiusZeroCopies() {
        // The left half, x 0 to 19, is red, and the right half is blue.
        Bitmap halves = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 10; y++) halves.setPixel(x, y, Color.RED);

        // Radius 0 gives a new bitmap with the same pixels, so the boundary stays sharp.
        Bitmap copy = CornerRounder.apply(halves, 0);
        assertNotSame(halves, copy);
        assertEquals(Color.RED, copy.getPixel(19, 5));
        assertEquals(Color.BLUE, copy.getPixel(20, 5));

        // Three passes of radius 3 spread colour at most 9 pixels along a row. So x 20 mixes red
        // and blue, while x 0, lying 20 pixels from blue, averages only red and stays exactly red.
        // The source bitmap keeps its own pixels.
        Bitmap blurred = CornerRounder.apply(halves, 3);
        int edge = blurred.getPixel(20, 5);
        assertTrue(Color.red(edge) > 0 && Color.blue(edge) > 0);
        assertEquals(Color.RED, blurred.getPixel(0, 5));
        assertEquals(Color.BLUE, halves.getPixel(20, 5));
    }
}
