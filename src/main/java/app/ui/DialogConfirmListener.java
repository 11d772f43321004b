package app.ui;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.MultiHelper;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Kind 2: OK of the live player's clock opacity dialog stores the bar's value (the initial value
 * when there is no bar), shows it and applies it to the overlay.
 */
public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final VideoPlayerActivity_TV activity;
    public final SeekBar seekBar;
    public final int initialValue;
    public final MultiHelper prefs;
    public final TextView label;
    public final int kind;

    public DialogConfirmListener(VideoPlayerActivity_TV activity, SeekBar seekBar, int initialValue, MultiHelper prefs,
                                 TextView label, int kind) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.initialValue = initialValue;
        this.prefs = prefs;
        this.label = label;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int value = seekBar != null ? seekBar.getProgress() : initialValue;
        prefs.setPlayerClockOverlayAlpha(value);
        if (label != null) {
            label.setText(activity.formatOverlayOpacity(value));
        }
        activity.refreshOverlay();
    }
}
