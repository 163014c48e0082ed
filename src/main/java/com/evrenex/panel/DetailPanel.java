/*
 * Drives a single adjustable filter on a shared GPUImageView. setAdjustment builds the spec's
 * filter, sets it on the view and opens the panel at that filter's start. Each seek-bar change
 * then maps 0..100 into the filter's range and re-renders. Done hides the panel and hands the live
 * filter to the listener. Discard resets to the plain filter and notifies it, and back resets
 * without notifying. The casts in onValueChanged rely on filter having been built by setAdjustment
 * for the current spec.
 */
package com.evrenex.panel;

import android.app.Activity;
import android.content.Context;

import com.evrenex.filters.FilterData;
import com.evrenex.filters.FilterData.FilterSpec;
import com.evrenex.listener.OnHideListener;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Shows one filter live on the GPUImageView, its strength on the seek bar. Done hands the filter
 * to the listener to apply; discard and back put the plain filter back.
 */
public class DetailPanel extends SeekBarPanel {

    private GPUImageView gpuImageView;
    /**
     * Starts as the plain pass-through filter, so the view shows no change until setAdjustment
     * runs.
     */
    private GPUImageFilter filter = new GPUImageFilter();
    private FilterSpec spec = FilterSpec.NORMAL;
    private String title = "";
    private OnHideListener hideListener;

    public DetailPanel(Context context) {
        super(context);
    }

    public static DetailPanel create(Activity activity, GPUImageView gpuImageView) {
        DetailPanel panel = new DetailPanel(activity);
        panel.gpuImageView = gpuImageView;
        panel.initViews(activity);
        return panel;
    }

    public void setTitle(String title) {
        this.title = title;
        refresh();
    }

    /**
     * Puts the spec's filter on the view and shows the panel, the bar at the filter's starting
     * value: 50 is neutral, but highlights start at 100 and shadows at 0.
     */
    public void setAdjustment(FilterSpec spec) {
        this.spec = spec;
        // A fresh filter every time, so values from an earlier adjustment never carry over.
        filter = FilterData.fromSpec(getContext(), spec);
        gpuImageView.setFilter(filter);
        setValue(spec == FilterSpec.HIGHLIGHT ? 100 : spec == FilterSpec.SHADOW ? 0 : 50);
        show();
    }

    /**
     * Maps the bar's 0..100 onto the filter's own range and renders it again.
     */
    @Override
    public void onValueChanged(int value) {
        // Centres the bar on 0: value 0 gives -1, 50 gives 0, 100 gives 1, e.g. 75 gives 0.5.
        float shift = (value - 50) / 50f;
        switch (spec) {
            // Brightness spans -0.5..0.5 around the neutral 0.
            case BRIGHTNESS: ((GPUImageBrightnessFilter) filter).setBrightness(shift / 2); break;
            // Contrast spans 0..2, 1 at the centre; saturation and sepia intensity below use the
            // same span.
            case CONTRAST: ((GPUImageContrastFilter) filter).setContrast(1 + shift); break;
            // Sharpness spans -4..4.
            case SHARPEN: ((GPUImageSharpenFilter) filter).setSharpness(shift * 4); break;
            // Temperature spans 2000..8000, e.g. value 75 gives 5000 + 0.5 * 3000 = 6500.
            case WHITE_BALANCE: ((GPUImageWhiteBalanceFilter) filter).setTemperature(5000 + shift * 3000); break;
            case SATURATION: ((GPUImageSaturationFilter) filter).setSaturation(1 + shift); break;
            // Highlights and shadows use the raw bar as 0..1 rather than the centred shift.
            case HIGHLIGHT: ((GPUImageHighlightShadowFilter) filter).setHighlights(value / 100f); break;
            case SHADOW: ((GPUImageHighlightShadowFilter) filter).setShadows(value / 100f); break;
            // Tilts midtones between red and blue, e.g. value 100 gives {0.5, 0, -0.5}.
            case COLOR_BALANCE: ((GPUImageColorBalanceFilter) filter).setMidtones(new float[]{shift / 2, 0, -shift / 2}); break;
            case SEPIA: ((GPUImageSepiaToneFilter) filter).setIntensity(1 + shift); break;
            // Specs without a case, such as HUE or GAMMA, change nothing but still re-render.
            default: break;
        }
        // The setters only change the filter's values; this redraws the view with them.
        gpuImageView.requestRender();
    }

    /**
     * Replaces the view that later setFilter and requestRender calls target.
     */
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    void setOnHideListener(OnHideListener listener) {
        this.hideListener = listener;
    }

    private void restoreFilter() {
        // spec is left as it was, so a value change after this would hit a cast on the plain
        // filter; setAdjustment must run again first.
        filter = new GPUImageFilter();
        gpuImageView.setFilter(filter);
    }

    @Override
    public void onOpen() {
        // Hidden before the listener runs; the filter stays on the view as applied.
        hide();
        hideListener.onFilterApplied(filter);
    }

    @Override
    public void onClose() {
        // The view is reset before the listener hears onHide.
        restoreFilter();
        hide();
        hideListener.onHide();
    }

    /**
     * Handles back itself, without telling the listener: the panel that passed the press on
     * already knows.
     */
    @Override
    public boolean onBackPressed() {
        restoreFilter();
        hide();
        return true;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
