/*
 * Callbacks for a BitmapSaver's save: start, saved URI or failure, and the activity used.
 */
package com.evrenex.listener;

import android.app.Activity;
import android.net.Uri;

/**
 * Told how a BitmapSaver's save ended. getActivity supplies the activity to run on.
 */
public interface SaveCallback {
    void onStart();

    void onSaved(Uri uri);

    void onFailed();

    Activity getActivity();
}
