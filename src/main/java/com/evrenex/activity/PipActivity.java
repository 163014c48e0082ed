/*
 * Runs the picture-in-letter editor. onCreate loads the intent's photo, makes the PipView a square
 * as wide as the screen, and puts the photo and the first catalog piece on it. It then wires the
 * panel to the view and lets the panel show or hide the top bar. Back presses go to the panel
 * first. Save hands the PipView to a BitmapSaver, whose callback opens SaveActivity on the saved
 * URI or shows a toast. A RESULT_OK from a started activity swaps in the application's shared
 * bitmap as the picture.
 */
package com.evrenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evrenex.effects.BitmapSaver;
import com.evrenex.fireletters.PEApplication;
import com.evrenex.fireletters.R;
import com.evrenex.letters.PieceCatalog;
import com.evrenex.listener.BackStateListener;
import com.evrenex.listener.SaveCallback;
import com.evrenex.panel.PIPPanel;
import com.evrenex.utility.AppUtils;
import com.evrenex.utility.BitmapLoader;
import com.evrenex.views.PipView;

/**
 * The picture-in-letter editor for the photo at the intent's data URI. Its panel's items edit the
 * PipView; save captures the PipView and shows the saved file.
 */
public class PipActivity extends AdBaseActivity {

    private PipView pipView;
    private PIPPanel pipPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip);
        loadAd(this);

        pipView = findViewById(R.id.pip_view);
        pipPanel = findViewById(R.id.pip_panel);
        // The PipView is square, as wide as the screen, since pieces are placed by screen width.
        pipView.getLayoutParams().height = AppUtils.screenWidth;

        // Sample 1 is only the floor; BitmapLoader raises it while the photo stays larger than the
        // screen. The result is null when the URI can't be read.
        Bitmap photo = BitmapLoader.getInstance().loadBitmap(this, getIntent().getData(), 1);
        pipView.setPicture(photo, true);
        // The catalog's first piece is the starting frame.
        pipView.setFrame(PieceCatalog.getPieces().get(0));
        pipPanel.initialize(this, pipView);
        pipPanel.setBitmap(photo);
        // The panel reports whether none of its own panels is open, and the top bar shows only
        // then.
        pipPanel.setBackStateListener(new BackStateListener() {
            @Override
            public void onBackStateChanged(boolean showBack) {
                AppUtils.setViewVisible(findViewById(R.id.pip_top_bar), showBack);
            }
        });
    }

    @Override
    protected Activity getHostActivity() {
        return this;
    }

    public void onBack(View view) {
        onBackPressed();
    }

    public void onSave(View view) {
        new BitmapSaver(pipView).saveAsync(new SaveCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSaved(Uri uri) {
                // The saved file's URI travels as the intent data, which SaveActivity loads.
                startActivity(new Intent(PipActivity.this, SaveActivity.class).setData(uri));
            }

            @Override
            public void onFailed() {
                Toast.makeText(PipActivity.this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            }

            @Override
            public Activity getActivity() {
                return PipActivity.this;
            }
        });
    }

    /**
     * EffectActivity answers RESULT_OK once its picture changed: that picture becomes the photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            pipView.setPictureImageBitmap(((PEApplication) getApplication()).getSharedBitmap(true, false));
        }
    }

    @Override
    public void onBackPressed() {
        // The panel consumes the press when it has something open; only when it returns false does
        // the activity's default back run.
        if (!pipPanel.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
