/*
 * Previews GPUImage filters on a photo, then either saves the result or returns it to the caller.
 * The working image lives in PEApplication's shared bitmap. onCreate loads it from the intent data
 * when there is some, setupFilterPanel captures it as startBitmap, applyFilter renders a filtered
 * copy on a background thread, and displayBitmap shows that copy and stores it back as shared.
 * With intent data, apply saves the shared image and opens SaveActivity. Without data, apply
 * finishes, setting RESULT_OK only if the image changed. Reset shows startBitmap again.
 */
package com.evrenex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.evrenex.effects.BitmapSaver;
import com.evrenex.effects.ProgressHelper;
import com.evrenex.fireletters.PEApplication;
import com.evrenex.fireletters.R;
import com.evrenex.listener.BackStateListener;
import com.evrenex.listener.SaveCallback;
import com.evrenex.panel.EffectPanel;
import com.evrenex.utility.AppUtils;
import com.evrenex.utility.BitmapLoader;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class EffectActivity extends AdBaseActivity {

    private ImageButton applyButton;
    /**
     * Image as it was at setup. Reset shows it again, and the apply button compares the shared
     * bitmap against it by reference.
     */
    private Bitmap startBitmap;
    private FrameLayout contentFrame;
    private EffectPanel filterPanel;
    private ImageButton backButton;
    /**
     * displayBitmap replaces this with a new GPUImageView on every call. The one made in onCreate
     * is used by the first fitImageToScreen.
     */
    private GPUImageView imageView;
    private ImageButton resetButton;

    /**
     * One listener serves the back, apply and reset buttons, told apart by view id.
     */
    private View.OnClickListener buttonClickListener = (new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ib_efct_back) {
                onBackPressed();
            } else if (view.getId() == R.id.ib_efct_apply) {
                // Intent data means this screen loaded the image itself, so apply saves it.
                // Without data the image came through PEApplication, and the caller only gets a
                // result.
                if (getIntent().getData() != null) {
                    // Saves whatever image is currently shared, filtered or not, and opens
                    // SaveActivity with the saved URI under request code 100.
                    new BitmapSaver(((PEApplication) getApplication()).getSharedBitmap(false, false))
                            .saveAsync(new SaveCallback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSaved(Uri uri) {
                                    startActivityForResult(new Intent(getActivity(), SaveActivity.class)
                                            .setData(uri), 100);
                                }

                                @Override
                                public void onFailed() {
                                }

                                @Override
                                public Activity getActivity() {
                                    return EffectActivity.this;
                                }
                            });
                } else {
                    // This is a reference comparison. A result is set only when the shared bitmap
                    // is no longer the object captured at setup, that is, after a filter was
                    // applied. After a reset the shared bitmap is startBitmap again, so no
                    // result is set.
                    if (startBitmap != ((PEApplication) getApplication()).getSharedBitmap(false, false)) {
                        Intent result = new Intent();
                        // The index that came in is handed back unchanged. The -1 default is never
                        // used, because hasExtra was checked first.
                        if (getIntent().hasExtra(AppUtils.EXTRA_INDEX)) {
                            result.putExtra(AppUtils.EXTRA_INDEX, getIntent().getIntExtra(AppUtils.EXTRA_INDEX, -1));
                        }
                        setResult(RESULT_OK, result);
                    }

                    // Sets the slide animation for the finish that follows.
                    overridePendingTransition(R.anim.start_bottom_in, R.anim.start_bottom_out);
                    finish();
                }
            } else if (view.getId() == R.id.ib_efct_reset) {
                // Reset goes through displayBitmap, so startBitmap becomes the shared bitmap
                // again, which is what the reference check for apply relies on.
                displayBitmap(startBitmap);
            }
        }
    });

    private void setupFilterPanel() {
        // Whatever is shared at this point becomes the reference image: either the one onCreate
        // just loaded from intent data, or the one already held by PEApplication.
        startBitmap = ((PEApplication) getApplication()).getSharedBitmap(false, false);
        fitImageToScreen();
        // The panel reports changes to its back state, and the top bar's visibility follows the
        // reported flag.
        filterPanel.setBackStateListener(new BackStateListener() {
            @Override
            public void onBackStateChanged(boolean showBack) {
                AppUtils.setViewVisible(findViewById(R.id.top_bar_ac), showBack);
            }
        });
    }

    /**
     * Builds a fresh GPUImageView each time instead of reusing the old one, reattaches the panel
     * to it, and makes the bitmap the shared one, so later filters and saving start from it.
     */
    public void displayBitmap(Bitmap bitmap) {
        imageView = new GPUImageView(this);
        contentFrame.removeAllViews();
        contentFrame.addView(imageView);
        filterPanel.attachGpuImage(this, imageView);
        imageView.setImage(bitmap);
        ((PEApplication) getApplication()).setSharedBitmap(bitmap, false, false);
        imageView.invalidate();
    }

    public void applyFilter(final GPUImageFilter filter) {
        // A null filter does nothing: no loading indicator and no thread.
        if (filter != null) {
            ProgressHelper.showLoading(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Renders from a mutable ARGB_8888 copy of the shared bitmap, so the shared
                    // one is left as it is while the thread runs.
                    final Bitmap oldBitmap = ((PEApplication) getApplication()).getSharedBitmap(false, false)
                            .copy(Bitmap.Config.ARGB_8888, true);

                    if (oldBitmap != null && !oldBitmap.isRecycled()) {
                        final GPUImageRenderer renderer = new GPUImageRenderer(filter);
                        renderer.setImageBitmap(oldBitmap, false);
                        // The offscreen buffer has the source's size, so the filtered bitmap keeps
                        // the source dimensions.
                        final PixelBuffer pixelBuffer = new PixelBuffer(oldBitmap.getWidth(), oldBitmap.getHeight());

                        pixelBuffer.setRenderer(renderer);
                        // Draws the filter offscreen and reads the pixels back into a new bitmap.
                        final Bitmap newBitmap = pixelBuffer.getBitmap();

                        // The renderer's image and the buffer are released right after the read,
                        // before handing over to the UI thread.
                        renderer.deleteImage();
                        pixelBuffer.destroy();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The copy is recycled on the UI thread once rendering is done.
                                // The filtered newBitmap, not the copy, becomes the shared image.
                                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                                    oldBitmap.recycle();
                                }

                                displayBitmap(newBitmap);
                                ProgressHelper.dismissLoading();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    protected Activity getHostActivity() {
        return this;
    }

    // Sizes the image frame to the available screen area, keeping the bitmap's aspect ratio
    protected void fitImageToScreen() {
        // Runs on the UI thread, and does nothing while the activity is finishing or when no start
        // image exists.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!(isFinishing() || startBitmap == null)) {
                    int screenWidth = AppUtils.screenWidth;
                    // Available height is the screen height minus 120 dp and minus a quarter of
                    // the screen height. For example, a 1080x1920 screen where 120 dp is 360 px
                    // leaves 1920 - (360 + 480) = 1080.
                    int screenHeight = AppUtils.screenHeight
                            - ((int) AppUtils.dpToPx(120.0f) + AppUtils.screenHeight / 4);

                    int actualWidth = startBitmap.getWidth();
                    int actualHeight = startBitmap.getHeight();

                    // The side that meets the available area first sets the size.
                    if (actualWidth * screenHeight >= actualHeight * screenWidth) {
                        // Width-bound case. Example: a 4000x3000 photo in a 1080x1080 area gives
                        // 4000*1080 >= 3000*1080, so the width stays 1080 and the height becomes
                        // (int)(1080 * 0.75) = 810.
                        screenHeight = (int) (screenWidth * (actualHeight * 1.0f / actualWidth));
                    } else {
                        // Height-bound case. A 3000x4000 photo in the same area keeps the height
                        // at 1080 and gets the width (int)(1080 * 0.75) = 810.
                        screenWidth = (int) (screenHeight * (actualWidth * 1.0f / actualHeight));
                    }

                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                    // The frame is centred at the computed size, then the image view is re-added
                    // with the start image and attached to the panel.
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    contentFrame.setLayoutParams(layoutParams);
                    contentFrame.removeAllViews();
                    contentFrame.addView(imageView);
                    imageView.setImage(startBitmap);
                    filterPanel.attachGpuImage(EffectActivity.this, imageView);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The panel gets the back press first. The activity closes, with the slide animation, only
        // when the panel returns false.
        if (!filterPanel.onBackPressed()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.start_bottom_in, R.anim.start_bottom_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_bottom_in, R.anim.start_bottom_out);
        setContentView(R.layout.activity_effect);
        loadAd(this);

        filterPanel = findViewById(R.id.panel_filter_menu);
        imageView = new GPUImageView(this);
        contentFrame = findViewById(R.id.rel_content);
        applyButton = findViewById(R.id.ib_efct_apply);
        backButton = findViewById(R.id.ib_efct_back);
        resetButton = findViewById(R.id.ib_efct_reset);

        // With data, the image is loaded from the URI, made the shared bitmap and given a save
        // icon on apply. Without data, the bitmap already shared in PEApplication is used, and
        // apply shows a done icon.
        if (getIntent().getData() != null) {
            startBitmap = BitmapLoader.getInstance().loadBitmap(this, getIntent().getData(), 1);
            ((PEApplication) getApplication()).setSharedBitmap(startBitmap, true, true);
            AppUtils.setButtonIcon(applyButton, R.drawable.ic_save);
        } else {
            AppUtils.setButtonIcon(applyButton, R.drawable.ic_done);
        }

        // Must run after the views are found and after the shared bitmap is set, because it
        // captures startBitmap and lays out contentFrame.
        setupFilterPanel();
        backButton.setOnClickListener(buttonClickListener);
        applyButton.setOnClickListener(buttonClickListener);
        resetButton.setOnClickListener(buttonClickListener);
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
}
