/*
 * Builds a thumbnail list whose selection previews a blend on the GPUImageView at once. Item 0 is
 * the plain filter. In overlay mode (0), item i loads overlay asset i with the overlay blend. In
 * texture mode (1), it loads texture asset i with blend textureIndices[i]. Done hands the current
 * filter to the listener. Discard and back reset the view to the plain filter; only discard
 * notifies the listener.
 */
package com.evrenex.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.evrenex.filters.FilterData;
import com.evrenex.listener.OnHideListener;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The overlay (mode 0) or texture (mode 1) thumbnails. Item i lays asset i over the image with
 * its blend, as ProcessTask rendered thumbnail i; item 0 is the plain image.
 */
public class AdjustPanel extends ItemListPanel<Bitmap> {

    private GPUImageView gpuImageView;
    private int mode;
    private OnHideListener hideListener;
    /**
     * Starts plain, so done before any selection applies no change.
     */
    private GPUImageFilter currentFilter = new GPUImageFilter();

    public AdjustPanel(Context context) {
        super(context);
    }

    public static AdjustPanel create(Activity activity, GPUImageView gpuImageView, int mode,
                                     List<Bitmap> thumbnails, OnHideListener listener) {
        AdjustPanel panel = new AdjustPanel(activity);
        panel.gpuImageView = gpuImageView;
        panel.mode = mode;
        panel.hideListener = listener;
        // Uses the thumbnails as given, so thumbnail i must correspond to asset i.
        panel.setupItems(activity, thumbnails);
        return panel;
    }

    @Override
    String getItemLabel(int index) {
        // Thumbnails carry no captions.
        return "";
    }

    @Override
    void onItemSelected(int index) {
        if (index == 0) {
            currentFilter = new GPUImageFilter();
        } else if (mode == 0) {
            // Only overlay 2 is a PNG; the rest are JPEGs, e.g. index 5 gives
            // images/overlay/overlay_5.jpg. Blend 3 is the overlay blend in BLENDS.
            currentFilter = FilterData.fromAsset(getContext(),
                    String.format(index == 2 ? "images/overlay/overlay_%d.png" : "images/overlay/overlay_%d.jpg", index), 3);
        } else {
            // Texture i uses BLENDS[textureIndices[i]], e.g. index 5 maps to 9, the hard-light
            // blend, and index 3 maps to 3, the overlay blend.
            currentFilter = FilterData.fromAsset(getContext(),
                    String.format("images/texture/texture_%d.jpg", index), FilterData.textureIndices[index]);
        }
        // The preview shows on the shared view at once; nothing is applied until done.
        gpuImageView.setFilter(currentFilter);
    }

    @Override
    public void onOpen() {
        // The filter stays on the view; the listener decides what to do with it.
        hideListener.onFilterApplied(currentFilter);
    }

    @Override
    public void onClose() {
        // The reset comes before onHide, so the listener sees the view already back to plain.
        currentFilter = new GPUImageFilter();
        gpuImageView.setFilter(currentFilter);
        hideListener.onHide();
    }

    @Override
    public boolean onBackPressed() {
        // Resets the preview but does not call the listener, unlike onClose.
        currentFilter = new GPUImageFilter();
        gpuImageView.setFilter(currentFilter);
        return super.onBackPressed();
    }

    @Override
    public String getTitle() {
        return mode == 0 ? "Overlay" : "Texture";
    }
}
