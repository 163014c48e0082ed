/*
 * Gives subclasses a 0–100 seek bar with a number beside it, plus discard and apply buttons that
 * call onClose and onOpen. Bar moves go through setProgress, which records the value, shows it and
 * calls onValueChanged. initViews must run before setValue, because setValue uses the bar and text
 * views that initViews finds.
 */
package com.evrenex.panel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrenex.fireletters.R;
import com.evrenex.utility.AppUtils;

public abstract class SeekBarPanel extends ActionPanel {
    protected SeekBar seekBar;
    private TextView progressText;
    /**
     * Last accepted value; setProgress ignores a value equal to it.
     */
    private int progress;
    private TextView titleView;

    public abstract void onValueChanged(int value);

    protected void initViews(Activity activity) {

        View view = activity.getLayoutInflater().inflate(R.layout.panel_seek_layout, this, true);
        progressText = findViewById(R.id.tv_progress);
        titleView = findViewById(R.id.tv_sp_filter_name);
        titleView.setText(getTitle());
        seekBar = view.findViewById(R.id.wheel_panel_filter);
        seekBar.setMax(100);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ImageButton close = view.findViewById(R.id.ib_sp_discard);
        ImageButton done = view.findViewById(R.id.ib_sp_apply);

        AppUtils.setButtonIcon(close, R.drawable.ic_cross);
        AppUtils.setButtonIcon(done, R.drawable.ic_done);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpen();
            }
        });
    }

    protected void setValue(int progress) {
        // The field is set before the bar, so the listener's setProgress call sees an equal value.
        // For a value within 0–100, onValueChanged is then not called, and callers that need the
        // value applied must do it themselves.
        this.progress = progress;
        seekBar.setProgress(this.progress);
        progressText.setText(progress + "");
    }

    @Override
    public void refresh() {
        super.refresh();
        // Reads getTitle again so that a changed title shows.
        titleView.setText(getTitle());
    }

    public SeekBarPanel(Context context) {
        super(context);
    }

    public abstract String getTitle();


    protected void setProgress(int value) {
        // Values equal to the current one or outside 0–100 are dropped; 101, for example, changes
        // nothing.
        if (!(progress == value) && !(value < 0) && !(value > 100)) {
            progress = value;
            progressText.setText(value + "");
            onValueChanged(value);
        }
    }

}
