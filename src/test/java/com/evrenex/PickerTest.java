/*
 * Drives ImagePickerActivity under Robolectric against the fake media store from TestSupport,
 * which setUp fills with three solid-colour photos in two buckets. Each test opens a picker with a
 * pick-mode extra through open, which waits for the photo grid's adapter. It then taps grid cells,
 * album rows or buttons and checks the counts, the started activity's intent or the strip of
 * picked photos. Started activities are never run; their intents are read back from the picker's
 * shadow.
 */
package com.evrenex;

import static com.evrenex.TestSupport.waitFor;
import static com.evrenex.TestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrenex.activity.ImagePickerActivity;
import com.evrenex.activity.PipActivity;
import com.evrenex.fireletters.R;
import com.evrenex.utility.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The picker: albums and their photos from the media store, a photo chosen for the PIP editor,
 * and the multi-pick strip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest {

    /**
     * Solid 40×40 PNGs whose colours let a test tell which file a thumbnail or an intent points
     * to.
     */
    private File red;
    private File green;
    private File blue;

    @Before
    public void setUp() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        red = writePicture(new File(dir, "red.png"), Color.RED, 40, 40);
        green = writePicture(new File(dir, "green.png"), Color.GREEN, 40, 40);
        blue = writePicture(new File(dir, "blue.png"), Color.BLUE, 40, 40);
        // Camera (bucket 100) holds red and green with ids 1 and 2, and Trips (bucket 200) holds
        // blue with id 3; the gallery test relies on id 3 being blue.
        TestSupport.MediaProvider media = TestSupport.MediaProvider.install();
        media.add(1, 100, "Camera", red);
        media.add(2, 100, "Camera", green);
        media.add(3, 200, "Trips", blue);
    }

    private ImagePickerActivity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, and the grid's adapter is
        // polled for afterwards, so a caller can read counts as soon as open returns.
        final ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        waitFor(() -> grid(picker).getAdapter() != null);
        return picker;
    }

    private static GridView grid(ImagePickerActivity picker) {
        return (GridView) picker.findViewById(R.id.gv_ip_photo);
    }

    private static void tapPhoto(ImagePickerActivity picker, int position) {
        // No view and an id of 0 go with the click, so the picker's item-click handling must work
        // from the position alone.
        grid(picker).performItemClick(null, position, 0);
    }

    private static Intent mode(int mode) {
        return new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class)
                .putExtra(AppUtils.EXTRA_PICK_MODE, mode);
    }

    @Test
    public void albumsListTheirPhotosWithThumbnailsAndTheLastAlbumReopens() throws Exception {
        final ImagePickerActivity picker = open(mode(AppUtils.MODE_PIP));
        ListView albums = (ListView) picker.findViewById(R.id.lv_ip_album);
        // Two buckets give two album rows, and the album shown first holds two photos.
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals(2, grid(picker).getAdapter().getCount());

        // Row 1 is the one-photo album, Trips, as the wait for a count of 1 shows.
        albums.performItemClick(null, 1, 0);
        waitFor(() -> grid(picker).getAdapter().getCount() == 1);
        // The thumbnail arrives from ImageLoader's own threads.
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh cell is made from the adapter rather than read from the grid, so its thumbnail
        // load starts here and the wait below watches it.
        final View cell = grid(picker).getAdapter().getView(0, null, grid(picker));
        waitFor(() -> ((ImageView) cell.findViewById(R.id.im_row_album)).getDrawable() instanceof BitmapDrawable);
        BitmapDrawable thumb = (BitmapDrawable) ((ImageView) cell.findViewById(R.id.im_row_album)).getDrawable();
        // Pixel (5, 5) lies inside the 40×40 picture, so blue proves this cell shows blue.png.
        assertEquals(Color.BLUE, thumb.getBitmap().getPixel(5, 5));

        // A new picker starts on the one-photo album, so the album chosen last is remembered
        // across activities.
        ImagePickerActivity again = open(mode(AppUtils.MODE_PIP));
        assertEquals(1, grid(again).getAdapter().getCount());
    }

    @Test
    public void pipModeOpensTheEditorOnATappedOrGalleryPhoto() throws Exception {
        ImagePickerActivity picker = open(mode(AppUtils.MODE_PIP));
        // Position 1 of the first album is green.png, id 2, and the editor gets it as a file URI.
        tapPhoto(picker, 1);
        ShadowActivity.IntentForResult pip = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(PipActivity.class.getName(), pip.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(green), pip.intent.getData());

        picker.findViewById(R.id.ib_ip_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Id 3 at the end of the images URI makes TestSupport's provider return only blue's row,
        // whose path the picker turns into the file URI the editor receives.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "3");
        shadowOf(picker).receiveResult(gallery.intent, ImagePickerActivity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Uri.fromFile(blue), shadowOf(picker).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void multiModeCollectsUpToTheCapDeletesAndClears() throws Exception {
        ImagePickerActivity picker = open(mode(AppUtils.MODE_MULTI));
        TextView count = (TextView) picker.findViewById(R.id.tv_ip_count);
        // The strip is the first child of the hlv_ip container and holds one cell per picked
        // photo.
        ViewGroup strip = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.hlv_ip)).getChildAt(0);
        assertEquals("Max to 10 photos", ((TextView) picker.findViewById(R.id.tv_ip_max)).getText().toString());
        // Taps alternate between positions 0 and 1, so one photo can be picked more than once, and
        // the eleventh tap is refused once the count reaches ten.
        for (int i = 0; i < 11; i++) tapPhoto(picker, i % 2);
        assertEquals("10", count.getText().toString());
        assertEquals(10, strip.getChildCount());

        // Deleting the first cell lowers both the counter and the strip by one.
        strip.getChildAt(0).findViewById(R.id.im_row_delete).performClick();
        assertEquals("9", count.getText().toString());
        assertEquals(9, strip.getChildCount());

        picker.findViewById(R.id.ib_ip_clear).performClick();
        assertEquals("0", count.getText().toString());
        assertEquals(0, strip.getChildCount());
    }

    @Test
    public void replacingASlotKeepsOnePhoto() throws Exception {
        // With a slot index given, the cap falls to one photo.
        ImagePickerActivity picker = open(mode(AppUtils.MODE_MULTI).putExtra(AppUtils.EXTRA_INDEX, 2));
        assertEquals("Max to 1 photos", ((TextView) picker.findViewById(R.id.tv_ip_max)).getText().toString());
        tapPhoto(picker, 0);
        // A second tap in this mode still leaves the count at one.
        tapPhoto(picker, 1);
        assertEquals("1", ((TextView) picker.findViewById(R.id.tv_ip_count)).getText().toString());
        ViewGroup strip = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.hlv_ip)).getChildAt(0);
        assertEquals(1, strip.getChildCount());
    }
}
