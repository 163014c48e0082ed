/*
 * Shows a row of letter thumbnails from A to Z and a hue bar for a PipView. Tapping a letter sends
 * it to the view and moves the highlight to that item. The hue is sent only when the user lets go
 * of the bar. The view comes from setPipView; until it is set, taps and hue moves change only this
 * panel.
 */
package com.evrenex.panel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.evrenex.fireletters.R;
import com.evrenex.letters.LetterImageLoader;
import com.evrenex.utility.AppUtils;
import com.evrenex.views.PanelItemView;
import com.evrenex.views.PipView;

public class PipLetterPanel extends AnimatedPanel {
    /**
     * The constructor replaces this with AppUtils.screenWidth before any item is sized.
     */
    private int screenWidth = 1187;
    private String letters[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};


    private LinearLayout letterContainer;
    private PipView pipView;
    private HorizontalScrollView scrollView;
    private SeekBar hueBar;
    private Context context;

    private OnClickListener letterClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            selectLetter((String) v.getTag());
            // Clearing runs before highlighting, so only the tapped item keeps the highlight
            // colour.
            clearSelection();
            highlightView(v, true);
        }
    };

    private void selectLetter(String letter) {
        // Without a PipView, a tap still moves the highlight but sets no letter.
        if(pipView!=null)
            pipView.setLetter(letter);
    }

    public PipLetterPanel(Context context, float hue) {
        this(context, hue, null);
    }

    public PipLetterPanel(Context context, float hue, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = AppUtils.screenWidth;
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.panel_fip_layout, this, true);

        // An empty listener still makes the container clickable, so taps on its blank area stop
        // here instead of reaching views behind the panel.
        findViewById(R.id.lin_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        letterContainer = findViewById(R.id.ln_panel_bg_container);

        scrollView = findViewById(R.id.scr_panel_pif);
        hueBar = findViewById(R.id.sb_panel_bg_pif);
        AppUtils.styleSeekBar(hueBar);
        // The bar runs 0..360, the hue value -180..180
        hueBar.setMax(360);
        // For example, a hue of 30 starts the bar at 210.
        hueBar.setProgress(180 + (int)hue);
        hueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The hue is applied on release only; a bar at 90, for example, gives a hue of -90.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (pipView != null)
                    pipView.setHueValue(seekBar.getProgress() - 180);
            }
        });


        populateLetters();

    }

    private void populateLetters() {
        if (letterContainer != null) {
            letterContainer.removeAllViews();
            // Items are square and a tenth of the screen wide, 108 px on a 1080 px screen for
            // example. All 26 items share one params object.
            int w = screenWidth / 10;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
            // Thumbnails are loaded by the same index as the letters.
            for (int i = 0; i < letters.length; i++) {
                PanelItemView img = new PanelItemView(context);
                img.setImageAndTitle(LetterImageLoader.loadThumb(i, context), letters[i]);
                // The tag carries the letter string that the click listener reads back.
                img.setTag(letters[i]);
                img.setLayoutParams(params);
                img.setOnClickListener(letterClickListener);
                letterContainer.addView(img);
            }
            scrollView.scrollTo(0, 0);
        }
    }

    private void clearSelection() {
        // Every child is reset to transparent, whatever its type.
        if (letterContainer.getChildCount() > 0) {
            for (int i = 0; i < letterContainer.getChildCount(); i++) {
                View v = letterContainer.getChildAt(i);
                if (v != null) {
                    highlightView(v, false);
                }
            }
        }
    }

    public void highlightView(View v, boolean selected) {
        // The theme colour is read again on each call.
        int highlight = AppUtils.getThemeColor(context,R.attr.colorDark_bottom_bar);
        v.setBackgroundColor(selected?highlight:Color.TRANSPARENT);
    }


    public void setPipView(PipView pipView) {
        this.pipView = pipView;
    }


}
