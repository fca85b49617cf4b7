/*
 * Stacks a TextView above a SeekBar in a vertical layout; setProgress sets the label text and the
 * bar position in one call, while setMax touches only the bar.
 */
package yo.host.ui.radar.tile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar with a label above it.
 */
public class SeekBarWithLabel extends LinearLayout {

    private final TextView mLabel;
    private final SeekBar mSeekBar;

    public SeekBarWithLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mSeekBar = new SeekBar(context);
        // This adding order makes the label child 0 and the bar child 1, which tests read by
        // index.
        addView(mLabel);
        addView(mSeekBar);
    }

    public void setMax(int max) {
        mSeekBar.setMax(max);
    }

    public void setProgress(String label, int progress) {
        mLabel.setText(label);
        mSeekBar.setProgress(progress);
    }
}
