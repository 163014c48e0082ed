/*
 * Dashboard screen whose buttons start a picture-in-picture flow, either by picking a photo in
 * ImagePickerActivity or by taking one with the camera, and also open other apps, rate this app or
 * share it. A button handler records the flow it wants in pendingAction and then asks Dexter for
 * storage read and write permissions. The permission callback starts the recorded flow only when
 * both are granted. The camera flow writes to a file whose path is kept in photoPath and saved
 * across recreation, and onActivityResult hands that file to PipActivity once the capture
 * succeeds.
 */
package com.evrenex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.evrenex.fireletters.R;
import com.evrenex.utility.AppUtils;
import com.evrenex.utility.BitmapLoader;

import java.io.File;
import java.util.List;

public class DashBoardActivity extends AdBaseActivity {

    /**
     * Marker stored in pendingAction for the camera flow. It is compared after AppUtils.MODE_PIP
     * in the permission callback, so the two values must differ for the camera branch to be
     * reached.
     */
    private int cameraAction = 10;
    /**
     * Absolute path of the file the camera app writes into. openCamera sets it, onActivityResult
     * reads it, and onSaveInstanceState carries it across recreation.
     */
    private String photoPath;
    /**
     * -1 matches neither flow, so a permission result before any button tap starts nothing.
     */
    private int pendingAction = -1;

    private void checkPermissions() {
        // Checks both storage permissions at once; the listener runs whether the user answers a
        // prompt or the permissions were already held.
        Dexter.withActivity(this).withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // A flow starts only when every requested permission is granted, and the flow it
                // starts is whichever handler last set pendingAction.
                if (report.areAllPermissionsGranted()) {
                    if (pendingAction == AppUtils.MODE_PIP) {
                        openImagePicker(AppUtils.MODE_PIP);

                    } else if (pendingAction == cameraAction) {
                        openCamera();
                    }
                }

                // Checked on its own, not as an else. A permanently denied permission is no longer
                // prompted for, so the dialog sends the user to app settings instead.
                if (report.isAnyPermissionPermanentlyDenied()) {
                    showPermissionDialog();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(
                    List<PermissionRequest> permissions,
                    PermissionToken token) {
                // Goes on with the system prompt without showing a custom rationale first.
                token.continuePermissionRequest();
            }
        }).onSameThread().check();
    }

    private void showMessage(String msg) {
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");

        builder.setPositiveButton(
                "GOTO SETTINGS",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                        // The dialog is cancelled first, then the settings screen opens.
                        openAppSettings();
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // A package: URI with this app's own name opens its details page in system settings.
        intent.setData(Uri.fromParts("package", getPackageName(), null));

        // No branch in onActivityResult matches 101. Coming back from settings starts no flow by
        // itself; the next button tap checks permissions again.
        startActivityForResult(intent, 101);
    }

    @Override
    protected Activity getHostActivity() {
        return this;
    }

    public void openCamera() {
        try {
            // Capture is tried only while external storage is mounted, since the image file is
            // created there.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The target file is created up front so its path can be kept and read back when
                // the result arrives.
                photoPath = BitmapLoader.createImageFile().getAbsolutePath();
                // The camera app gets a content URI from the FileProvider whose authority is the
                // package name plus ".provider". If no such provider is declared, getUriForFile
                // throws and the catch below handles it.
                Uri photoUri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider", new File(photoPath));
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(cameraIntent, 1);
            } else {
                showMessage("No storage found");
            }
        } catch (Exception e) {
            // Any failure, such as file creation or URI building, is only logged, and no camera
            // opens.
            Log.e("DashBoardActivity", "Could not start the camera", e);
        }
    }

    private void openImagePicker(int mode) {
        Intent imagePickerIntent =
                new Intent(this, ImagePickerActivity.class)
                        .putExtra(AppUtils.EXTRA_PICK_MODE, mode);
        // The pick mode doubles as the request code.
        startActivityForResult(imagePickerIntent, mode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With EXTRA_OUTPUT set, the photo is read from photoPath and not from data, which may be
        // null for this action. PipActivity gets a file URI to it under AppUtils.REQUEST_PIP.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            startActivityForResult(new Intent(this, PipActivity.class)
                            .setData(Uri.fromFile(new File(photoPath))),
                    AppUtils.REQUEST_PIP);
        }
    }

    public void onCamera(View view) {
        // cameraAction (10) only marks the pending action here. The capture itself uses
        // request code 1.
        pendingAction = cameraAction;
        checkPermissions();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may outlive this activity: its file comes back with the saved state.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        setContentView(R.layout.activity_dashboard);
        loadAd(this);
        maybeShowInterstitial(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so a capture result can still be matched to its file
        // after the activity is recreated.
        outState.putString("photoPath", photoPath);
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    public void onPip(View view) {
        // Records the picker flow. ImagePickerActivity opens in MODE_PIP only after the permission
        // check passes.
        pendingAction = AppUtils.MODE_PIP;
        checkPermissions();
    }

    public void onPipCamera(View view) {
        // Opens another app by its package name through AppUtils.
        AppUtils.openApp(getHostActivity(), "com.ninesquare.autobackgroundchanger");
    }

    public void onPromo(View view) {
        AppUtils.openApp(getHostActivity(), "com.evrenex.photocollagemaker");
    }

    public void onRate(View view) {
        AppUtils.rateApp(getHostActivity());
    }

    public void onShare(View view) {
        // The share text ends with a store page link built from this app's own package name.
        String shareBody = "Hey friend, Download this awesome Fire Text editing app and Make your alphabet with Heart and Fire Effects : https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // The chooser lists the apps that accept plain text.
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }
}
