/*
 * Starts the app the way the launcher does: it resolves the launcher activity from the manifest
 * through the package manager and builds that class under Robolectric with the main intent. It
 * then checks the application and activity types, the screen width set at startup and the number
 * of visible buttons. The decor view is finally drawn into a bitmap and saved as a PNG for
 * viewing.
 */
package com.evrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.evrenex.activity.DashBoardActivity;
import com.evrenex.fireletters.PEApplication;
import com.evrenex.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does: the manifest's launcher entry under PEApplication. Prints
 * what the screen shows and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensDashboardWithItsButtons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving through the package manager tests the manifest's launcher entry instead of
        // naming DashBoardActivity directly.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> entry = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(entry, main).setup().get();

        assertTrue(app instanceof PEApplication);
        assertTrue(activity instanceof DashBoardActivity);
        // A positive width shows startup code has filled AppUtils.screenWidth, which the PIP
        // editor tests also scale by.
        assertTrue(AppUtils.screenWidth > 0);

        List<String> labels = new ArrayList<>();
        collectButtons(activity.getWindow().getDecorView(), labels);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " buttons " + labels);
        assertEquals(6, labels.size());

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target folder, so it must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectButtons(View view, List<String> labels) {
        // Hidden buttons are left out, and a button's text is taken without searching further,
        // since Button is not a ViewGroup.
        if (view instanceof Button && view.isShown()) {
            labels.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), labels);
            }
        }
    }
}
