/*
 * Edits a blur amount through the inherited 0–100 bar, which holds four times the blur, so blur
 * runs 0–25 in steps of 0.25. The tick button keeps the current blur. The cross button and back
 * press restore the value given to setup. Both paths hide the panel and then call onBlurDismissed.
 */
package com.evrenex.panel;

import android.app.Activity;
import android.content.Context;

import com.evrenex.listener.ActionListener;

public abstract class BlurPanel extends SeekBarPanel {


    /**
     * Blur passed to setup, put back by onBackPressed.
     */
    private float blurRadius = 0;


    public BlurPanel(Context context) {
        super(context);
    }

    @Override
    public void onOpen() {
        hideWithListener(new ActionListener() {
            @Override
            public void onAction() {
                onBlurDismissed();
            }
        });
    }


    @Override
    public void onValueChanged(int progress) {
        // The bar shows four times the blur. Skipped when the value already matches it.
        if (progress != getBlurValue() * 4)
            setBlurValue(progress / 4f);
    }


    abstract float getBlurValue();

    protected void setup(Activity activity, float blur) {
        blurRadius = blur;
        super.initViews(activity);
        // The cast applies before the multiply, so a blur of 2.5 sets the bar to 8.
        setValue((int) blur*4);
        // Within 0–100, setValue does not reach onValueChanged, so the blur is applied here
        // directly.
        setBlurValue(blur);
    }

    @Override
    public void onClose() {
        onBackPressed();
    }


    abstract void onBlurDismissed();

    @Override
    public boolean onBackPressed() {
        setBlurValue(blurRadius);
        hideWithListener(new ActionListener() {
            @Override
            public void onAction() {
                onBlurDismissed();
            }
        });
        return super.onBackPressed();
    }

    @Override
    public String getTitle() {
        return "Blur";
    }

    @Override
    public void release() {

    }

    abstract void setBlurValue(float value);
}
