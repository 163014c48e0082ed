/*
 * A tile view that inflates a layout holding an image and a title and fills them from resource
 * ids, bitmaps, drawables or asset paths. The setData overloads hide the title and show only the
 * image, and setName makes the title visible again. Selecting the tile swaps its selector
 * background for a flat theme color.
 */
package com.evrenex.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrenex.fireletters.R;
import com.evrenex.utility.AppUtils;

import java.io.InputStream;

public class PanelItemView extends FrameLayout {
	private ImageView imageView;
	private TextView titleView;

	public PanelItemView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * The layout is inflated with attachToRoot true, so its children become children of this
	 * FrameLayout and findViewById can find them. The selector set here is the unselected
	 * background that setSelected restores.
	 */
	private void initViews() {
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.panel_view_item, this, true);
		imageView = findViewById(R.id.imageview);
		titleView = findViewById(R.id.textview);
		this.setBackgroundResource(R.drawable.btn_selector);
	}


	public void setImageAndTitleRes(int imageRes, int title) {
		imageView.setImageResource(imageRes);
		titleView.setText(title);
	}

	public void setImageAndTitle(Bitmap image, String title) {
		titleView.setText(title);
		imageView.setImageBitmap(image);
	}
	/**
	 * The stream is closed by try-with-resources. If opening or decoding throws, the exception is
	 * printed and the image is left as it was, but the title is still set afterwards.
	 */
	public void setAssetImageAndTitle(String assetPath, String title) {
		try (InputStream in = getContext().getAssets().open(assetPath)) {
			Log.e("Collage name :: ", assetPath);
			imageView.setImageBitmap(BitmapFactory.decodeStream(in));
		}catch (Exception e){
			e.printStackTrace();
		}
		titleView.setText(title);
	}

	/**
	 * Each setData overload hides the title first, so the tile shows only its image until setName
	 * is called.
	 */
	public void setData(int image) {
		titleView.setVisibility(GONE);
		imageView.setImageResource(image);
	}
	public void setData(Bitmap image) {
		titleView.setVisibility(GONE);
		// Only bitmaps get CENTER_CROP, so they fill the tile and their edges are cut off. The
		// other overloads keep the layout's scale type.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(image);
	}
	public void setData(Drawable image) {
		titleView.setVisibility(GONE);
		imageView.setImageDrawable(image);
	}
	public void setData(String image){
		titleView.setVisibility(GONE);
		// The title is already GONE, so passing an empty title leaves nothing visible.
		setAssetImageAndTitle(image, "");
	}
	public void setName(String name){
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(name);
	}
	/**
	 * When selected, the tile uses a solid theme color instead of the selector drawable.
	 * Deselecting puts the selector back.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected){
			setBackgroundColor(AppUtils.getThemeColor(getContext(), R.attr.colorDark_bottom_bar));
		} else {
			setBackgroundResource(R.drawable.btn_selector);
		}
	}

}
