/*
 * A loading spinner with a fixed fill color whose drawing and animation are handled by an
 * IndicatorRenderer bound to this view. The animation is set up once, at first layout. After that,
 * attaching, detaching and visibility changes start, cancel or end it. onDraw passes the canvas
 * and the shared fill paint to the indicator, and the view measures to 45 dp unless its parent
 * imposes a size.
 */
package com.evrenex.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    int color;
    Paint paint;
    private boolean laidOut;
    Indicator indicator;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init(null, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    /**
     * The product is truncated, so at density 2.75, 45 dp becomes 123 px.
     */
    private int dpToPx(int dpValue) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (density * dpValue);
    }

    /**
     * EXACTLY uses the parent's size. AT_MOST caps the default, so a default of 123 with a limit
     * of 100 gives 100. UNSPECIFIED keeps the default.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }


    /**
     * attrs and defStyle are not read, so the color is always opaque and fixed. The same paint is
     * passed to the indicator on every draw.
     */
    private void init(AttributeSet attrs, int defStyle) {
        this.color = 0xFFFF5C7C;
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        indicator = new IndicatorRenderer();
        indicator.setTarget(this);
    }

    void startAnimation() {
        indicator.initAnimation();
    }

    void drawIndicator(Canvas canvas) {
        indicator.draw(canvas, paint);
    }


    /**
     * The animation restarts only after the first layout. Before that, onLayout starts it through
     * initAnimation instead.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (laidOut) indicator.setAnimationState(Indicator.AnimationState.START);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        indicator.setAnimationState(Indicator.AnimationState.CANCEL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    /**
     * The laidOut flag makes sure initAnimation runs only once, on the first layout pass, when the
     * view has its bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            startAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int defaultSize = dpToPx(45);
        width = measureSize(defaultSize, widthMeasureSpec);
        height = measureSize(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * This acts only on a real change, so calling it again with the same value neither restarts
     * nor ends the animation. GONE and INVISIBLE end the animation, and any other value starts it.
     */
    @Override
    public void setVisibility(int v) {
        if (getVisibility() != v) {
            super.setVisibility(v);
            if (v == GONE || v == INVISIBLE) {
                indicator.setAnimationState(Indicator.AnimationState.END);
            } else {
                indicator.setAnimationState(Indicator.AnimationState.START);
            }
        }
    }
}
