/*
 * Seek bar listener for the live panel transparency. Every change updates the value label. User
 * changes store the progress in the one-element progressHolder array and schedule applyTask after
 * 48 ms. Releasing the bar applies the final value at once.
 */
package app.ui;

import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TransparencySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final VideoPlayerActivity_TV activity;
    public final TextView valueLabel;
    public final int[] progressHolder;
    public final Handler handler;
    public final ClickRunnable applyTask;

    public TransparencySeekListener(VideoPlayerActivity_TV activity, TextView valueLabel, int[] progressHolder, Handler handler, ClickRunnable applyTask) {
        this.activity = activity;
        this.valueLabel = valueLabel;
        this.progressHolder = progressHolder;
        this.handler = handler;
        this.applyTask = applyTask;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (valueLabel != null) {
            valueLabel.setText(activity.getString(R.string.navigator_live_settings_panel_transparency_value, progress));
        }
        if (fromUser) {
            progressHolder[0] = progress;
            // Cancelling the pending task first means a fast drag applies only the last value,
            // once 48 ms pass with no further change.
            handler.removeCallbacks(applyTask);
            handler.postDelayed(applyTask, 48L);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The final progress is read from the bar and any delayed apply is cancelled before
        // applyTask runs synchronously, so the last value is not applied twice.
        progressHolder[0] = seekBar.getProgress();
        handler.removeCallbacks(applyTask);
        applyTask.run();
    }
}
