/*
 * Shows one picture inside a PIP window, placed by its own Matrix. One finger pans it by the
 * movement since the last event. Two fingers go through a ScaleGestureDetector, whose zoom is
 * refused beyond the min and max sizes. When a mask is set, onDraw draws the picture into an
 * offscreen layer and keeps it only where the mask, stretched to the view, is opaque. refresh
 * re-fits a cover-and-center scale when centerFit is on, and runs again once the view gets its
 * size.
 */
package com.evrenex.pip.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.evrenex.utility.AppUtils;

/**
 * The picture in a PIP window: drawn through a matrix that one finger drags and two fingers zoom,
 * and clipped to an alpha mask stretched over the view.
 */
public class PIPTouchImageView extends ImageView {

	/**
	 * Only setScale, postTranslate and postScale touch it, so it never rotates or skews and its X
	 * scale is the zoom.
	 */
	private final Matrix matrix = new Matrix();
	/**
	 * Bitmap filtering smooths the mask as it is stretched to the view's size.
	 */
	private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF viewBounds = new RectF();
	private final PointF last = new PointF();
	private final ScaleGestureDetector scaleDetector;
	private Bitmap mask;
	private boolean centerFit;
	private PointF maxSize;
	private int minWidth;
	private int minHeight;

	public PIPTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX makes ImageView draw through setImageMatrix instead of its own fitting.
		setScaleType(ScaleType.MATRIX);
		// DST_IN keeps what is already drawn only where the mask has alpha, scaled by that alpha.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/**
	 * With centerFit the picture is scaled to cover the view and centered; otherwise the current
	 * matrix is kept.
	 */
	public void setPictureBitmap(Bitmap bitmap, boolean centerFit) {
		this.centerFit = centerFit;
		// setImageBitmap comes before refresh, since refresh sizes the matrix from the new
		// drawable.
		setImageBitmap(bitmap);
		refresh();
	}

	/**
	 * An alpha mask: the picture shows where it is opaque.
	 */
	public void setMask(Bitmap mask) {
		this.mask = mask;
		invalidate();
	}

	/**
	 * Bounds the zoom: the picture is drawn no smaller than minWidth x minHeight pixels, and no
	 * larger than the frame's size scaled to the screen's width.
	 */
	public void fitToSize(PointF frameSize, int minWidth, int minHeight) {
		// Example: a 500 x 700 frame on a 1080-wide screen gives toScreen 2.16 and a max size of
		// 1080 x 1512.
		float toScreen = AppUtils.screenWidth / frameSize.x;
		this.maxSize = new PointF(frameSize.x * toScreen, frameSize.y * toScreen);
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}

	/**
	 * Fits the picture again when centerFit is set, and redraws.
	 */
	public void refresh() {
		Drawable picture = getDrawable();
		// Before layout the size is 0, so the fit waits; onSizeChanged calls refresh again with
		// the real size.
		if (centerFit && picture != null && getWidth() > 0 && getHeight() > 0) {
			// max picks the larger ratio so both sides cover the view, e.g. view 1000 x 1000 and
			// picture 500 x 2000 give 2, drawn as 1000 x 4000 and shifted by (0, -1500) to center
			// it.
			float scale = Math.max(getWidth() / (float) picture.getIntrinsicWidth(),
					getHeight() / (float) picture.getIntrinsicHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate((getWidth() - picture.getIntrinsicWidth() * scale) / 2,
					(getHeight() - picture.getIntrinsicHeight() * scale) / 2);
			setImageMatrix(matrix);
		}
		invalidate();
	}

	public float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Valid as the uniform zoom because the matrix only ever holds equal X and Y scales and
		// translations.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Zooms about the focus point unless that takes the picture past the bounds of fitToSize.
	 */
	private void zoom(float factor, float focusX, float focusY) {
		Drawable picture = getDrawable();
		if (picture == null) return;
		// The size the picture would be drawn at after this step.
		float width = picture.getIntrinsicWidth() * getScale() * factor;
		float height = picture.getIntrinsicHeight() * getScale() * factor;
		// Shrinking below the minimum is always refused; growing past the max only when the factor
		// enlarges and fitToSize has run. minWidth and minHeight start at 0, giving no lower bound
		// until then.
		if (width < minWidth || height < minHeight
				|| (maxSize != null && factor > 1 && (width > maxSize.x || height > maxSize.y))) return;
		// Scaling about the focus keeps the point between the fingers fixed on screen.
		matrix.postScale(factor, factor, focusX, focusY);
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so a pinch is tracked even as the cases below run.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays becomes the one that drags.
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				last.set(event.getX(stays), event.getY(stays));
				break;
			case MotionEvent.ACTION_MOVE:
				// Panning happens only with one pointer, so a pinch's movement doesn't also drag
				// the picture.
				if (event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					setImageMatrix(matrix);
					// Each move is taken relative to the previous event, not to the touch-down
					// point.
					last.set(event.getX(), event.getY());
				}
				break;
			default:
				break;
		}
		// Always consuming the event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mask == null) {
			super.onDraw(canvas);
			return;
		}
		// The offscreen layer makes DST_IN clear only the picture's pixels, not whatever lies
		// under the view.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		viewBounds.set(0, 0, getWidth(), getHeight());
		// A null source rect means the whole mask, stretched to the view's bounds whatever its own
		// size.
		canvas.drawBitmap(mask, null, viewBounds, maskPaint);
		// Restoring the layer composites the masked picture onto the real canvas.
		canvas.restoreToCount(layer);
	}
}
