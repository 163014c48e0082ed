/*
 * Shows one shared, non-cancelable loading dialog with a transparent background over an activity,
 * and dismisses it. The dialog is held statically, so each show replaces the previous one and
 * dismissLoading acts on the latest.
 */
package com.evrenex.effects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import com.evrenex.fireletters.R;

public class ProgressHelper {

	private static Dialog dialog;

	@SuppressLint("NewApi")
	public static Dialog showLoading(Activity activity)
	{
		// A visible dialog is dismissed before its reference is replaced, so only one shows at a
		// time.
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		dialog = new Dialog(activity);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// setDimAmount is only called from API 14 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dialog.getWindow().setDimAmount(0.2f);
		}

		dialog.setContentView(R.layout.layout_pd);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
	
	public static void dismissLoading()
	{
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

}
