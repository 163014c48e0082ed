/*
 * Callbacks for a filter panel: dismissed with nothing kept, or handing over the filter to apply.
 */
package com.evrenex.listener;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Told when a filter panel is dismissed without a change, or when its filter is to be applied.
 */
public interface OnHideListener {
    void onHide();

    void onFilterApplied(GPUImageFilter filter);
}
