/*
 * Robolectric tests of EffectActivity, opened on a picture that the application shares, on a
 * device that reports OpenGL ES 2. Helpers open the activity, idle the main looper, reach the
 * GPUImageView and the filter menu, and tell whether the loading dialog shows. Panels are also
 * built directly, with blank thumbnails and an Applied listener that records what they hand on.
 * Each test checks which filter the image view holds, which bars and panels show, and what result
 * or next activity the editor produces.
 */
package com.evrenex;

import static com.evrenex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrenex.activity.EffectActivity;
import com.evrenex.activity.SaveActivity;
import com.evrenex.effects.ProgressHelper;
import com.evrenex.filters.FilterData;
import com.evrenex.fireletters.PEApplication;
import com.evrenex.fireletters.R;
import com.evrenex.listener.OnHideListener;
import com.evrenex.panel.AdjustPanel;
import com.evrenex.panel.EffectPanel;
import com.evrenex.panel.EffectPanel2;
import com.evrenex.panel.FilterPanel;
import com.evrenex.utility.AppUtils;
import com.evrenex.widget.AVLoadingIndicatorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * The effect editor opened as the PIP editor opens it, on the shared picture. GPU rendering
 * needs a device's EGL: these run everything up to the GPUImage calls.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectEditorTest {

    private PEApplication app;
    /**
     * The 120 by 80 picture shared before each test. The file test also compresses it to a PNG.
     */
    private Bitmap picture;

    @Before
    public void setUp() {
        app = (PEApplication) RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // Reports OpenGL ES 2.0 support, with the major version in the upper 16 bits as
        // ConfigurationInfo encodes it.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        // Opened without data, the editor works on this shared picture. The tall-picture test
        // replaces it before opening.
        app.setSharedBitmap(picture, true, true);
    }

    /** Rendering fails here, so the loading dialog that it opened is closed by hand. */
    @After
    public void tearDown() {
        ProgressHelper.dismissLoading();
        settle();
    }

    private EffectActivity open(Intent intent) {
        // visible attaches the window, so the isShown checks in the tests reflect what is on
        // screen.
        EffectActivity effect = Robolectric.buildActivity(EffectActivity.class, intent).setup().visible().get();
        settle();
        return effect;
    }

    private EffectActivity open() {
        // Index 3 is what an OK result must carry back in EXTRA_INDEX.
        return open(new Intent(app, EffectActivity.class).putExtra(AppUtils.EXTRA_INDEX, 3));
    }

    private static void settle() {
        // Advances the main looper's clock by a second, so delayed posts run as well as pending
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static GPUImageView imageView(EffectActivity effect) {
        // The GPUImageView is the first child of the content frame.
        return (GPUImageView) ((FrameLayout) effect.findViewById(R.id.rel_content)).getChildAt(0);
    }

    private static void openItem(EffectActivity effect, int index) {
        // Items are clicked by position in the filter menu's container, so these tests depend on
        // the menu's order.
        ViewGroup items = (ViewGroup) effect.findViewById(R.id.panel_filter_menu).findViewById(R.id.ln_pn_filter_con);
        items.getChildAt(index).performClick();
        settle();
    }

    private static boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Recognises the loading dialog by its structure: it is showing, and the indicator view is
        // the first child of the content view's first child. This is the same check that
        // HelpersTest makes.
        return dialog != null && dialog.isShowing() && ((ViewGroup) ((ViewGroup) dialog
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0) instanceof AVLoadingIndicatorView;
    }

    private static List<Bitmap> thumbnails(int count) {
        // Every entry is the same blank bitmap. Only the count matters, and it matches the number
        // of items a panel expects.
        return new ArrayList<>(Collections.nCopies(count, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    }

    /** Records what a panel hands on. */
    private static class Applied implements OnHideListener {
        /**
         * The last filter that apply handed on, or null until then.
         */
        GPUImageFilter filter;
        /**
         * Set once discard hides the panel.
         */
        boolean hidden;

        @Override
        public void onHide() {
            hidden = true;
        }

        @Override
        public void onFilterApplied(GPUImageFilter filter) {
            this.filter = filter;
        }
    }

    @Test
    public void adjustmentShowsLiveOnTheViewDiscardRevertsDoneApplies() throws Exception {
        EffectActivity effect = open();
        // Item 4 opens the seek-bar panel for brightness and hides the top bar while it shows.
        openItem(effect, 4);
        View panel = effect.findViewById(R.id.wheel_panel_filter);
        assertTrue(panel.isShown());
        assertEquals("Brightness", ((TextView) effect.findViewById(R.id.tv_sp_filter_name)).getText().toString());
        assertFalse(effect.findViewById(R.id.top_bar_ac).isShown());
        GPUImageBrightnessFilter brightness = (GPUImageBrightnessFilter) imageView(effect).getFilter();
        ((SeekBar) panel).setProgress(100);
        java.lang.reflect.Field level = GPUImageBrightnessFilter.class.getDeclaredField("brightness");
        level.setAccessible(true);
        assertEquals(0.5f, level.getFloat(brightness), 0.001f);

        effect.findViewById(R.id.ib_sp_discard).performClick();
        settle();
        // Discard puts back a plain GPUImageFilter, hides the panel and shows the top bar again.
        assertEquals(GPUImageFilter.class, imageView(effect).getFilter().getClass());
        assertFalse(panel.isShown());
        assertTrue(effect.findViewById(R.id.top_bar_ac).isShown());

        openItem(effect, 5);
        // Apply on item 5 starts a render, which opens the loading dialog.
        effect.findViewById(R.id.ib_sp_apply).performClick();
        assertTrue(loading());
    }

    @Test
    public void filtersAndEffectsRenderThumbnailsAndShowTheOneChosen() {
        EffectActivity effect = open();
        // Item 0 opens the loading dialog while its thumbnails are made.
        openItem(effect, 0);
        assertTrue(loading());

        Applied applied = new Applied();
        // Built directly, with one blank thumbnail per filter spec and the recording listener.
        EffectPanel2 filters = EffectPanel2.create(effect, imageView(effect), thumbnails(FilterData.FILTERS.size()), applied);
        // The item tagged 1 must put a sepia filter on the view at once. Apply then hands that
        // same instance to the listener.
        filters.findViewById(R.id.ln_pn_filter_con).findViewWithTag(1).performClick();
        assertTrue(imageView(effect).getFilter() instanceof GPUImageSepiaToneFilter);
        filters.findViewById(R.id.ib_sp_apply).performClick();
        assertSame(imageView(effect).getFilter(), applied.filter);

        FilterPanel effects = new FilterPanel(effect);
        // The effects panel is set up the same way on the effect list, with the menu panel passed
        // in. Its item 1 gives a sketch filter.
        effects.setup(effect, imageView(effect), thumbnails(FilterData.EFFECTS.size()), (EffectPanel) effect.findViewById(R.id.panel_filter_menu));
        ((ViewGroup) effects.findViewById(R.id.ln_pn_filter_con)).getChildAt(1).performClick();
        assertTrue(imageView(effect).getFilter() instanceof GPUImageSketchFilter);
        // Forgets the dialog opened by item 0, so the loading check sees only a dialog that this
        // apply opens.
        ShadowDialog.reset();
        effects.findViewById(R.id.ib_sp_apply).performClick();
        assertTrue(loading());
    }

    @Test
    public void overlaysAndTexturesBlendTheirAsset() {
        EffectActivity effect = open();
        // Item 2 also opens the loading dialog.
        openItem(effect, 2);
        assertTrue(loading());

        Applied applied = new Applied();
        // Kind 0 with 26 thumbnails gives the overlay panel, and its item 2 gives an overlay blend
        // filter.
        AdjustPanel overlays = AdjustPanel.create(effect, imageView(effect), 0, thumbnails(26), applied);
        ((ViewGroup) overlays.findViewById(R.id.ln_pn_filter_con)).getChildAt(2).performClick();
        assertTrue(imageView(effect).getFilter() instanceof GPUImageOverlayBlendFilter);
        overlays.findViewById(R.id.ib_sp_apply).performClick();
        assertSame(imageView(effect).getFilter(), applied.filter);
        // Discard calls onHide on the listener and reverts the view to a plain filter.
        overlays.findViewById(R.id.ib_sp_discard).performClick();
        assertTrue(applied.hidden);
        assertEquals(GPUImageFilter.class, imageView(effect).getFilter().getClass());

        // Kind 1 with 22 thumbnails, one per texture index, gives the texture panel. Its last
        // item, 21, must give a two-input blend.
        AdjustPanel textures = AdjustPanel.create(effect, imageView(effect), 1, thumbnails(22), applied);
        ((ViewGroup) textures.findViewById(R.id.ln_pn_filter_con)).getChildAt(21).performClick();
        assertTrue(imageView(effect).getFilter() instanceof GPUImageTwoInputFilter);
    }

    @Test
    public void applyAnswersOkOnlyForAChangedPictureAndResetRestoresIt() {
        EffectActivity unchanged = open();
        // Applying without any change finishes with RESULT_CANCELED.
        unchanged.findViewById(R.id.ib_efct_apply).performClick();
        assertTrue(unchanged.isFinishing());
        assertEquals(EffectActivity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());

        EffectActivity changed = open();
        Bitmap filtered = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        // A displayed bitmap counts as a change, so apply answers RESULT_OK and carries back the
        // opening index 3.
        changed.displayBitmap(filtered);
        changed.findViewById(R.id.ib_efct_apply).performClick();
        assertEquals(EffectActivity.RESULT_OK, shadowOf(changed).getResultCode());
        assertEquals(3, shadowOf(changed).getResultIntent().getIntExtra(AppUtils.EXTRA_INDEX, -1));

        EffectActivity reset = open();
        // Reset must put back the very bitmap shared at the start. After that, apply again answers
        // RESULT_CANCELED.
        Bitmap start = app.getSharedBitmap(false, false);
        reset.displayBitmap(filtered);
        reset.findViewById(R.id.ib_efct_reset).performClick();
        assertSame(start, app.getSharedBitmap(false, false));
        reset.findViewById(R.id.ib_efct_apply).performClick();
        assertEquals(EffectActivity.RESULT_CANCELED, shadowOf(reset).getResultCode());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void aSlightlyTallPictureFitsTheScreenWidth() {
        // A 100 by 110 picture is 1.1 times as tall as it is wide. On a 360dp by 800dp screen its
        // full-width height of 396dp still fits, so the frame takes the screen width and 1.1 times
        // it as height, to within a pixel.
        app.setSharedBitmap(Bitmap.createBitmap(100, 110, Bitmap.Config.ARGB_8888), true, true);
        ViewGroup.LayoutParams frame = open().findViewById(R.id.rel_content).getLayoutParams();
        assertEquals(AppUtils.screenWidth, frame.width);
        assertEquals(AppUtils.screenWidth * 1.1f, frame.height, 1f);
    }

    @Test
    public void openedOnAFileApplySavesAndShowsTheSavedPicture() throws Exception {
        // The file lies in app-specific external storage and is passed as a file URI in place of
        // an index.
        File file = new File(app.getExternalFilesDir(null), "outside.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final EffectActivity effect = open(new Intent(app, EffectActivity.class).setData(Uri.fromFile(file)));
        effect.findViewById(R.id.ib_efct_apply).performClick();
        // The started activity is polled for rather than expected at once.
        waitFor(() -> shadowOf(effect).peekNextStartedActivityForResult() != null);
        Intent shown = shadowOf(effect).getNextStartedActivityForResult().intent;
        assertEquals(SaveActivity.class.getName(), shown.getComponent().getClassName());
        // SaveActivity must receive the saved file, and the file must be non-empty.
        assertTrue(new File(shown.getData().getPath()).length() > 0);
    }

    @Test
    public void filterDataListsMatchTheirCaptionsAndEverySpecAndBlendGivesAFilter() {
        // Each list has one caption per entry, begins with NORMAL, and holds at least one other
        // choice.
        assertEquals(FilterData.FILTERS.size(), FilterData.FILTER_NAMES.length);
        assertEquals(FilterData.EFFECTS.size(), FilterData.EFFECT_NAMES.length);
        assertEquals(FilterData.FilterSpec.NORMAL, FilterData.FILTERS.get(0));
        assertEquals(FilterData.FilterSpec.NORMAL, FilterData.EFFECTS.get(0));
        assertTrue(FilterData.FILTERS.size() >= 2 && FilterData.EFFECTS.size() >= 2);
        // Every spec, whether listed or not, must give a non-null filter.
        for (FilterData.FilterSpec spec : FilterData.FilterSpec.values()) {
            assertNotNull(spec.name(), FilterData.fromSpec(app, spec));
        }
        assertEquals(22, FilterData.textureIndices.length);
        // Slot 0 is skipped. Slots 1 to 21 load texture_N.jpg with the index stored for that slot.
        for (int slot = 1; slot < FilterData.textureIndices.length; slot++) {
            assertNotNull(FilterData.fromAsset(app, "images/texture/texture_" + slot + ".jpg", FilterData.textureIndices[slot]));
        }
        assertTrue(FilterData.fromAsset(app, "images/overlay/overlay_2.png", 3) instanceof GPUImageOverlayBlendFilter);
        // A missing asset gives null rather than an exception.
        assertNull(FilterData.fromAsset(app, "images/overlay/missing.jpg", 3));
    }
}
