/*
 * Holds app-wide values set once by init: the application context, the screen size and the saving
 * width. It also has small helpers for dp conversion, visibility, theme colours, seek-bar tinting,
 * opening another app or its store page, and starting activities for a result. dpToPx and every
 * screenWidth reader depend on init having run.
 */
package com.evrenex.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.evrenex.fireletters.R;

/**
 * Shared constants, screen sizes and small view and intent helpers. init must run first, as
 * PEApplication does.
 */
public class AppUtils {

	/**
	 * Pick modes. DashBoardActivity also uses the mode as a request code, so they differ from 0
	 * (the plain picker), 1 (the camera) and 10 (the pending camera action).
	 */
	public static final int MODE_PIP = 2;
	/**
	 * Like MODE_PIP, a pick mode that doubles as a request code.
	 */
	public static final int MODE_MULTI = 3;
	public static final int REQUEST_PIP = 4;
	/**
	 * Request code of activities started through startActivity, such as EffectActivity from the
	 * PIP editor.
	 */
	private static final int REQUEST_EDIT = 5;
	/**
	 * Intent extra key for the pick mode.
	 */
	public static final String EXTRA_PICK_MODE = "pick_mode";
	public static final String EXTRA_INDEX = "index";

	/**
	 * Static, so it stays alive for the whole process.
	 */
	public static Context context;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * The width that pictures are saved at.
	 */
	public static int defaultSize;

	public static void init(Context context) {
		AppUtils.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Saves are as wide as the screen, in pixels.
		defaultSize = screenWidth;
	}

	public static float dpToPx(float dp) {
		// Multiplies by the density, e.g. 16 dp at density 2.0 gives 32 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static void setViewVisible(View view, boolean visible) {
		// GONE rather than INVISIBLE, so a hidden view takes no layout space.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static void setButtonIcon(ImageButton button, int drawableRes) {
		button.setImageResource(drawableRes);
	}

	public static int getThemeColor(Context context, int attr) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(attr, value, true);
		// With resolveRefs true, data holds the colour value itself when the attribute is a
		// colour.
		return value.data;
	}

	public static void styleSeekBar(SeekBar seekBar) {
		// Progress and thumb get the same theme colour.
		ColorStateList tint = ColorStateList.valueOf(getThemeColor(seekBar.getContext(), R.attr.colorDark_bottom_bar));
		seekBar.setProgressTintList(tint);
		seekBar.setThumbTintList(tint);
	}

	/**
	 * Launches the package when it is installed, and otherwise opens its store page.
	 */
	public static void openApp(Activity activity, String packageName) {
		// Null when the package isn't installed or has no launchable activity.
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch != null) {
			activity.startActivity(launch);
		} else {
			openStorePage(activity, packageName);
		}
	}

	public static void rateApp(Activity activity) {
		openStorePage(activity, activity.getPackageName());
	}

	private static void openStorePage(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
	}

	/**
	 * Started for a result, so that the caller's onActivityResult hears back.
	 */
	public static void startActivity(Activity activity, Intent intent) {
		// Every activity started here shares REQUEST_EDIT, so onActivityResult can't tell them
		// apart by request code.
		activity.startActivityForResult(intent, REQUEST_EDIT);
	}
}
