/*
 * Lets callers get the Android View that an object renders as.
 */
package com.evrenex.views;

import android.view.View;

public interface ViewProvider {
    View getView();
}
