package app.ui;

import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * VOD player buffer preset chosen (kind 26): the options panel's buffer line shows the new
 * preset. labels are the preset names the panel offers, in dialog order.
 */
public final class HintCallback {
    public final VideoPlayerActivity activity;
    public final String[] labels;
    public final TextView bufferText;
    public final int kind;

    public HintCallback(VideoPlayerActivity activity, String[] labels, TextView bufferText, int kind) {
        this.activity = activity;
        this.labels = labels;
        this.bufferText = bufferText;
        this.kind = kind;
    }

    public void onPresetChosen(String preset) {
        activity.updateBufferLabel(bufferText, preset);
    }
}
