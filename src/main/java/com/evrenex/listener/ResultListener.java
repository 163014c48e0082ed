/*
 * Callback for a ProcessTask's rendered thumbnails, plus the activity it works for.
 */
package com.evrenex.listener;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.List;

/**
 * Receives the thumbnails that a ProcessTask rendered.
 */
public interface ResultListener {
    void onResult(List<Bitmap> result);

    Activity getActivity();
}
