/*
 * Shows filter thumbnails and hands the tapped item's adjustment to a DetailPanel, which sits
 * inside this panel and starts hidden. setup must run before any selection or back press, because
 * both use that detail view. When the detail view applies a filter, the filter goes to the
 * EffectActivity and the owning EffectPanel then gets a back press.
 */
package com.evrenex.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.evrenex.activity.EffectActivity;
import com.evrenex.filters.FilterData;
import com.evrenex.listener.OnHideListener;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterPanel extends ThumbnailPanel<Bitmap> {

    private GPUImageView gpuImageView;
    private DetailPanel filterView = null;

    public FilterPanel(Context context) {
        super(context);
    }

    @Override
    public void selectItem(int which) {

        // A negative index shows no filter.
        if (which >= 0) {
            // Index 0 maps to the NORMAL spec and other indexes to FilterData.EFFECTS; item 2, for
            // example, uses EFFECTS.get(2).
            if (which == 0) {
                filterView.setAdjustment(FilterData.FilterSpec.NORMAL);
            } else {
                filterView.setAdjustment(FilterData.EFFECTS.get(which));
            }
        }
    }

    /**
     * thumbnails must not be empty. The first thumbnail's size is used for every cell.
     */
    public void setup(final Activity activity, GPUImageView gpuImageView, List<Bitmap> thumbnails, final EffectPanel panel) {

        this.gpuImageView = gpuImageView;
        filterView = DetailPanel.create(activity, this.gpuImageView);
        int w = thumbnails.get(0).getWidth();
        int h = thumbnails.get(0).getHeight();
        setName("Filter");
        super.populateItems(activity, thumbnails, w, h);
        addView(filterView);
        filterView.setVisibility(View.GONE);
        filterView.setOnHideListener(new OnHideListener() {
            @Override
            public void onHide() {
                // The filter view is hiding; once it is gone, back presses fall through.
                clearHighlight();
            }

            @Override
            public void onFilterApplied(GPUImageFilter filter) {
                ((EffectActivity) activity).applyFilter(filter);
                panel.onBackPressed();
            }
        });
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the detail view is showing: it hides that view and returns
        // true to the caller.
        if (filterView.getVisibility() == View.VISIBLE) {
            filterView.hide();
            return true;
        }
        return false;
    }

    @Override
    public void release() {

    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
        // Keeps the detail view on the same GPUImageView as this panel.
        filterView.setGPUImageView(gpuImageView);
    }

}
