package app.ui;

import android.app.Dialog;
import android.view.View;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Kind 20: Apply of the audio offset dialog stores the offset for the content, closes the dialog
 * and restarts the player so the audio is shifted by it.
 */
public final class DialogActionClickListener implements View.OnClickListener {
    public final VideoPlayerActivity activity;
    public final Dialog dialog;
    public final int kind;

    public DialogActionClickListener(VideoPlayerActivity activity, Dialog dialog, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        VideoPlayerActivity activity = this.activity;
        long offset = VideoPlayerActivity.clampAudioOffset(activity.initialSeekPosition);
        activity.initialSeekPosition = offset;
        activity.audioProcessor.offsetMs = 0L; // the restarted player's audio starts unshifted: it takes the whole offset
        activity.audioProcessor.setOffsetMs(offset);
        String contentId = activity.filmId > 0 ? String.valueOf(activity.filmId) : activity.episodeId;
        if (contentId != null) {
            activity.getSharedPreferences("PlayerPreferences", VideoPlayerActivity.MODE_PRIVATE).edit()
                    .putLong("audio_offset_" + contentId, offset).apply();
        }
        dialog.dismiss();
        activity.restartPlayer("audio-offset");
        activity.scheduleControlsHide();
    }
}
