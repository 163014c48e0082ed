/*
 * Robolectric tests drive a DashBoardActivity built fresh for each test, by clicking its buttons
 * or calling its handlers with a null view. They then read the intents it started from the
 * shadows, idling the main looper wherever work is posted. With the storage permissions granted,
 * an action goes straight through. Without them, Dexter's own screen is started, and
 * denyPermissions answers it with denials, which leads to the settings dialog.
 */
package com.evrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evrenex.activity.DashBoardActivity;
import com.evrenex.activity.ImagePickerActivity;
import com.evrenex.activity.PipActivity;
import com.evrenex.utility.AppUtils;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;

/**
 * The dashboard's buttons: camera and picker behind Dexter's permission check, the settings
 * dialog after a permanent denial, other apps, rating and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {

    /**
     * The two storage permissions. Granting both lets the camera and the picker start without
     * Dexter's screen.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    private ActivityController<DashBoardActivity> controller;
    private DashBoardActivity dashboard;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup takes the activity through create, start and resume, so each test begins from a
        // visible dashboard.
        controller = Robolectric.buildActivity(DashBoardActivity.class).setup();
        dashboard = controller.get();
    }

    /**
     * Runs Dexter's own permission screen on the intent that the check started, and denies what
     * it asks for.
     */
    private void denyPermissions() {
        // Takes the next started intent and requires it to be Dexter's screen before running that
        // screen with the same intent.
        Intent dexterIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexterIntent.getComponent().getClassName());
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, dexterIntent).create();
        // Idling lets Dexter's screen post its permission request, so the request can be read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter.get()).getLastRequestedPermission();
        // Answers the request with two denials. The idle afterwards lets the denial reach the
        // dashboard's listener.
        dexter.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraWritesThroughTheProviderAndOpensPipOnTheShot() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One volume, as on a device: the public pictures folder lies under external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // With both permissions granted, the click leads straight to the capture intent.
        shadowOf(app).grantPermissions(STORAGE);
        dashboard.findViewById(com.evrenex.fireletters.R.id.btn_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The capture must be started for a result with request code 1. Its EXTRA_OUTPUT must be a
        // content URI under the app's provider authority.
        ShadowActivity.IntentForResult capture = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.evrenex.fireletters.provider", output.getAuthority());
        // Writes three bytes through the content resolver, as a camera app would, so the file
        // behind the URI gets a known length.
        try (OutputStream camera = app.getContentResolver().openOutputStream(output)) {
            camera.write(new byte[]{1, 2, 3});
        }

        // The dashboard is recreated while the camera app is open.
        dashboard = controller.recreate().get();
        // The result carries a null intent, so the recreated dashboard must still know where the
        // photo went. A length of 3 shows that PipActivity gets the very file that was written,
        // under request code REQUEST_PIP.
        shadowOf(dashboard).callOnActivityResult(capture.requestCode, DashBoardActivity.RESULT_OK, null);
        ShadowActivity.IntentForResult pip = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(PipActivity.class.getName(), pip.intent.getComponent().getClassName());
        assertEquals(3, new File(pip.intent.getData().getPath()).length());
        assertEquals(AppUtils.REQUEST_PIP, pip.requestCode);
    }

    @Test
    public void pipOpensThePickerInPipMode() {
        shadowOf(app).grantPermissions(STORAGE);
        // The handler is called directly with a null view, so it must not need the clicked view.
        dashboard.onPip(null);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult picker = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The PIP mode goes to the picker both as the pick-mode extra and as the request code.
        assertEquals(AppUtils.MODE_PIP, picker.intent.getIntExtra(AppUtils.EXTRA_PICK_MODE, -1));
        assertEquals(AppUtils.MODE_PIP, picker.requestCode);
    }

    @Test
    public void permanentDenialOffersTheAppsSettings() {
        // Nothing is granted here, so the check goes to Dexter's screen, which denyPermissions
        // answers.
        dashboard.onPip(null);
        denyPermissions();

        // The latest dialog must be the support AlertDialog titled Need Permissions, and its
        // positive button must lead to settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Need Permissions", title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // peek leaves the intent queued. The settings screen must open on this app's package URI.
        Intent settings = shadowOf(dashboard).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }

    @Test
    public void otherAppsOpenWhenInstalledElseTheirStorePage() {
        // No launcher is known for the other app yet, so its store page opens in a VIEW intent.
        dashboard.onPromo(null);
        Intent store = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.evrenex.photocollagemaker",
                store.getDataString());

        // Makes the package manager resolve the other app's launcher intent to the component Main,
        // so the next handler launches that app instead of its store page.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.ninesquare.autobackgroundchanger";
        launcher.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(launcher.activityInfo.packageName), launcher);
        dashboard.onPipCamera(null);
        // Each getNextStartedActivity takes one intent off the queue, so the checks read the
        // intents in the order the handlers started them.
        Intent launched = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(new ComponentName("com.ninesquare.autobackgroundchanger", "Main"), launched.getComponent());

        // Rating opens the store page of this app's own package.
        dashboard.onRate(null);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOffersAChooserWithTheStoreLink() {
        // The chooser must wrap a plain-text share whose text ends with this app's store link.
        dashboard.onShare(null);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }
}
