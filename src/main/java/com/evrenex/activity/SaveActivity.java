/*
 * Builds its screen in code: a single ImageView showing the picture at the intent's data URI,
 * decoded at no less than sample 1. It then starts loading an ad.
 */
package com.evrenex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.evrenex.utility.BitmapLoader;

/**
 * Shows the saved picture at the intent's data URI.
 */
public class SaveActivity extends AdBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapLoader.getInstance().loadBitmap(this, getIntent().getData(), 1));
        setContentView(imageView);
        loadAd(this);
    }

    @Override
    protected Activity getHostActivity() {
        return this;
    }
}
