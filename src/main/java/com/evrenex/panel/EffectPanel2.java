/*
 * Holds one shared panel that lists filter thumbnails and previews the tapped filter on a
 * GPUImageView. create releases any earlier panel before building the new one, and getInstance
 * returns that static panel. The tick button hands the current filter to the hide listener. The
 * cross button and back press put a plain GPUImageFilter back on the view.
 */
package com.evrenex.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.evrenex.filters.FilterData;
import com.evrenex.listener.OnHideListener;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EffectPanel2 extends ItemListPanel<Bitmap> {

    private GPUImageView gpuImageView;

    private static EffectPanel2 instance;

    private OnHideListener hideListener;
    /**
     * Filter now on the view; a plain GPUImageFilter means no effect.
     */
    private GPUImageFilter currentFilter = new GPUImageFilter();

    public EffectPanel2(Context context) {
        super(context);
    }

    public static EffectPanel2 create(Activity activity, GPUImageView gpuImageView, List<Bitmap> thumbnails, OnHideListener listener) {

        // release clears the static field, which is set again just below.
        if(instance!=null)
            instance.release();

        instance = new EffectPanel2(activity);
        instance.setup(activity, gpuImageView, thumbnails);
        instance.setOnHideListener(listener);

        return instance;
    }

    private void setup(Activity activity, GPUImageView gpuImageView, List<Bitmap> thumbnails) {

        super.setupItems(activity, thumbnails);

        this.gpuImageView = gpuImageView;
    }

    public static EffectPanel2 getInstance() {
        return instance;
    }

    @Override
    String getItemLabel(int index) {
        // The index must lie within FILTER_NAMES.
        return FilterData.FILTER_NAMES[index];
    }

    @Override
    public void onOpen() {
        // This only reports the filter; the view keeps showing it.
        if (hideListener != null) {
            hideListener.onFilterApplied(currentFilter);
        }
    }

    @Override
    public void onClose() {
        currentFilter = new GPUImageFilter();
        gpuImageView.setFilter(currentFilter);
        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    @Override
    public void onItemSelected(int which) {

        // Item 0 is the plain filter and any other index is looked up in FilterData.FILTERS; item
        // 3, for example, builds FILTERS.get(3).
        currentFilter = which==0?new GPUImageFilter() : FilterData.fromSpec(getContext(), FilterData.FILTERS.get(which));
        gpuImageView.setFilter(currentFilter);
    }

    @Override
    public boolean onBackPressed() {
        currentFilter = new GPUImageFilter();
        gpuImageView.setFilter(currentFilter);
        return super.onBackPressed();
    }

    @Override
    public String getTitle() {
        return "Effects";
    }

    void setOnHideListener(OnHideListener listener) {
        this.hideListener = listener;
    }

    @Override
    public void release() {
        // Removes the views of the static instance and clears the field, so getInstance returns
        // null until create runs again.
        if(instance!=null)
            instance.removeAllViews();
        instance = null;
    }
}
